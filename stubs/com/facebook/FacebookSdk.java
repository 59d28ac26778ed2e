// Stand-in for the Facebook login SDK (a sign-in service, so not rebuilt here): the app's context, with no init call.
package com.facebook;

import android.app.ActivityThread;
import android.content.Context;

public final class FacebookSdk {
    public static Context getApplicationContext() {
        return ActivityThread.currentApplication();
    }
}
