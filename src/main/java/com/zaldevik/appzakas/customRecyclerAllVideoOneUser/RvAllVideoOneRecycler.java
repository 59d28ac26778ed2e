/*
 * Reuses the dashboard feed's shared player and scrolling for a host that implements a smaller
 * interface. getHost wraps that host in an object implementing the dashboard interface, which
 * forwards most calls unchanged, drops the paging and profile requests, and calls the comment
 * method without the video. The wrapper is built while the dashboard constructor runs, so it holds
 * only the cast context and uses no fields of this class.
 */
package com.zaldevik.appzakas.customRecyclerAllVideoOneUser;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.zaldevik.appzakas.customDashBoardVideoRecycler.RvDashVideoRecycler;
import com.zaldevik.appzakas.retrofitFunctanalities.callBackClasses.CallVideoGetUpload;

/**
 * The dashboard feed for one user's videos. Its host has no paging and no profile page, and opens
 * the comments of its current video.
 */
public class RvAllVideoOneRecycler extends RvDashVideoRecycler {

    public RvAllVideoOneRecycler(@NonNull Context context) {
        super(context);
    }

    public RvAllVideoOneRecycler(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected RvDashVideoRecycler.InterfaceSendSimpleExoPlayer getHost(Context context) {
        // Throws ClassCastException unless the context implements the nested interface of this
        // class.
        final InterfaceSendSimpleExoPlayer host = (InterfaceSendSimpleExoPlayer) context;
        return new RvDashVideoRecycler.InterfaceSendSimpleExoPlayer() {
            @Override public void getSimpleExoPlayer(SimpleExoPlayer simpleExoPlayer) { host.getSimpleExoPlayer(simpleExoPlayer); }
            // The video is dropped, because the host's comment method takes no argument.
            @Override public void ShowCommentFragment(CallVideoGetUpload mItemVideoDataObject) { host.ShowCommentFragment(); }
            @Override public void onLikeClick(CallVideoGetUpload mItemVideoDataObject) { host.onLikeClick(mItemVideoDataObject); }
            @Override public void callShowPlayButton() { host.callShowPlayButton(); }
            @Override public void callHidePlayButton() { host.callHidePlayButton(); }
            // Reaching the end of the list asks for nothing, since this feed does not page.
            @Override public void callAddMoreVideoData() { }
            @Override public void sendVideoCurrentDataObject(CallVideoGetUpload mCallVideoGetUpload) { host.sendVideoCurrentDataObject(mCallVideoGetUpload); }
            @Override public void callDownloadVideoData(String mDownload) { host.callDownloadVideoData(mDownload); }
            @Override public void callShareVideoData(String mShare) { host.callShareVideoData(mShare); }
            // Follow and profile-photo taps do nothing here.
            @Override public void openUserAccountOnFollowClick() { }
            @Override public void cutAudioFromVideo(String videoPath) { host.cutAudioFromVideo(videoPath); }
            @Override public void hidePlayPauseBtn() { host.hidePlayPauseBtn(); }
        };
    }

    /**
     * The dashboard contract minus paging and profile opening, with a comment call that takes no
     * video.
     */
    public interface InterfaceSendSimpleExoPlayer {
        void getSimpleExoPlayer(SimpleExoPlayer simpleExoPlayer);
        void ShowCommentFragment();
        void onLikeClick(CallVideoGetUpload rvDashVideoData);
        void sendVideoCurrentDataObject(CallVideoGetUpload rvDashVideoData);
        void callShowPlayButton();
        void callHidePlayButton();
        void callDownloadVideoData(String video);
        void callShareVideoData(String video);
        void cutAudioFromVideo(String videoPath);
        void hidePlayPauseBtn();
    }
}
