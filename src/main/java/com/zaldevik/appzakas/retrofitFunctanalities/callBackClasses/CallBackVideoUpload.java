/*
 * Gson target for the reply to a video upload: a status flag, a message and the stored video. That
 * video has the same type as feed entries, so an upload's id can be found in the feed again.
 */
package com.zaldevik.appzakas.retrofitFunctanalities.callBackClasses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CallBackVideoUpload {
    @SerializedName("status")
    @Expose
    private boolean status;
    @SerializedName("message")
    @Expose
    private String message;
    @SerializedName("video")
    @Expose
    private CallVideoGetUpload video;

    public boolean isStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public CallVideoGetUpload getVideo() {
        return video;
    }
}
