// Stand-in for the Facebook login SDK (not served by any registry here): a failed login.
package com.facebook;

public class FacebookException extends RuntimeException {
}
