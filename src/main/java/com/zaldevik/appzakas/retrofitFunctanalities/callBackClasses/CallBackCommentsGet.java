/*
 * Gson target for a reply with a status flag, a message and a list of comments; FeedTest compares
 * the entries of that list with the rows shown in the comment panel.
 */
package com.zaldevik.appzakas.retrofitFunctanalities.callBackClasses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CallBackCommentsGet {
    @SerializedName("status")
    @Expose
    private boolean status;
    @SerializedName("message")
    @Expose
    private String message;
    @SerializedName("comments")
    @Expose
    private ArrayList<CallCommentGet> comments;

    public boolean isStatus() {
        return status;
    }

    public ArrayList<CallCommentGet> getComments() {
        return comments;
    }
}
