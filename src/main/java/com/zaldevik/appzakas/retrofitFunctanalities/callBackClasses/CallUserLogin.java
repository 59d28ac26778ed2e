/*
 * Maps one user record from JSON into eight String fields. Gson fills them through the implicit
 * no-argument constructor, and the plain setters allow later changes.
 */
package com.zaldevik.appzakas.retrofitFunctanalities.callBackClasses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Unlike CallUserInfo this class is not Parcelable, so it cannot be placed into an Intent extra as
 * it stands.
 */
public class CallUserLogin {
    @SerializedName("user_id")
    @Expose
    private String userId;
    @SerializedName("user_name")
    @Expose
    private String userName;
    @SerializedName("user_desc")
    @Expose
    private String userDesc;
    @SerializedName("total_video")
    @Expose
    private String totalVideo;
    /**
     * Counts such as total_like are Strings: a JSON number 7 becomes "7", and a missing key leaves
     * null.
     */
    @SerializedName("total_like")
    @Expose
    private String totalLike;
    @SerializedName("photo_url")
    @Expose
    private String profilePhotoUrl;

    /**
     * Dates stay as the raw text the server sends and nothing here parses them, so any comparison
     * or formatting has to happen in the caller.
     */
    @SerializedName("last_active_date")
    @Expose
    private String lastActiveDate;

    @SerializedName("account_create_date")
    @Expose
    private String accountCreateDate;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserDesc() {
        return userDesc;
    }

    public void setUserDesc(String userDesc) {
        this.userDesc = userDesc;
    }

    public String getTotalVideo() {
        return totalVideo;
    }

    public void setTotalVideo(String totalVideo) {
        this.totalVideo = totalVideo;
    }

    public String getTotalLike() {
        return totalLike;
    }

    public void setTotalLike(String totalLike) {
        this.totalLike = totalLike;
    }

    public String getProfilePhotoUrl() {
        return profilePhotoUrl;
    }

    public void setProfilePhotoUrl(String profilePhotoUrl) {
        this.profilePhotoUrl = profilePhotoUrl;
    }

    public String getLastActiveDate() {
        return lastActiveDate;
    }

    public void setLastActiveDate(String lastActiveDate) {
        this.lastActiveDate = lastActiveDate;
    }

    public String getAccountCreateDate() {
        return accountCreateDate;
    }

    public void setAccountCreateDate(String accountCreateDate) {
        this.accountCreateDate = accountCreateDate;
    }
}
