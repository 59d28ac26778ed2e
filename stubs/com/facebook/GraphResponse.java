// Stand-in for the Facebook login SDK (a sign-in service, so not rebuilt here): an empty response.
package com.facebook;

public class GraphResponse {
}
