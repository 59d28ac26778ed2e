// Stand-in for Google Sign-In, play-services-auth (a sign-in service, so not rebuilt here): a failed sign-in.
package com.google.android.gms.common.api;

public class ApiException extends Exception {
    public ApiException(String message) {
        super(message);
    }
}
