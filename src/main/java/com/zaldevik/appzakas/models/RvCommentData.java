/*
 * Plain holder for one comment row: profile URI, text, duration and user name, set through the
 * constructor or setters and printed by toString.
 */
package com.zaldevik.appzakas.models;

/**
 * There are no SerializedName annotations, so if Gson parsed this class it would match JSON keys
 * to these Java field names, such as commentText.
 */
public class RvCommentData {
    String userProfileUri;
    String commentText;
    String duration;
    String userName;

    /**
     * The arguments run URI, text, duration, name, the same order toString prints; all four are
     * Strings, so swapping two compiles silently.
     */
    public RvCommentData(String userProfileUri, String commentText, String duration, String userName) {
        this.userProfileUri = userProfileUri;
        this.commentText = commentText;
        this.duration = duration;
        this.userName = userName;
    }

    public String getUserProfileUri() {
        return userProfileUri;
    }

    public void setUserProfileUri(String userProfileUri) {
        this.userProfileUri = userProfileUri;
    }

    public String getCommentText() {
        return commentText;
    }

    public void setCommentText(String commentText) {
        this.commentText = commentText;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    @Override
    public String toString() {
        return "RvCommentData{" +
                "userProfileUri='" + userProfileUri + '\'' +
                ", commentText='" + commentText + '\'' +
                ", duration='" + duration + '\'' +
                ", userName='" + userName + '\'' +
                '}';
    }
}
