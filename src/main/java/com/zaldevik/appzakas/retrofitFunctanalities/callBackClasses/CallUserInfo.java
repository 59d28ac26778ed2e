/*
 * Carries one user's profile figures parsed from JSON and lets Android pass them between
 * components as a Parcel. Gson fills the fields from the keys below. writeToParcel and the Parcel
 * constructor copy the same six strings out and back in one fixed order, and CREATOR is the entry
 * point Android uses to rebuild the object.
 */
package com.zaldevik.appzakas.retrofitFunctanalities.callBackClasses;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CallUserInfo implements Parcelable {

    /**
     * The keys here are userid, username, totalvideo and totallike, unlike the user_id, user_name,
     * total_video and total_like that CallUserLogin reads, so the two classes cannot stand in for
     * each other on one response.
     */
    @SerializedName("userid")
    @Expose
    private String userId;
    @SerializedName("username")
    @Expose
    private String userName;
    @SerializedName("user_desc")
    @Expose
    private String userDesc;
    @SerializedName("totalvideo")
    @Expose
    private String totalVideo;
    @SerializedName("totallike")
    @Expose
    private String totalLike;
    @SerializedName("photo_url")
    @Expose
    private String profilePhotoUrl;

    /**
     * Reads must follow writeToParcel's order exactly. If userName were read first, it would
     * receive the user id, and every later field would shift by one.
     */
    protected CallUserInfo(Parcel in) {
        userId = in.readString();
        userName = in.readString();
        userDesc = in.readString();
        totalVideo = in.readString();
        totalLike = in.readString();
        profilePhotoUrl = in.readString();
    }

    /**
     * Android finds this factory by the exact name CREATOR, so it must stay public, static and
     * final.
     */
    public static final Creator<CallUserInfo> CREATOR = new Creator<CallUserInfo>() {
        @Override
        public CallUserInfo createFromParcel(Parcel in) {
            return new CallUserInfo(in);
        }

        @Override
        public CallUserInfo[] newArray(int size) {
            return new CallUserInfo[size];
        }
    };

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

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        dest.writeString(userName);
        dest.writeString(userDesc);
        dest.writeString(totalVideo);
        dest.writeString(totalLike);
        dest.writeString(profilePhotoUrl);
    }

    /**
     * Zero means the parcel holds no file descriptors, which holds here since every field is a
     * String.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "CallUserInfo{" +
                "userId='" + userId + '\'' +
                ", userName='" + userName + '\'' +
                ", userDesc='" + userDesc + '\'' +
                ", totalVideo='" + totalVideo + '\'' +
                ", totalLike='" + totalLike + '\'' +
                ", profilePhotoUrl='" + profilePhotoUrl + '\'' +
                '}';
    }
}
