/*
 * Gson target for a login reply: a status flag, a message and the logged-in user's data under
 * user_data. FeedTest's setup asserts the flag is true after it logs the owner in.
 */
package com.zaldevik.appzakas.retrofitFunctanalities.callBackClasses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CallBackUserLogin {
    @SerializedName("status")
    @Expose
    private boolean status;
    @SerializedName("message")
    @Expose
    private String message;
    @SerializedName("user_data")
    @Expose
    private CallUserLogin userData;

    public boolean isStatus() {
        return status;
    }

    public CallUserLogin getUserData() {
        return userData;
    }
}
