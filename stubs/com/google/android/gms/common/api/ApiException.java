// Stand-in for Google Sign-In, play-services-auth (not served by any registry here): a failed sign-in.
package com.google.android.gms.common.api;

public class ApiException extends Exception {
    public ApiException(String message) {
        super(message);
    }
}
