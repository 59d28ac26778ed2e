// Stand-in for the Facebook login SDK (a sign-in service, so not rebuilt here): turns the login screen's result (extras "id"
// and "name") into a call on the registered callback.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginResult;

public class CallbackManager {
    public FacebookCallback<LoginResult> callback;

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            callback.onSuccess(new LoginResult(new AccessToken(data.getStringExtra("id"), data.getStringExtra("name"))));
        } else if (resultCode == Activity.RESULT_CANCELED) {
            callback.onCancel();
        }
    }
}
