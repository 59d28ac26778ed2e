// Stand-in for the Facebook login SDK (a sign-in service, so not rebuilt here): the login outcome.
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
