// Stand-in for the Facebook login SDK (not served by any registry here): an empty response.
package com.facebook;

public class GraphResponse {
}
