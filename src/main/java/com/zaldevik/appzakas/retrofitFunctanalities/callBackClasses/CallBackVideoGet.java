/*
 * Gson target for a feed page: a status flag and the videos under video_list. FeedTest reads this
 * list as the expected feed order and counts, and expects a false status on the first page to end
 * loading with a toast.
 */
package com.zaldevik.appzakas.retrofitFunctanalities.callBackClasses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CallBackVideoGet {
    @SerializedName("status")
    @Expose
    private boolean status;
    @SerializedName("message")
    @Expose
    private String message;
    @SerializedName("video_list")
    @Expose
    private ArrayList<CallVideoGetUpload> videoList;

    public boolean isStatus() {
        return status;
    }

    public ArrayList<CallVideoGetUpload> getVideoList() {
        return videoList;
    }
}
