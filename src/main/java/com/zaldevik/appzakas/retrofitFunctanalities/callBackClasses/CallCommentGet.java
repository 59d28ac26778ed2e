/*
 * One comment as the server lists it, read from snake_case keys: its text, the commenter's name
 * and a profile picture URL. The comment panel shows the text and the name on each row.
 */
package com.zaldevik.appzakas.retrofitFunctanalities.callBackClasses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CallCommentGet {
    @SerializedName("comment_text")
    @Expose
    private String comment_text;
    @SerializedName("user_name")
    @Expose
    private String userName;
    @SerializedName("profile_url")
    @Expose
    private String profile_url;

    public String getComment_text() {
        return comment_text;
    }

    public String getUserName() {
        return userName;
    }

    public String getProfile_url() {
        return profile_url;
    }
}
