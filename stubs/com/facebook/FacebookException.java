// Stand-in for the Facebook login SDK (a sign-in service, so not rebuilt here): a failed login.
package com.facebook;

public class FacebookException extends RuntimeException {
}
