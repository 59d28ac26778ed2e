/*
 * Gson target for a version check reply: a status flag, a version string and an app URL, each kept
 * exactly as sent. No code here compares the version with anything.
 */
package com.zaldevik.appzakas.retrofitFunctanalities.callBackClasses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CallVersionCheck {
    @SerializedName("status")
    @Expose
    private boolean status;
    @SerializedName("version")
    @Expose
    private String version;
    @SerializedName("app_url")
    @Expose
    private String app_url;

    public boolean isStatus() {
        return status;
    }

    public String getVersion() {
        return version;
    }

    public String getApp_url() {
        return app_url;
    }
}
