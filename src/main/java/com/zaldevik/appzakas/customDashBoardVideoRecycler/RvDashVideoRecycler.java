/*
 * Shows a vertical video feed in which one ExoPlayer and one PlayerView are shared by every item.
 * When scrolling comes to rest, playVideo picks the item in view, moves the shared player view
 * into that item's container, points the item's buttons at onClick and starts its URL looping.
 * Each click is passed to the host, as resolved by getHost, about currentVideo. The host reports
 * count changes back through the increment methods, which rebind currentHolder, so currentVideo
 * and currentHolder are the state that all these paths share.
 */
package com.zaldevik.appzakas.customDashBoardVideoRecycler;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.zaldevik.appzakas.R;
import com.zaldevik.appzakas.interfaces.InterfaceHandleVideoActivityDSCL;
import com.zaldevik.appzakas.retrofitFunctanalities.callBackClasses.CallVideoGetUpload;

import java.util.List;

/**
 * Video feed with one player. The player view moves into the media_container of the item snapped
 * into view, the item's clicks go to the host activity (the context), and the host reports the
 * count updates back here.
 */
public class RvDashVideoRecycler extends RecyclerView implements InterfaceHandleVideoActivityDSCL, View.OnClickListener {
    /**
     * Must be set through setMediaObjects before the first idle scroll, because playVideo indexes
     * it by layout position.
     */
    List<CallVideoGetUpload> mediaObjects;
    /**
     * Resolved once in init; subclasses change it by overriding getHost.
     */
    InterfaceSendSimpleExoPlayer host;
    /**
     * Built once per view and freed only by releasePlayer.
     */
    SimpleExoPlayer simpleExoPlayer;
    PlayerView playerView;
    DefaultDataSourceFactory dataSourceFactory;
    /**
     * The holder and item now playing; every click and count update acts on these two.
     */
    RvDashViewHold currentHolder;
    CallVideoGetUpload currentVideo;

    public RvDashVideoRecycler(@NonNull Context context) {
        super(context);
        init(context);
    }

    public RvDashVideoRecycler(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Runs inside the constructor, so an overriding getHost must not depend on its own class's
     * fields.
     */
    private void init(Context context) {
        host = getHost(context);
        dataSourceFactory = new DefaultDataSourceFactory(context, context.getPackageName());
        simpleExoPlayer = ExoPlayerFactory.newSimpleInstance(new DefaultRenderersFactory(context), new DefaultTrackSelector());
        // REPEAT_MODE_ONE loops the current video without end.
        simpleExoPlayer.setRepeatMode(Player.REPEAT_MODE_ONE);
        playerView = new PlayerView(context);
        // Zoom fills the container by cropping, keeping the aspect ratio.
        playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);
        playerView.setUseController(false);
        playerView.setPlayer(simpleExoPlayer);
        // The host receives this same player instance.
        host.getSimpleExoPlayer(simpleExoPlayer);
        // A swipe ends with the snap helper settling on one item, which then plays.
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if (newState == SCROLL_STATE_IDLE) {
                    // canScrollVertically(1) is false once the bottom is reached, which counts as
                    // the end of the list.
                    playVideo(!recyclerView.canScrollVertically(1));
                }
            }
        });
    }

    /**
     * Casts the context, so the view's activity must implement the interface or a
     * ClassCastException is thrown.
     */
    protected InterfaceSendSimpleExoPlayer getHost(Context context) {
        return (InterfaceSendSimpleExoPlayer) context;
    }

    public void setMediaObjects(List<CallVideoGetUpload> mediaObjects) {
        this.mediaObjects = mediaObjects;
    }

    /**
     * Plays the item in view unless it is already the current one. At the end of the list the
     * host is asked for more videos.
     */
    public void playVideo(boolean isEndOfList) {
        if (isEndOfList) {
            host.callAddMoreVideoData();
        }
        LinearLayoutManager manager = (LinearLayoutManager) getLayoutManager();
        // Prefers the first fully visible item; if there is none, it falls back to the first
        // partly visible one.
        int position = manager.findFirstCompletelyVisibleItemPosition();
        if (position == NO_POSITION) position = manager.findFirstVisibleItemPosition();
        // The reference comparison skips a restart when the same item settles again.
        if (position == NO_POSITION || mediaObjects.get(position) == currentVideo) {
            return;
        }
        currentVideo = mediaObjects.get(position);
        currentHolder = (RvDashViewHold) findViewHolderForLayoutPosition(position);
        // The player view has to leave its old container first, because a view can have only one
        // parent.
        removePlayerView();
        ViewGroup mediaContainer = currentHolder.parent.findViewById(R.id.media_container);
        mediaContainer.addView(playerView);
        // The listeners are set on each newly current item so its clicks reach onClick here.
        for (View view : new View[]{currentHolder.parent, currentHolder.lineLikse, currentHolder.lineComment, currentHolder.lineDownload,
                currentHolder.lineShare, currentHolder.lineFollow, currentHolder.ivUserProfile, currentHolder.ivSongDisk}) {
            view.setOnClickListener(this);
        }
        // Each switch builds a new progressive source from the item's URL and replaces whatever
        // the player held.
        simpleExoPlayer.prepare(new ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(currentVideo.getVideo_url())));
        simpleExoPlayer.setPlayWhenReady(true);
        host.hidePlayPauseBtn();
        host.sendVideoCurrentDataObject(currentVideo);
    }

    /**
     * Every click acts on the current item. A tap anywhere else on the item pauses or resumes it.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.line_likes) {
            host.onLikeClick(currentVideo);
        } else if (id == R.id.line_comment) {
            host.ShowCommentFragment(currentVideo);
        } else if (id == R.id.line_download) {
            host.callDownloadVideoData(currentVideo.getVideo_url());
        } else if (id == R.id.line_share) {
            host.callShareVideoData(currentVideo.getVideo_url());
        } else if (id == R.id.line_follow || id == R.id.iv_video_user_photo) {
            host.openUserAccountOnFollowClick();
        } else if (id == R.id.iv_song_disk) {
            host.cutAudioFromVideo(currentVideo.getVideo_url());
        } else if (simpleExoPlayer.getPlayWhenReady()) {
            simpleExoPlayer.setPlayWhenReady(false);
            host.callShowPlayButton();
        } else {
            simpleExoPlayer.setPlayWhenReady(true);
            host.callHidePlayButton();
        }
    }

    /**
     * A released ExoPlayer cannot be prepared again, so playback here ends for good.
     */
    public void releasePlayer() {
        simpleExoPlayer.release();
        removePlayerView();
    }

    private void removePlayerView() {
        if (playerView.getParent() != null) {
            ((ViewGroup) playerView.getParent()).removeView(playerView);
        }
    }

    // The argument is the count before the update, so the current item shows and keeps count + 1.
    @Override
    public void incrementDownloads(String currentCount) {
        // For example "4" becomes "5"; a non-numeric count throws NumberFormatException.
        currentVideo.setDownload(String.valueOf(Integer.parseInt(currentCount) + 1));
        // Rebinding with the holder's own request manager redraws the new count.
        currentHolder.onBind(currentVideo, currentHolder.requestManager);
    }

    @Override
    public void incrementLike(String currentCount) {
        currentVideo.setLike(String.valueOf(Integer.parseInt(currentCount) + 1));
        currentHolder.onBind(currentVideo, currentHolder.requestManager);
    }

    @Override
    public void incrementShares(String currentCount) {
        currentVideo.setShare(String.valueOf(Integer.parseInt(currentCount) + 1));
        currentHolder.onBind(currentVideo, currentHolder.requestManager);
    }

    // An already liked video keeps its count.
    @Override
    public void AlreadyLike() {
    }

    /**
     * Everything the feed needs from its host: click handling, play-button state, paging and the
     * current item.
     */
    public interface InterfaceSendSimpleExoPlayer {
        void getSimpleExoPlayer(SimpleExoPlayer simpleExoPlayer);
        void ShowCommentFragment(CallVideoGetUpload mItemVideoDataObject);
        void onLikeClick(CallVideoGetUpload mItemVideoDataObject);
        void callShowPlayButton();
        void callHidePlayButton();
        void callAddMoreVideoData();
        void sendVideoCurrentDataObject(CallVideoGetUpload mCallVideoGetUpload);
        void callDownloadVideoData(String mDownload);
        void callShareVideoData(String mShare);
        void openUserAccountOnFollowClick();
        void cutAudioFromVideo(String videoPath);
        void hidePlayPauseBtn();
    }
}
