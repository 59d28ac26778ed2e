/*
 * Describes one video with its uploader, media URLs, description and four counters, parsed by Gson
 * from JSON and passed between Android components as a Parcel. The twelve String fields travel
 * through writeToParcel and the Parcel constructor in one shared order, and CREATOR rebuilds
 * instances on the receiving side. The only constructor takes a Parcel, so objects come either
 * from parceling or from Gson. Finding no no-argument constructor, Gson allocates the object
 * without running any constructor and then sets the fields by key.
 */
package com.zaldevik.appzakas.retrofitFunctanalities.callBackClasses;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CallVideoGetUpload implements Parcelable {

    /**
     * Keys must match the JSON exactly: username has no underscore, while user_id, video_id and
     * the thumbnail keys do.
     */
    @SerializedName("username")
    @Expose
    private String username;
    @SerializedName("video_id")
    @Expose
    private String video_id;

    @SerializedName("user_id")
    @Expose
    private String user_id;

    /**
     * The Java name profileUrl differs from its JSON key profile_url; for parsing, only the
     * annotation value matters.
     */
    @SerializedName("profile_url")
    @Expose
    private String profileUrl;

    @SerializedName("video_url")
    @Expose
    private String video_url;
    @SerializedName("video_big_thumbnail")
    @Expose
    private String video_big_thumbnail;
    @SerializedName("video_short_thumbnail")
    @Expose
    private String video_short_thumbnail;
    @SerializedName("video_desc")
    @Expose
    private String video_desc;
    /**
     * The four counters like, comment, download and share are Strings, matching the String counts
     * that InterfaceHandleVideoActivityDSCL passes. A JSON 25 arrives as "25", so raising a count
     * means parsing, adding and storing text back, for example "25" to "26" through setLike.
     */
    @SerializedName("like")
    @Expose
    private String like;
    @SerializedName("comment")
    @Expose
    private String comment;
    @SerializedName("download")
    @Expose
    private String download;
    @SerializedName("share")
    @Expose
    private String share;


    /**
     * Reads twelve strings in exactly writeToParcel's order. Reading user_id before video_id, for
     * example, would swap the two ids silently, since both are plain strings.
     */
    protected CallVideoGetUpload(Parcel in) {
        username = in.readString();
        video_id = in.readString();
        user_id = in.readString();
        profileUrl = in.readString();
        video_url = in.readString();
        video_big_thumbnail = in.readString();
        video_short_thumbnail = in.readString();
        video_desc = in.readString();
        like = in.readString();
        comment = in.readString();
        download = in.readString();
        share = in.readString();
    }

    /**
     * Android locates this factory by the name CREATOR, and newArray supplies typed arrays when
     * arrays of this class are parceled.
     */
    public static final Creator<CallVideoGetUpload> CREATOR = new Creator<CallVideoGetUpload>() {
        @Override
        public CallVideoGetUpload createFromParcel(Parcel in) {
            return new CallVideoGetUpload(in);
        }

        @Override
        public CallVideoGetUpload[] newArray(int size) {
            return new CallVideoGetUpload[size];
        }
    };

    /**
     * A null field is written and later read back as null, so JSON keys that were absent stay null
     * after the round trip.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(username);
        dest.writeString(video_id);
        dest.writeString(user_id);
        dest.writeString(profileUrl);
        dest.writeString(video_url);
        dest.writeString(video_big_thumbnail);
        dest.writeString(video_short_thumbnail);
        dest.writeString(video_desc);
        dest.writeString(like);
        dest.writeString(comment);
        dest.writeString(download);
        dest.writeString(share);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getVideo_url() {
        return video_url;
    }

    public void setVideo_url(String video_url) {
        this.video_url = video_url;
    }

    public String getVideo_big_thumbnail() {
        return video_big_thumbnail;
    }

    public void setVideo_big_thumbnail(String video_big_thumbnail) {
        this.video_big_thumbnail = video_big_thumbnail;
    }

    public String getVideo_desc() {
        return video_desc;
    }

    public void setVideo_desc(String video_desc) {
        this.video_desc = video_desc;
    }

    public String getLike() {
        return like;
    }

    public void setLike(String like) {
        this.like = like;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getDownload() {
        return download;
    }

    public void setDownload(String download) {
        this.download = download;
    }

    public String getShare() {
        return share;
    }

    public void setShare(String share) {
        this.share = share;
    }

    public String getVideo_id() {
        return video_id;
    }

    public void setVideo_id(String video_id) {
        this.video_id = video_id;
    }

    public String getVideo_short_thumbnail() {
        return video_short_thumbnail;
    }

    public void setVideo_short_thumbnail(String video_short_thumbnail) {
        this.video_short_thumbnail = video_short_thumbnail;
    }

    public String getProfileUrl() {
        return profileUrl;
    }

    public void setProfileUrl(String profileUrl) {
        this.profileUrl = profileUrl;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    /**
     * Prints all twelve fields for logging, in the same order the parcel uses.
     */
    @Override
    public String toString() {
        return "CallVideoGetUpload{" +
                "username='" + username + '\'' +
                ", video_id='" + video_id + '\'' +
                ", user_id='" + user_id + '\'' +
                ", profileUrl='" + profileUrl + '\'' +
                ", video_url='" + video_url + '\'' +
                ", video_big_thumbnail='" + video_big_thumbnail + '\'' +
                ", video_short_thumbnail='" + video_short_thumbnail + '\'' +
                ", video_desc='" + video_desc + '\'' +
                ", like='" + like + '\'' +
                ", comment='" + comment + '\'' +
                ", download='" + download + '\'' +
                ", share='" + share + '\'' +
                '}';
    }
}
