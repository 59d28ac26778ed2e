/*
 * Previews a recorded video in a looping ExoPlayer and lets the user pick one of ten FFmpeg
 * effects from a horizontal list. It then hands the chosen file and two JPEG thumbnails to
 * VideoPostActivity. Playback is built on a background thread (VideoPlayInBackground), which posts
 * the finished player to the UI thread. addEffectToRecordedVideo either replays an effect file
 * already rendered or builds an FFmpeg argument array, then waits for FFmpegAddEffectToVideo to
 * call back playEffectedVideo or notifyEffectFailed. currentSelectFileName is the shared state:
 * the file it names is the one that onResume, the callbacks and the post step play or send.
 * Posting runs as a fixed chain: big thumbnail, then notifyBigThumbnailComplete makes the short
 * one, then notifyfinalShortThumbnailComplete opens the post screen.
 */
package com.zaldevik.appzakas.fragments;

import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.util.Log;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.cache.CacheDataSourceFactory;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;
import com.zaldevik.appzakas.Const;
import com.zaldevik.appzakas.MainActivity;
import com.zaldevik.appzakas.R;
import com.zaldevik.appzakas.VideoPostActivity;
import com.zaldevik.appzakas.adapters.RvEffectAdapter;
import com.zaldevik.appzakas.ffmpeg.FFmpegAddEffectToVideo;
import com.zaldevik.appzakas.models.VideoEffect;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

/**
 * The four interfaces make this fragment the receiver for taps on its own views, a stop request
 * from MainActivity, effect taps from RvEffectAdapter, and conversion and thumbnail events from
 * FFmpegAddEffectToVideo.
 */
public class RecordedVideoPlayFragment extends Fragment
        implements View.OnClickListener, MainActivity.StopVideoFromVideoPlayFrag, RvEffectAdapter.InterfaceHandleEffect,
        FFmpegAddEffectToVideo.InterfaceEffectOnVideo {

    View mView;
    /**
     * Set from getActivity() in onCreateView. The player thread later casts it to MainActivity,
     * and every FFmpeg log line uses its package name as the tag.
     */
    Context context;
    TextView tvNextVideoPlay;
    /**
     * Folder that receives every effect video and thumbnail. createVideoFolder sets it in
     * onCreateView, before any temp file can be made.
     */
    File mVideoFolder;
    /**
     * Recorded video. Its getPath() is the input of every FFmpeg command and the file that
     * playback returns to after a failure or a replay tap.
     */
    Uri videoUri;
    VideoPlayInBackground videoPlayInBackground;
    /**
     * Read only by the player thread, and only when videoUri is null, as a URI string passed to
     * Uri.parse.
     */
    String videoSourceFile;
    /**
     * Current player, or null until the first player thread has posted. Each new player thread
     * replaces it on the UI thread and releases the one before.
     */
    SimpleExoPlayer simpleExoPlayer;
    /**
     * Set by the player thread in its videoUri branch. Every later prepare of an effect file, a
     * replay of the recorded video and onResume builds its media source from these two factories.
     */
    CacheDataSourceFactory cacheDataSourceFactory;
    ExtractorsFactory extractorsFactory;
    /**
     * Path of the file now shown and the one that will be posted: the recorded video, a stored
     * effect output, or the effect output still being rendered. It is set before FFmpeg starts, so
     * playEffectedVideo finds the new file without being told its name.
     */
    String currentSelectFileName;
    PlayerView playerView;

    /**
     * Each effect field stays null until that effect is first chosen, and from then on holds its
     * rendered output. Choosing the same effect again replays this file instead of running FFmpeg
     * again, for as long as this fragment instance lives or until an effect run fails
     * (notifyEffectFailed clears them all).
     */
    File fileBlurAndContrastEffect;
    File fileSharpClearEffect;
    File fileFadeInFadeOutEffect;
    File fileSharpEffect;
    File fileBlackAndWhiteEffect;
    File fileColourfullEffect;
    File fileBluishEffect;
    File fileRadishEffect;
    File fileBrightestEffect;
    File fileDullnessEffect;
    Size videoPlayerSize;
    boolean videoViewChangeSize = false;
    String videoPath;
    /**
     * Spins the progress icon while FFmpeg runs. It is created once, on the first effect choice,
     * and stopped by playEffectedVideo.
     */
    RotateAnimation rotate;
    /**
     * Song id sent to the post screen. When no song was passed in, "1" is sent.
     */
    String songId;
    /**
     * Whole seconds of the recorded clip, truncated. It is used only to place the fade-out in the
     * fade effect.
     */
    int videoDurationInSec;
    String mUserId;

    /**
     * Controller bound to the same player as playerView. The timers below hide it and taps on
     * conPlayerView toggle it.
     */
    PlayerControlView playerControlView;
    ConstraintLayout conPlayerView;
    ConstraintLayout conEffectRv;



    /**
     * Replay button. Each tap starts a new player thread on the recorded video.
     */
    ImageView ivVideoPlay;
    /**
     * Absolute paths of the two JPEG thumbnails, filled in during the post chain and sent as
     * extras.
     */
    String videoFileShortThumbnailName;
    String videoFileBigThumbnailName;

    //for video effect;
    RvEffectAdapter rvEffectAdapter;
    /**
     * One VideoEffect per name in Const.VIDEO_EFFECT_LIST, in the same order. That order is what
     * addEffectToRecordedVideo matches by index.
     */
    ArrayList<VideoEffect> effectList;
    RecyclerView rvVideoEffect;
    /**
     * Created on first need, either when an effect is chosen or when the post button is tapped,
     * and its FFmpeg library is loaded then. It calls this fragment back through
     * InterfaceEffectOnVideo.
     */
    FFmpegAddEffectToVideo fFmpegAddEffectToVideo;
    /**
     * Busy panel and spinner icon. Both are looked up in the host activity's layout, not in this
     * fragment's view.
     */
    LinearLayout lineAddingEffect;
    ImageView ivAddingEffect;

    /**
     * Leaves the arguments unset, so onCreate finds nothing and every field keeps its default.
     */
    public RecordedVideoPlayFragment() {
        // Required empty public constructor, for the system to recreate the fragment
    }

    /**
     * The values are kept in the arguments too, so a fragment the system recreates gets them back
     * in onCreate.
     */
    public RecordedVideoPlayFragment(Uri videoUri, String mUserId) {
        this.videoUri = videoUri;
        this.mUserId=mUserId;
        // The keys "video uri" and "user id" must match the ones onCreate reads back. A renamed
        // key leaves the field null after the system recreates the fragment.
        Bundle bundle = new Bundle();
        bundle.putParcelable("video uri", videoUri);
        bundle.putString("user id", mUserId);
        setArguments(bundle);
    }

    /**
     * Same as the two-argument form, plus the song id stored under "song id".
     */
    public RecordedVideoPlayFragment(Uri videoUri, String songId,String mUserId) {
        this.songId = songId;
        this.videoUri = videoUri;
        this.mUserId=mUserId;
        Bundle bundle = new Bundle();
        bundle.putParcelable("video uri", videoUri);
        bundle.putString("song id", songId);
        bundle.putString("user id", mUserId);
        setArguments(bundle);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments override whatever the constructor set, and for a recreated fragment they are
        // the only source. A missing key reads back as null.
        if (getArguments() != null) {
            videoUri = getArguments().getParcelable("video uri");
            songId = getArguments().getString("song id");
            mUserId = getArguments().getString("user id");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mView = inflater.inflate(R.layout.fragment_recorded_video_play, container, false);
        // Kept as a field because callbacks and the player thread need a Context after this method
        // returns.
        context = getActivity();
        playerView = mView.findViewById(R.id.player_view);
        // From API 28 (P) the video is scaled to fill the view's height, below it to fill the
        // width. The aspect ratio is kept in both cases.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.P){
            playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIXED_HEIGHT);
        }else{
            playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH);
        }
        tvNextVideoPlay = mView.findViewById(R.id.tv_video_post);
        rvVideoEffect = mView.findViewById(R.id.rv_video_effect);
        playerControlView = mView.findViewById(R.id.player_controller);
        conPlayerView = mView.findViewById(R.id.con_player_view);
        conEffectRv = mView.findViewById(R.id.con_effect_rv);
        ivVideoPlay = mView.findViewById(R.id.iv_video_play);
        // These two views must exist in the host activity's layout. Otherwise the animations in
        // addEffectToRecordedVideo and playEffectedVideo have no target.
        lineAddingEffect = getActivity().findViewById(R.id.line_adding_effect);
        ivAddingEffect = getActivity().findViewById(R.id.iv_adding_effect);
        // Must run before any thumbnail or effect file is made, because both kinds of file are
        // created inside mVideoFolder.
        createVideoFolder();

        // Reads the clip length from the local file path, before playback starts.
        MediaMetadataRetriever metaRetriver = new MediaMetadataRetriever();
        if (videoUri != null) {
            currentSelectFileName = videoUri.getPath();
            metaRetriver.setDataSource(videoUri.getPath());
        }

        String videoLengthInMiliSec = metaRetriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        try {
            metaRetriver.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Integer division turns milliseconds into whole seconds. For example, "15900" gives 15,
        // and the fade then starts its fade-out at 13.
        videoDurationInSec = (int) (Long.parseLong(videoLengthInMiliSec) / 1000L);

        // The effect list is built and attached before the player thread starts. After a first
        // creation simpleExoPlayer is still null when this method returns, because the new player
        // is posted to the UI thread later.
        readyEffectData();

        //initialize effect rv
        initializeEffectRecyclerAdapter();


        playVideoSong();

        tvNextVideoPlay.setOnClickListener(this);
        ivVideoPlay.setOnClickListener(this);
        conPlayerView.setOnClickListener(this);
        // Controls disappear 5 s after the view is built, whether or not the user touched them.
        hidePlayerControllerFirstTime();

        return mView;
    }

    /**
     * Uses CountDownTimer only as a 5000 ms delay. The 1000 ms ticks do nothing, and onFinish
     * hides the controls once.
     */
    private void hidePlayerControllerFirstTime() {
        new CountDownTimer(5000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                //hide player controller
                playerControlView.hide();
            }
        }.start();
    }

    /**
     * Pairs the name at each index of Const.VIDEO_EFFECT_LIST with the poster at the same index of
     * Const.VIDEO_EFFECT_POSTER. The poster array must be at least as long as the name array, or
     * the loop throws ArrayIndexOutOfBoundsException.
     */
    private void readyEffectData() {
        effectList = new ArrayList<>();
        for (int i = 0; i < Const.VIDEO_EFFECT_LIST.length; i++) {
            String effectName = Const.VIDEO_EFFECT_LIST[i];
            int effectPic = Const.VIDEO_EFFECT_POSTER[i];
            VideoEffect videoEffect = new VideoEffect(effectName, effectPic);
            effectList.add(videoEffect);
        }

    }

    /**
     * Builds the adapter and its horizontal, non-reversed layout manager only while no adapter
     * exists. This fragment is passed in as the effect-tap callback.
     */
    private void initializeEffectRecyclerAdapter() {

        if (rvEffectAdapter == null) {
            rvEffectAdapter = new RvEffectAdapter(effectList, context, this);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
            rvVideoEffect.setLayoutManager(linearLayoutManager);
            rvVideoEffect.setAdapter(rvEffectAdapter);
        }
    }

    /**
     * Each call starts a new thread, which creates a new player. The player before it is released
     * when the new one takes over.
     */
    private void playVideoSong() {
        videoPlayInBackground = new VideoPlayInBackground();
        videoPlayInBackground.setName("Video play Thread");
        // Asks the scheduler to favour the setup work. The priority is only a hint to the system.
        videoPlayInBackground.setPriority(Thread.MAX_PRIORITY);
        videoPlayInBackground.start();
    }

    @Override
    public void onClick(View v) {

        // Dispatches on view ids with case labels, which compiles only where R ids are constants.
        switch (v.getId()) {

            // Tapping the player area toggles the controls.
            case R.id.con_player_view:
                hideOrShowPlyerController();
                break;

            // The new thread resets currentSelectFileName to the recorded video. After a replay
            // tap an applied effect is no longer playing, although its rendered file is still
            // stored for a later choice.
            case R.id.iv_video_play:
                playVideoSong();
                break;
            case R.id.tv_video_post:
                // The library is loaded here as well, because the post button can be tapped before
                // any effect was ever chosen.
                if (fFmpegAddEffectToVideo == null) {
                    fFmpegAddEffectToVideo = new FFmpegAddEffectToVideo(context, this);
                    fFmpegAddEffectToVideo.loadFfmpegLibrary();
                }
                //at first try to get a big thumbnail of this video for posting insta style
                try {
                    File bigThumbnailFile = createVideoFileThumbnailName();
                    videoFileBigThumbnailName = bigThumbnailFile.getAbsolutePath();
                    // The arguments mean: overwrite (-y), seek to 00:00, read the file now shown
                    // (with its effect, if any), write one frame, use JPEG quality 10, and write
                    // the temp .jpg. Splitting on "~" turns the string into the argument array.
                    String cmd = "-y~-ss~00:00~-i~" + currentSelectFileName + "~-vframes~" + 1 + "~-q:v~" + 10 + "~" + bigThumbnailFile.getAbsolutePath();
                    // Returns at once. The chain continues in notifyBigThumbnailComplete once
                    // FFmpeg has written the file.
                    getBigThumbnail(cmd.split("~"));
                } catch (IOException e) {
                    e.printStackTrace();
                }

                break;
        }
    }

    /**
     * If the controls are visible they hide at once. Otherwise they are shown and a 6000 ms timer
     * hides them again.
     */
    private void hideOrShowPlyerController() {
        //hide player controller
        if (playerControlView.isVisible()) {
            playerControlView.hide();
        } else {
            playerControlView.show();
            new CountDownTimer(6000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    // Checked again because the user may have hidden the controls during those 6
                    // s.
                    if (playerControlView.isVisible()) {
                        playerControlView.hide();
                    }
                }
            }.start();

        }
    }

    /**
     * Called by MainActivity through StopVideoFromVideoPlayFrag. It pauses, stops and releases the
     * current player; the field still refers to that player afterwards.
     */
    @Override
    public void stopPlayedVideo() {
        if (simpleExoPlayer != null) {
            simpleExoPlayer.setPlayWhenReady(false);
            simpleExoPlayer.stop();
            simpleExoPlayer.release();
        }
    }

    /**
     * Compares the tapped name with Const.VIDEO_EFFECT_LIST at indexes 0 to 10, and a name that
     * matches none of them does nothing. Index 0 plays the recorded file. For indexes 1 to 10, the
     * first choice pauses playback, creates an empty temp .mp4, points currentSelectFileName at
     * it, shows the busy panel, hides the effect list and post button, and starts FFmpeg. A later
     * choice of the same effect replays its stored file at once.
     */
    @Override
    public void addEffectToRecordedVideo(VideoEffect videoEffect) {

        if (rotate == null) {
            // The pivot is at 0.5 of the icon's own width and height, so it turns around its
            // centre, once per 1000 ms, repeating until cancelled.
            rotate = new RotateAnimation(
                    0,
                    360f,
                    Animation.RELATIVE_TO_SELF,
                    0.5f,
                    Animation.RELATIVE_TO_SELF,
                    0.5f
            );
            rotate.setDuration(1000);
            rotate.setRepeatCount(Animation.INFINITE);
        }

        // Needed before any branch below calls startConvert.
        if (fFmpegAddEffectToVideo == null) {
            fFmpegAddEffectToVideo = new FFmpegAddEffectToVideo(context, this);
            fFmpegAddEffectToVideo.loadFfmpegLibrary();
        }


        // Nothing happens without a recorded video, because every command reads its path.
        if (videoUri != null) {

            //original video
            if (videoEffect.getEffectName().equals(Const.VIDEO_EFFECT_LIST[0])) {
                //just simply play as it was before;

                currentSelectFileName = videoUri.getPath();

                // With no player yet, only currentSelectFileName changes. The player thread then
                // loads the recorded file anyway.
                if (simpleExoPlayer != null) {
                    MediaSource mediaSource = new ExtractorMediaSource
                            .Factory(cacheDataSourceFactory)
                            .setExtractorsFactory(extractorsFactory)
                            .createMediaSource(Uri.parse(currentSelectFileName));
                    simpleExoPlayer.prepare(mediaSource);
                    simpleExoPlayer.setPlayWhenReady(true);
                }

            }//blackAndWhite
            else if (videoEffect.getEffectName().equals(Const.VIDEO_EFFECT_LIST[1])) {
                // Null means this effect has not been rendered yet, or was cleared by
                // notifyEffectFailed.
                if (fileBlackAndWhiteEffect == null) {


                    try {
                        // Playback stays paused for the length of the conversion.
                        // playEffectedVideo restarts it with the new file (with the recorded one if
                        // FFmpeg fails).
                        if (simpleExoPlayer.getPlayWhenReady()) {
                            simpleExoPlayer.setPlayWhenReady(false);
                        }
                        // createTempFile makes an empty file with a unique name. FFmpeg's -y lets
                        // it write over that file.
                        fileBlackAndWhiteEffect = createEffectVideoFileName();
                        currentSelectFileName = fileBlackAndWhiteEffect.getAbsolutePath();

                        // unsharp with a 7x7 luma matrix sharpens, then eq with saturation 0.0
                        // removes all colour. Output is H.264 (libx264) at 30 fps with -crf 30 and
                        // a -b:v of 1028k. This command has no -c:a copy, so its audio is
                        // re-encoded with FFmpeg's default encoder for .mp4 rather than copied.
                        // The output path is the folder plus the file name, which is the same file
                        // as its absolute path.
                        String cmd = "-y~" + "-i~" + videoUri.getPath() + "~" +
                                "-filter_complex~" +
                                "unsharp=lx=7:ly=7," +
                                "eq=saturation=0.0~" +
                                "-b:v~1028k~" +
                                "-r~30~" +
                                "-vcodec~" +
                                "libx264~" +
                                "-crf~30~" +
                                mVideoFolder.getAbsolutePath() + "/" + fileBlackAndWhiteEffect.getName();
                        // Each "~" ends one argument. For example, "-y~-i~/a.mp4~" becomes "-y",
                        // "-i", "/a.mp4".
                        String[] cmdArray = cmd.split("~");
                        Log.v(context.getPackageName(), "effect command String = " + cmd);
                        Log.v(context.getPackageName(), "effect command = " + Arrays.toString(cmdArray));
                                        // Slides the busy panel in and starts the spinner. The
                                        // effect list and post button become invisible, so they
                                        // can't be tapped while FFmpeg runs.
                                        Animation anim1 = AnimationUtils.loadAnimation(context,
                                                R.anim.processing_video_shutter_comming_anim);
                                        lineAddingEffect.startAnimation(anim1);
                                        lineAddingEffect.setVisibility(View.VISIBLE);
                                       ivAddingEffect.startAnimation(rotate);

                                        Animation anim2 = AnimationUtils.loadAnimation(context,
                                                R.anim.processing_video_shutter_going_anim);
                                        conEffectRv.startAnimation(anim2);
                                        conEffectRv.setVisibility(View.INVISIBLE);

                                        tvNextVideoPlay.setVisibility(View.INVISIBLE);

                                        // Returns before the conversion ends.
                                        // FFmpegAddEffectToVideo later calls playEffectedVideo on
                                        // success or notifyEffectFailed on failure.
                                        fFmpegAddEffectToVideo.startConvert(cmdArray);

                    } catch (IOException e) {
                        // If the temp file can't be created, the effect field stays null and the
                        // player stays paused, and neither the panel nor FFmpeg is started.
                        e.printStackTrace();
                    }

                } else {
                    // Already rendered: switch to that file and replay it without FFmpeg.
                    currentSelectFileName = fileBlackAndWhiteEffect.getAbsolutePath();


                    if (simpleExoPlayer != null) {
                        MediaSource mediaSource = new ExtractorMediaSource
                                .Factory(cacheDataSourceFactory)
                                .setExtractorsFactory(extractorsFactory)
                                .createMediaSource(Uri.parse(currentSelectFileName));
                        simpleExoPlayer.prepare(mediaSource);
                        simpleExoPlayer.setPlayWhenReady(true);
                    }
                }

            }//Colourful
            else if (videoEffect.getEffectName().equals(Const.VIDEO_EFFECT_LIST[2])) {
                if (fileColourfullEffect == null) {
                    try {
                        if (simpleExoPlayer.getPlayWhenReady()) {
                            simpleExoPlayer.setPlayWhenReady(false);
                        }
                        fileColourfullEffect = createEffectVideoFileName();
                        currentSelectFileName = fileColourfullEffect.getAbsolutePath();

                        // Same flow as black and white, but eq saturation=1.5 gives 50% more
                        // colour and -c:a copy keeps the audio stream unchanged.
                        String cmd = "-y~" +
                                "-i~" + videoUri.getPath() + "~" +
                                "-filter_complex~" +
                                "unsharp=lx=7:ly=7," +
                                "eq=saturation=1.5~" +
                                "-c:a~copy~" +
                                "-b:v~1028k~" +
                                "-r~30~" +
                                "-vcodec~" +
                                "libx264~" +
                                "-crf~30~" +
                                fileColourfullEffect.getAbsolutePath();
                        String[] cmdArray = cmd.split("~");
                        Log.v(context.getPackageName(), "effect command String = " + cmd);
                        Log.v(context.getPackageName(), "effect command = " + Arrays.toString(cmdArray));
                                        Animation anim1 = AnimationUtils.loadAnimation(context,
                                                R.anim.processing_video_shutter_comming_anim);
                                        lineAddingEffect.startAnimation(anim1);
                                        lineAddingEffect.setVisibility(View.VISIBLE);
                                        ivAddingEffect.startAnimation(rotate);

                                        Animation anim2 = AnimationUtils.loadAnimation(context,
                                                R.anim.processing_video_shutter_going_anim);
                                        conEffectRv.startAnimation(anim2);
                                        conEffectRv.setVisibility(View.INVISIBLE);

                                        tvNextVideoPlay.setVisibility(View.INVISIBLE);

                                        fFmpegAddEffectToVideo.startConvert(cmdArray);


                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                } else {
                    currentSelectFileName = fileColourfullEffect.getAbsolutePath();
                    if (simpleExoPlayer != null) {
                        MediaSource mediaSource = new ExtractorMediaSource
                                .Factory(cacheDataSourceFactory)
                                .setExtractorsFactory(extractorsFactory)
                                .createMediaSource(Uri.parse(currentSelectFileName));
                        simpleExoPlayer.prepare(mediaSource);
                        simpleExoPlayer.setPlayWhenReady(true);
                    }

                }
            }//Bluish Color
            else if (videoEffect.getEffectName().equals(Const.VIDEO_EFFECT_LIST[3])) {
                if (fileBluishEffect == null) {
                    try {
                        if (simpleExoPlayer.getPlayWhenReady()) {
                            simpleExoPlayer.setPlayWhenReady(false);
                        }
                        fileBluishEffect = createEffectVideoFileName();
                        currentSelectFileName = fileBluishEffect.getAbsolutePath();

                        // Same flow, with eq gamma_r=0.5, which changes only the red channel's
                        // gamma, plus the 7x7 unsharp step.
                        String cmd = "-y~" +
                                "-i~" + videoUri.getPath() + "~" +
                                "-filter_complex~" +
                                "unsharp=lx=7:ly=7," +
                                "eq=gamma_r=0.5~" +
                                "-c:a~copy~" +
                                "-b:v~1028k~" +
                                "-r~30~" +
                                "-vcodec~" +
                                "libx264~" +
                                "-crf~30~" +
                                fileBluishEffect.getAbsolutePath();
                        String[] cmdArray = cmd.split("~");
                        Log.v(context.getPackageName(), "effect command String = " + cmd);
                        Log.v(context.getPackageName(), "effect command = " + Arrays.toString(cmdArray));
                        Animation anim1 = AnimationUtils.loadAnimation(context,
                                R.anim.processing_video_shutter_comming_anim);
                        lineAddingEffect.startAnimation(anim1);
                        lineAddingEffect.setVisibility(View.VISIBLE);
                        ivAddingEffect.startAnimation(rotate);

                        Animation anim2 = AnimationUtils.loadAnimation(context,
                                R.anim.processing_video_shutter_going_anim);
                        conEffectRv.startAnimation(anim2);
                        conEffectRv.setVisibility(View.INVISIBLE);

                        tvNextVideoPlay.setVisibility(View.INVISIBLE);

                        fFmpegAddEffectToVideo.startConvert(cmdArray);


                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                } else {
                    currentSelectFileName = fileBluishEffect.getAbsolutePath();
                    if (simpleExoPlayer != null) {
                        MediaSource mediaSource = new ExtractorMediaSource
                                .Factory(cacheDataSourceFactory)
                                .setExtractorsFactory(extractorsFactory)
                                .createMediaSource(Uri.parse(currentSelectFileName));
                        simpleExoPlayer.prepare(mediaSource);
                        simpleExoPlayer.setPlayWhenReady(true);
                    }
                }
            }//Radish Color
            else if (videoEffect.getEffectName().equals(Const.VIDEO_EFFECT_LIST[4])) {
                if (fileRadishEffect == null) {
                    try {
                        if (simpleExoPlayer.getPlayWhenReady()) {
                            simpleExoPlayer.setPlayWhenReady(false);
                        }
                        fileRadishEffect = createEffectVideoFileName();
                        currentSelectFileName = fileRadishEffect.getAbsolutePath();

                        // Same command as the bluish one except gamma_r=1.5 on the red channel.
                        String cmd = "-y~" +
                                "-i~" + videoUri.getPath() + "~" +
                                "-filter_complex~" +
                                "unsharp=lx=7:ly=7," +
                                "eq=gamma_r=1.5~" +
                                "-c:a~copy~" +
                                "-b:v~1028k~" +
                                "-r~30~" +
                                "-vcodec~" +
                                "libx264~" +
                                "-crf~30~" +
                                fileRadishEffect.getAbsolutePath();
                        String[] cmdArray = cmd.split("~");
                        Log.v(context.getPackageName(), "effect command String = " + cmd);
                        Log.v(context.getPackageName(), "effect command = " + Arrays.toString(cmdArray));
                        Animation anim1 = AnimationUtils.loadAnimation(context,
                                R.anim.processing_video_shutter_comming_anim);
                        lineAddingEffect.startAnimation(anim1);
                        lineAddingEffect.setVisibility(View.VISIBLE);
                        ivAddingEffect.startAnimation(rotate);

                        Animation anim2 = AnimationUtils.loadAnimation(context,
                                R.anim.processing_video_shutter_going_anim);
                        conEffectRv.startAnimation(anim2);
                        conEffectRv.setVisibility(View.INVISIBLE);

                        tvNextVideoPlay.setVisibility(View.INVISIBLE);

                        fFmpegAddEffectToVideo.startConvert(cmdArray);

                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                } else {
                    currentSelectFileName = fileRadishEffect.getAbsolutePath();
                    if (simpleExoPlayer != null) {
                        MediaSource mediaSource = new ExtractorMediaSource.Factory(cacheDataSourceFactory)
                                .setExtractorsFactory(extractorsFactory)
                                .createMediaSource(Uri.parse(currentSelectFileName));
                        simpleExoPlayer.prepare(mediaSource);
                        simpleExoPlayer.setPlayWhenReady(true);
                    }
                }
            }//Sharp Color
            else if (videoEffect.getEffectName().equals(Const.VIDEO_EFFECT_LIST[5])) {
                if (fileSharpEffect == null) {

                    try {
                        if (simpleExoPlayer.getPlayWhenReady()) {
                            simpleExoPlayer.setPlayWhenReady(false);
                        }
                        fileSharpEffect = createEffectVideoFileName();
                        currentSelectFileName = fileSharpEffect.getAbsolutePath();

                        // unsharp followed by eq contrast=1.3 raises contrast by 30%.
                        String cmd = "-y~" +
                                "-i~" + videoUri.getPath() + "~" +
                                "-filter_complex~" +
                                "unsharp=lx=7:ly=7," +
                                "eq=contrast=1.3~" +
                                "-c:a~copy~" +
                                "-b:v~1028k~" +
                                "-r~30~" +
                                "-vcodec~" +
                                "libx264~" +
                                "-crf~30~" +
                                fileSharpEffect.getAbsolutePath();
                        String[] cmdArray = cmd.split("~");
                        // In this branch the spinner starts before the logging. All these steps
                        // finish on the UI thread before startConvert, so their order makes no
                        // visible difference.
                        ivAddingEffect.startAnimation(rotate);
                        Log.v(context.getPackageName(), "effect command String = " + cmd);
                        Log.v(context.getPackageName(), "effect command = " + Arrays.toString(cmdArray));
                        Animation anim1 = AnimationUtils.loadAnimation(context,
                                R.anim.processing_video_shutter_comming_anim);
                        lineAddingEffect.startAnimation(anim1);
                        lineAddingEffect.setVisibility(View.VISIBLE);

                        Animation anim2 = AnimationUtils.loadAnimation(context,
                                R.anim.processing_video_shutter_going_anim);
                        conEffectRv.startAnimation(anim2);
                        conEffectRv.setVisibility(View.INVISIBLE);
                        tvNextVideoPlay.setVisibility(View.INVISIBLE);

                        fFmpegAddEffectToVideo.startConvert(cmdArray);


                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                } else {
                    currentSelectFileName = fileSharpEffect.getAbsolutePath();
                    if (simpleExoPlayer != null) {
                        MediaSource mediaSource = new ExtractorMediaSource
                                .Factory(cacheDataSourceFactory)
                                .setExtractorsFactory(extractorsFactory)
                                .createMediaSource(Uri.parse(currentSelectFileName));
                        simpleExoPlayer.prepare(mediaSource);
                        simpleExoPlayer.setPlayWhenReady(true);
                    }
                }
            }//Dullness Color
            else if (videoEffect.getEffectName().equals(Const.VIDEO_EFFECT_LIST[6])) {
                if (fileDullnessEffect == null) {
                    try {
                        if (simpleExoPlayer.getPlayWhenReady()) {
                            simpleExoPlayer.setPlayWhenReady(false);
                        }
                        fileDullnessEffect = createEffectVideoFileName();
                        currentSelectFileName = fileDullnessEffect.getAbsolutePath();
                        ivAddingEffect.startAnimation(rotate);
                        // eq contrast=0.5 halves the contrast after the unsharp step.
                        String cmd = "-y~" +
                                "-i~" + videoUri.getPath() + "~" +
                                "-filter_complex~" +
                                "unsharp=lx=7:ly=7," +
                                "eq=contrast=0.5~" +
                                "-c:a~copy~" +
                                "-b:v~1028k~" +
                                "-r~30~" +
                                "-vcodec~" +
                                "libx264~" +
                                "-crf~30~" +
                                fileDullnessEffect.getAbsolutePath();
                        String[] cmdArray = cmd.split("~");
                        Log.v(context.getPackageName(), "effect command String = " + cmd);
                        Log.v(context.getPackageName(), "effect command = " + Arrays.toString(cmdArray));
                        Animation anim1 = AnimationUtils.loadAnimation(context,
                                R.anim.processing_video_shutter_comming_anim);
                        lineAddingEffect.startAnimation(anim1);
                        lineAddingEffect.setVisibility(View.VISIBLE);

                        Animation anim2 = AnimationUtils.loadAnimation(context,
                                R.anim.processing_video_shutter_going_anim);
                        conEffectRv.startAnimation(anim2);
                        conEffectRv.setVisibility(View.INVISIBLE);

                        tvNextVideoPlay.setVisibility(View.INVISIBLE);

                        fFmpegAddEffectToVideo.startConvert(cmdArray);


                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                } else {
                    currentSelectFileName = fileDullnessEffect.getAbsolutePath();
                    if (simpleExoPlayer != null) {
                        MediaSource mediaSource = new ExtractorMediaSource
                                .Factory(cacheDataSourceFactory)
                                .setExtractorsFactory(extractorsFactory)
                                .createMediaSource(Uri.parse(currentSelectFileName));
                        simpleExoPlayer.prepare(mediaSource);
                        simpleExoPlayer.setPlayWhenReady(true);
                    }
                }
            }//Brightness
            else if (videoEffect.getEffectName().equals(Const.VIDEO_EFFECT_LIST[7])) {
                if (fileBrightestEffect == null) {
                    try {
                        if (simpleExoPlayer.getPlayWhenReady()) {
                            simpleExoPlayer.setPlayWhenReady(false);
                        }
                        fileBrightestEffect = createEffectVideoFileName();
                        currentSelectFileName = fileBrightestEffect.getAbsolutePath();

                        // No unsharp step here. eq raises brightness by 0.2 and sets saturation to
                        // 1.2.
                        String cmd = "-y~" +
                                "-i~" + videoUri.getPath() + "~" +
                                "-filter_complex~" +
                                "eq=brightness=0.2:saturation=1.2~" +
                                "-c:a~copy~" +
                                "-b:v~1028k~" +
                                "-r~30~" +
                                "-vcodec~" +
                                "libx264~" +
                                "-crf~30~" +
                                fileBrightestEffect.getAbsolutePath();
                        String[] cmdArray = cmd.split("~");
                        ivAddingEffect.startAnimation(rotate);
                        Log.v(context.getPackageName(), "effect command String = " + cmd);
                        Log.v(context.getPackageName(), "effect command = " + Arrays.toString(cmdArray));
                        Animation anim1 = AnimationUtils.loadAnimation(context,
                                R.anim.processing_video_shutter_comming_anim);
                        lineAddingEffect.startAnimation(anim1);
                        lineAddingEffect.setVisibility(View.VISIBLE);

                        Animation anim2 = AnimationUtils.loadAnimation(context,
                                R.anim.processing_video_shutter_going_anim);
                        conEffectRv.startAnimation(anim2);
                        conEffectRv.setVisibility(View.INVISIBLE);

                        tvNextVideoPlay.setVisibility(View.INVISIBLE);

                        fFmpegAddEffectToVideo.startConvert(cmdArray);


                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                } else {
                    currentSelectFileName = fileBrightestEffect.getAbsolutePath();
                    if (simpleExoPlayer != null) {
                        MediaSource mediaSource = new ExtractorMediaSource
                                .Factory(cacheDataSourceFactory)
                                .setExtractorsFactory(extractorsFactory)
                                .createMediaSource(Uri.parse(currentSelectFileName));
                        simpleExoPlayer.prepare(mediaSource);
                        simpleExoPlayer.setPlayWhenReady(true);
                    }
                }
            }//Blur and Contrast
            else if (videoEffect.getEffectName().equals(Const.VIDEO_EFFECT_LIST[8])) {
                if (fileBlurAndContrastEffect == null) {
                    try {
                        if (simpleExoPlayer.getPlayWhenReady()) {
                            simpleExoPlayer.setPlayWhenReady(false);
                        }
                        fileBlurAndContrastEffect = createEffectVideoFileName();
                        currentSelectFileName = fileBlurAndContrastEffect.getAbsolutePath();

                        // A negative luma amount (la=-1.5) makes unsharp blur the picture instead
                        // of sharpening it, and there is no eq step.
                        String cmd = "-y~" +
                                "-i~" + videoUri.getPath() + "~" +
                                "-filter_complex~" +
                                "unsharp=lx=7:ly=7:la=-1.5~" +
                                "-c:a~copy~" +
                                "-b:v~1028k~" +
                                "-r~30~" +
                                "-vcodec~" +
                                "libx264~" +
                                "-crf~30~" +
                                fileBlurAndContrastEffect.getAbsolutePath();
                        String[] cmdArray = cmd.split("~");
                        Log.v(context.getPackageName(), "effect command String = " + cmd);
                        Log.v(context.getPackageName(), "effect command = " + Arrays.toString(cmdArray));
                        Animation anim1 = AnimationUtils.loadAnimation(context,
                                R.anim.processing_video_shutter_comming_anim);
                        lineAddingEffect.startAnimation(anim1);
                        lineAddingEffect.setVisibility(View.VISIBLE);
                        ivAddingEffect.startAnimation(rotate);

                        Animation anim2 = AnimationUtils.loadAnimation(context,
                                R.anim.processing_video_shutter_going_anim);
                        conEffectRv.startAnimation(anim2);
                        conEffectRv.setVisibility(View.INVISIBLE);

                        tvNextVideoPlay.setVisibility(View.INVISIBLE);

                        fFmpegAddEffectToVideo.startConvert(cmdArray);


                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                } else {
                    currentSelectFileName = fileBlurAndContrastEffect.getAbsolutePath();
                    if (simpleExoPlayer != null) {
                        MediaSource mediaSource = new ExtractorMediaSource
                                .Factory(cacheDataSourceFactory)
                                .setExtractorsFactory(extractorsFactory)
                                .createMediaSource(Uri.parse(currentSelectFileName));
                        simpleExoPlayer.prepare(mediaSource);
                        simpleExoPlayer.setPlayWhenReady(true);
                    }
                }
            }//Sharp and Clear
            else if (videoEffect.getEffectName().equals(Const.VIDEO_EFFECT_LIST[9])) {
                if (fileSharpClearEffect == null) {
                    try {
                        if (simpleExoPlayer.getPlayWhenReady()) {
                            simpleExoPlayer.setPlayWhenReady(false);
                        }
                        fileSharpClearEffect = createEffectVideoFileName();
                        currentSelectFileName = fileSharpClearEffect.getAbsolutePath();

                        // Only the 7x7 unsharp filter, at its default amount.
                        String cmd = "-y~" +
                                "-i~" + videoUri.getPath() + "~" +
                                "-filter_complex~" +
                                "unsharp=lx=7:ly=7~" +
                                "-c:a~copy~" +
                                "-b:v~1028k~" +
                                "-r~30~" +
                                "-vcodec~" +
                                "libx264~" +
                                "-crf~30~" +
                                fileSharpClearEffect.getAbsolutePath();
                        String[] cmdArray = cmd.split("~");
                        Log.v(context.getPackageName(), "effect command String = " + cmd);
                        Log.v(context.getPackageName(), "effect command = " + Arrays.toString(cmdArray));
                        Animation anim1 = AnimationUtils.loadAnimation(context,
                                R.anim.processing_video_shutter_comming_anim);
                        lineAddingEffect.startAnimation(anim1);
                        lineAddingEffect.setVisibility(View.VISIBLE);
                        ivAddingEffect.startAnimation(rotate);

                        Animation anim2 = AnimationUtils.loadAnimation(context,
                                R.anim.processing_video_shutter_going_anim);
                        conEffectRv.startAnimation(anim2);
                        conEffectRv.setVisibility(View.INVISIBLE);

                        tvNextVideoPlay.setVisibility(View.INVISIBLE);

                        fFmpegAddEffectToVideo.startConvert(cmdArray);

                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                } else {
                    currentSelectFileName = fileSharpClearEffect.getAbsolutePath();
                    if (simpleExoPlayer != null) {
                        MediaSource mediaSource = new ExtractorMediaSource
                                .Factory(cacheDataSourceFactory)
                                .setExtractorsFactory(extractorsFactory)
                                .createMediaSource(Uri.parse(currentSelectFileName));
                        simpleExoPlayer.prepare(mediaSource);
                        simpleExoPlayer.setPlayWhenReady(true);
                    }
                }
            }//FadeInFadeOut
            else if (videoEffect.getEffectName().equals(Const.VIDEO_EFFECT_LIST[10])) {
                if (fileFadeInFadeOutEffect == null) {
                    try {
                        if (simpleExoPlayer.getPlayWhenReady()) {
                            simpleExoPlayer.setPlayWhenReady(false);
                        }
                        fileFadeInFadeOutEffect = createEffectVideoFileName();
                        // Fade in over the first second, and fade out over the last two whole
                        // seconds. With videoDurationInSec 15 the fade-out runs from 13 s to 15 s. A
                        // videoDurationInSec of 1 gives st=-1. This branch uses -vf instead of
                        // -filter_complex, which is enough for a single filter chain.
                        String cmd = "-y~" +
                                "-i~" + videoUri.getPath() + "~" +
                                "-vf~" +
                                "fade=t=in:st=0:d=1," +
                                "fade=t=out:st=" + (videoDurationInSec - 2) + ":d=2" + "~" +
                                "-c:a~copy~" +
                                "-b:v~1028k~" +
                                "-r~30~" +
                                "-vcodec~" +
                                "libx264~" +
                                "-crf~30~" +
                                fileFadeInFadeOutEffect.getAbsolutePath();
                        // Set after the command is built in this branch, but still before
                        // startConvert, which is all playEffectedVideo needs.
                        currentSelectFileName = fileFadeInFadeOutEffect.getAbsolutePath();
                        String[] cmdArray = cmd.split("~");
                        Log.v(context.getPackageName(), "effect command String = " + cmd);
                        Log.v(context.getPackageName(), "effect command = " + Arrays.toString(cmdArray));
                        Animation anim1 = AnimationUtils.loadAnimation(context,
                                R.anim.processing_video_shutter_comming_anim);
                        lineAddingEffect.startAnimation(anim1);
                        lineAddingEffect.setVisibility(View.VISIBLE);
                        ivAddingEffect.startAnimation(rotate);

                        Animation anim2 = AnimationUtils.loadAnimation(context,
                                R.anim.processing_video_shutter_going_anim);
                        conEffectRv.startAnimation(anim2);
                        conEffectRv.setVisibility(View.INVISIBLE);

                        tvNextVideoPlay.setVisibility(View.INVISIBLE);

                        fFmpegAddEffectToVideo.startConvert(cmdArray);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                } else {
                    currentSelectFileName = fileFadeInFadeOutEffect.getAbsolutePath();
                    if (simpleExoPlayer != null) {
                        MediaSource mediaSource = new ExtractorMediaSource
                                .Factory(cacheDataSourceFactory)
                                .setExtractorsFactory(extractorsFactory)
                                .createMediaSource(Uri.parse(currentSelectFileName));
                        simpleExoPlayer.prepare(mediaSource);
                        simpleExoPlayer.setPlayWhenReady(true);
                    }
                }
            }
        }


    }

    /**
     * Runs when FFmpeg finishes and is reused by notifyEffectFailed. It plays whatever
     * currentSelectFileName holds from the start, shows the post button, and, if the busy panel is
     * up, slides it out, brings the effect list back and stops the spinner.
     */
    @Override
    public void playEffectedVideo() {
        if (simpleExoPlayer != null) {
            MediaSource mediaSource = new ExtractorMediaSource
                    .Factory(cacheDataSourceFactory)
                    .setExtractorsFactory(extractorsFactory)
                    .createMediaSource(Uri.parse(currentSelectFileName));
            simpleExoPlayer.prepare(mediaSource);
            simpleExoPlayer.setPlayWhenReady(true);
        }
        tvNextVideoPlay.setVisibility(View.VISIBLE);

        // In this class the panel is shown only after rotate has been created, so rotate is
        // non-null inside this block.
        if (lineAddingEffect.getVisibility() == View.VISIBLE) {
            Animation anim2 = AnimationUtils.loadAnimation(context,
                    R.anim.processing_video_shutter_going_anim);
            lineAddingEffect.startAnimation(anim2);
            lineAddingEffect.setVisibility(View.INVISIBLE);

            Animation anim1 = AnimationUtils.loadAnimation(context,
                    R.anim.processing_video_shutter_comming_anim);
            conEffectRv.startAnimation(anim1);
            conEffectRv.setVisibility(View.VISIBLE);
            rotate.cancel();
        }

    }

    /**
     * Callback from FFmpegAddEffectToVideo when an effect run fails: every effect is rendered anew
     * when chosen again, and the recorded video plays with the UI restored.
     */
    @Override
    public void notifyEffectFailed() {
        // The callback carries no effect, so all ten stored files are cleared, not only the failed
        // one.
        fileBlurAndContrastEffect = fileSharpClearEffect = fileFadeInFadeOutEffect = fileSharpEffect = fileBlackAndWhiteEffect = null;
        fileColourfullEffect = fileBluishEffect = fileRadishEffect = fileBrightestEffect = fileDullnessEffect = null;
        // videoUri is non-null here, because a conversion starts only when it is set.
        currentSelectFileName = videoUri.getPath();
        playEffectedVideo();
    }

    //big thumbnail is done, now create the short thumbnail
    @Override
    public void notifyBigThumbnailComplete() {

        Log.v(context.getPackageName(), "bigThmbnail is complete");
        try {
            File shortThumbnailFile = createVideoFileThumbnailName();
            videoFileShortThumbnailName = shortThumbnailFile.getAbsolutePath();
            // Same command as the big thumbnail but with -q:v 50. On FFmpeg's JPEG scale a higher
            // value means stronger compression, so this file is smaller than the one made at 10.
            String cmd = "-y~-ss~00:00~-i~" + currentSelectFileName + "~-vframes~" + 1 + "~-q:v~" + 50 + "~" + shortThumbnailFile.getAbsolutePath();
            getShortThumbnail(cmd.split("~"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Last step of the post chain. It stops playback and opens VideoPostActivity with the final
     * video path, both thumbnail paths, the song id and the user id.
     */
    @Override
    public void notifyfinalShortThumbnailComplete() {
        // No post screen for a preview that was closed while its thumbnails were made.
        if (getActivity() == null) {
            return;
        }
        // Only a playing player is paused and stopped. One that is already paused is left as it
        // is.
        if(simpleExoPlayer.getPlayWhenReady()){
            simpleExoPlayer.setPlayWhenReady(false);
            simpleExoPlayer.stop();
        }
        if (songId == null) {
            songId = "1";
        }
        Log.v(context.getPackageName(), "shortThumbnail is complete");
        Intent intent = new Intent(context, VideoPostActivity.class);
        // These extra names are what VideoPostActivity must read. Renaming one here alone breaks
        // the handoff.
        intent.putExtra("final video path for posting", currentSelectFileName);
        intent.putExtra("final video short thumbnail path for posting", videoFileShortThumbnailName);
        intent.putExtra("final video big thumbnail path for posting", videoFileBigThumbnailName);
        intent.putExtra("final video audio id", songId);
        intent.putExtra("user_id",mUserId);
        startActivity(intent);
    }

    /**
     * Builds the allocator, player and media source off the UI thread, on the shared cache.
     * Handing the player to the field, binding to the views, prepare and play are posted to the UI
     * thread through runOnUiThread. The host activity must be a MainActivity for the cast.
     */
    class VideoPlayInBackground extends Thread {
        /**
         * Both branches build the same player stack. The first also stores its factories in the
         * fields, so later effect files can be prepared with them; the second keeps them local.
         */
        @Override
        public void run() {

            if (videoUri != null) {

                // Each player thread goes back to the recorded video, whatever effect was shown
                // before.
                currentSelectFileName = videoUri.getPath();
                // Allocator that trims on reset (true) and hands out 1000-byte segments.
                DefaultAllocator defaultAllocator = new DefaultAllocator(true, 1000);
                // Disk cache in the app cache directory under "media_1", capped at 100_000_000
                // bytes (100 MB). Least recently used content is evicted first. The one cache on
                // that folder is shared with SelectSongFragment.
                SimpleCache simpleCache = SelectSongFragment.getMediaCache(context);
                // Buffers at least 25000 ms and at most 30000 ms, and needs 500 ms to start and
                // 500 ms to resume after a stall. It then takes a target of 500 bytes, and true
                // lets the time limits win over that size limit.
                DefaultLoadControl loadControl = new DefaultLoadControl(
                        defaultAllocator,
                        25000, 30000, 500, 500, 500, true);
                DefaultBandwidthMeter defaultBandwidthMeter = new DefaultBandwidthMeter();
                // Track choice is adaptive and driven by the bandwidth meter.
                DefaultTrackSelector trackSelector = new DefaultTrackSelector(
                        new AdaptiveTrackSelection.Factory(defaultBandwidthMeter));

                // This plain thread has no Looper, so the player binds to the main Looper. From
                // here on it is used only from the UI thread.
                SimpleExoPlayer player = ExoPlayerFactory.newSimpleInstance(
                        new DefaultRenderersFactory(context),
                        trackSelector, loadControl);
                // The second argument is the user-agent string, which is sent only for network
                // sources.
                DefaultDataSourceFactory defaultDataSourceFactory = new DefaultDataSourceFactory(
                        context, "he i am exoplayer"
                );
                // Every read goes through the shared disk cache. Effect files later prepared with
                // this field use the same cache.
                cacheDataSourceFactory = new CacheDataSourceFactory(
                        simpleCache,
                        defaultDataSourceFactory);
                extractorsFactory = new DefaultExtractorsFactory();

                // Uri.parse on a bare path gives a URI without a scheme, which the data source
                // reads as a local file.
                MediaSource mediaSource = new ExtractorMediaSource.Factory(cacheDataSourceFactory)
                        .setExtractorsFactory(extractorsFactory).createMediaSource(Uri.parse(currentSelectFileName));

                ((MainActivity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The player takes over here, after the factories are set. The one
                        // before it (a replay tap builds another) is released.
                        if (simpleExoPlayer != null)
                            simpleExoPlayer.release();
                        simpleExoPlayer = player;
                        playerView.setPlayer(simpleExoPlayer);
                        // Keeps the screen on while playerView is shown.
                        playerView.setKeepScreenOn(true);
                        // REPEAT_MODE_ONE loops the clip without end.
                        simpleExoPlayer.setRepeatMode(Player.REPEAT_MODE_ONE);
                        simpleExoPlayer.prepare(mediaSource);
                        simpleExoPlayer.setPlayWhenReady(true);

                        // The separate controller view drives the same player.
                        playerControlView.setPlayer(simpleExoPlayer);

                        playerControlView.setPlayer(simpleExoPlayer);

                    }
                });

            } else {
                // Runs only without a recorded video. currentSelectFileName and the two factory
                // fields keep whatever they held before.
                Uri uri = Uri.parse(videoSourceFile);
                DefaultAllocator defaultAllocator = new DefaultAllocator(true, 1000);
                SimpleCache simpleCache = SelectSongFragment.getMediaCache(context);
                DefaultLoadControl loadControl = new DefaultLoadControl(
                        defaultAllocator,
                        25000, 30000, 500, 500, 500, true);
                DefaultBandwidthMeter defaultBandwidthMeter = new DefaultBandwidthMeter();
                DefaultTrackSelector trackSelector = new DefaultTrackSelector(
                        new AdaptiveTrackSelection.Factory(defaultBandwidthMeter));

                SimpleExoPlayer player = ExoPlayerFactory.newSimpleInstance(
                        new DefaultRenderersFactory(context),
                        trackSelector, loadControl);
                DefaultDataSourceFactory defaultDataSourceFactory = new DefaultDataSourceFactory(
                        context, "he i am exoplayer"
                );
                // Local factories: unlike the other branch, this one leaves cacheDataSourceFactory
                // and extractorsFactory untouched.
                CacheDataSourceFactory sourceCacheDataSourceFactory = new CacheDataSourceFactory(
                        simpleCache,
                        defaultDataSourceFactory);
                DefaultExtractorsFactory defaultExtractorsFactory = new DefaultExtractorsFactory();

                MediaSource mediaSource = new ExtractorMediaSource.Factory(sourceCacheDataSourceFactory)
                        .setExtractorsFactory(defaultExtractorsFactory).createMediaSource(uri);

                ((MainActivity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (simpleExoPlayer != null)
                            simpleExoPlayer.release();
                        simpleExoPlayer = player;
                        playerView.setPlayer(simpleExoPlayer);
                        playerView.setKeepScreenOn(true);
                        simpleExoPlayer.setRepeatMode(Player.REPEAT_MODE_ONE);
                        simpleExoPlayer.prepare(mediaSource);
                        simpleExoPlayer.setPlayWhenReady(true);

                        playerControlView.setPlayer(simpleExoPlayer);


                    }
                });

            }
        }
    }

    /**
     * Creates an empty, uniquely named "EFFECT_123_<number>.mp4" in mVideoFolder. It throws
     * IOException when the folder is missing or can't be written.
     */
    private File createEffectVideoFileName() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmSS").format(new Date());
        String videoFileName = "EFFECT_123_";
        File videoFile = File.createTempFile(videoFileName, ".mp4", mVideoFolder);
        return videoFile;
    }

    /**
     * Same as createEffectVideoFileName, but an "IMG_123_<number>.jpg" used for both thumbnails.
     */
    private File createVideoFileThumbnailName() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmSS").format(new Date());
        String imageFileName = "IMG_123_";
        File imageFile = File.createTempFile(imageFileName, ".jpg", mVideoFolder);
        return imageFile;
    }

    /**
     * From API 29 (Q) the folder goes under the app's own Movies directory on external storage.
     * Below that it goes at the root of shared external storage. The leading dot makes the last
     * folder a hidden one. mkdirs creates both levels, and its result is not checked, so a failure
     * shows up later as an IOException from createTempFile.
     */
    private void createVideoFolder() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            File movieFile = context.getExternalFilesDir(Environment.DIRECTORY_MOVIES);
            mVideoFolder = new File(movieFile, "Zaldevik/" + ".Zaldevik_record_video");
            if (!mVideoFolder.exists()) {
                mVideoFolder.mkdirs();
            }
        } else {
            File movieFile = Environment.getExternalStorageDirectory();
            mVideoFolder = new File(movieFile, "Zaldevik/" + ".Zaldevik_record_video");
            if (!mVideoFolder.exists()) {
                mVideoFolder.mkdirs();
            }
        }

    }

    /**
     * Only pauses. The player and its position are kept for onResume.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (simpleExoPlayer != null && simpleExoPlayer.getPlayWhenReady()) {
            simpleExoPlayer.setPlayWhenReady(false);
        }
    }

    /**
     * Releases the player, but the field keeps the released instance.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (simpleExoPlayer != null) {
            if (simpleExoPlayer.getPlayWhenReady()) {
                simpleExoPlayer.setPlayWhenReady(false);
            }
            simpleExoPlayer.release();
        }

    }

    /**
     * Prepares currentSelectFileName again and plays it from the start. On the first resume after
     * onCreateView the player has normally not been posted yet, so nothing happens here and the
     * thread's own prepare starts playback.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (simpleExoPlayer != null) {
            MediaSource mediaSource = new ExtractorMediaSource
                    .Factory(cacheDataSourceFactory)
                    .setExtractorsFactory(extractorsFactory)
                    .createMediaSource(Uri.parse(currentSelectFileName));
            simpleExoPlayer.prepare(mediaSource);
            simpleExoPlayer.setPlayWhenReady(true);
        }

    }

    /**
     * Requires fFmpegAddEffectToVideo to exist already, which onClick ensures before calling it.
     */
    public void getBigThumbnail(String[] cmd) {
        fFmpegAddEffectToVideo.createBigThumbnail(cmd);

    }

    /**
     * Called only from notifyBigThumbnailComplete, after the big thumbnail, when the FFmpeg helper
     * already exists.
     */
    private void getShortThumbnail(String[] cmd) {
        fFmpegAddEffectToVideo.createShortThumbnail(cmd);

    }
}
