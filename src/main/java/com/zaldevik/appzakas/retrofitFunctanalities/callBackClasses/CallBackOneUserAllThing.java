/*
 * Gson target for one user's profile reply: a status flag, a message, the user's info and that
 * user's videos. FeedTest checks the video list size and the info's totals against the profile
 * page.
 */
package com.zaldevik.appzakas.retrofitFunctanalities.callBackClasses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CallBackOneUserAllThing {
    @SerializedName("status")
    @Expose
    private boolean status;
    @SerializedName("message")
    @Expose
    private String message;
    /**
     * Read from the user_info key; FeedTest compares its totals, as text, with the profile's video
     * and like counts.
     */
    @SerializedName("user_info")
    @Expose
    private CallUserInfo userInfo;
    @SerializedName("video")
    @Expose
    private List<CallVideoGetUpload> video;

    public boolean isStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public CallUserInfo getUserInfo() {
        return userInfo;
    }

    public List<CallVideoGetUpload> getVideo() {
        return video;
    }
}
