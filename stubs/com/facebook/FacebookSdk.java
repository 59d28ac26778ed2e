// Stand-in for the Facebook login SDK (not served by any registry here): the app's context, with no init call.
package com.facebook;

import android.app.ActivityThread;
import android.content.Context;

public final class FacebookSdk {
    public static Context getApplicationContext() {
        return ActivityThread.currentApplication();
    }
}
