/*
 * Shows one user's videos as a vertical list that snaps to one item per page and opens at the
 * index passed in the intent. It also handles the like, comment, download, share and
 * audio-extraction requests that the list reports back through the implemented callbacks. Likes
 * and counters go to the server through Retrofit, and the results are pushed into the list through
 * interfaceHandleVideoActivityDSCL. DownloadTask writes the raw file to normalVideoFile; on
 * versions below Android Q, small short clips then go through DownloadWatermark and ffmpeg before
 * notifyDownloadSuccessfully or notifyDownloadFailed finishes the job. DownloadCuttedVideoTask
 * downloads a video and has ffmpeg extract its audio for MainActivity. The fields downloadTask,
 * downloadCutVideoTask and alertDialog act as in-progress markers, and videoDownloadType must be
 * set before a download starts because the task reads it later.
 */
package com.zaldevik.appzakas;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Size;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.zaldevik.appzakas.customRecyclerAllVideoOneUser.RvAllVideoOneAdapter;
import com.zaldevik.appzakas.customRecyclerAllVideoOneUser.RvAllVideoOneRecycler;
import com.zaldevik.appzakas.ffmpeg.FFmpegCutAudioFromDashBoardRvVideo;
import com.zaldevik.appzakas.ffmpeg.FFmpegDownloadVideo;
import com.zaldevik.appzakas.fragments.FragmentComment;
import com.zaldevik.appzakas.interfaces.InterfaceHandleVideoActivityDSCL;
import com.zaldevik.appzakas.retrofitFunctanalities.ApiClient;
import com.zaldevik.appzakas.retrofitFunctanalities.ApiInterface;
import com.zaldevik.appzakas.retrofitFunctanalities.callBackClasses.CallBackVideoGet;
import com.zaldevik.appzakas.retrofitFunctanalities.callBackClasses.CallLikesAndComment;
import com.zaldevik.appzakas.retrofitFunctanalities.callBackClasses.CallShareOrDownload;
import com.zaldevik.appzakas.retrofitFunctanalities.callBackClasses.CallVideoGetUpload;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The overridden callbacks below are how the recycler, the ffmpeg watermark step and the ffmpeg
 * audio cut reach this screen. They all read and write the same activity fields, so a change to
 * one callback can affect the others.
 */
public class OneUserVideoPlayerActivity extends AppCompatActivity implements View.OnClickListener
        , RvAllVideoOneRecycler.InterfaceSendSimpleExoPlayer, FFmpegDownloadVideo.InterfaceDownloadOnVideo
        , FFmpegCutAudioFromDashBoardRvVideo.InterfaceCutAudioFromVideo {

    /**
     * Set to the recycler view at the end of onCreate. Like, share and download counts confirmed
     * by the server are pushed into the visible item through it.
     */
    InterfaceHandleVideoActivityDSCL interfaceHandleVideoActivityDSCL;
    FFmpegDownloadVideo fFmpegDownloadVideo;
    FFmpegCutAudioFromDashBoardRvVideo fFmpegCutAudioFromDashBoardRvVideo;
    RvAllVideoOneAdapter rvDashVideoAdapter;
    RvAllVideoOneRecycler rvdashVideo;
    PagerSnapHelper pagerSnapHelper;
    LinearLayoutManager manager;
    ImageView ivPlayVideo;
    CallVideoGetUpload mCurrentVideoObj;
    LinearLayout lineDownloadLocationBox,  lineLoadingVideo;
    FrameLayout frameComments;
    SimpleExoPlayer mSimpleExoPlayer;
    View viewBlackTransparent;
    TextView tvDownloadLocationPath;
    ImageView ivLoadingVideoIcon, ivWaiting;

    /**
     * Sent with the video-list request. It starts true and becomes false once the server returns a
     * list with a true status, so later requests send false.
     */
    boolean videoSelectType = true;
    /**
     * Worker thread for the list fetch. Every response and failure path clears it, so the next
     * loadDataIntoBackgroundThread call builds a new thread.
     */
    LoadVideoData mLoadVideoData;
    List<CallVideoGetUpload> callVideoList;
    Size mScreenSize;
    ApiInterface apiInterface;
    String mUserId;
    /**
     * Adapter index to open on, read from the intent; it defaults to 0, the first video.
     */
    int videoPlayPosition;
    /**
     * Non-null only while the download or share dialog is showing. notifyDownloadSuccessfully and
     * notifyDownloadFailed do nothing when it is null, so a result that arrives after the user
     * cancelled is ignored.
     */
    AlertDialog alertDialog;
    Context context;
    File videoDownloadFloderName, mAudioFolder;
    /**
     * Keeps downloads to one at a time: newDownload starts a task only when this is null. It is
     * cleared on a download error, on cancel, or once the server has answered the counter update.
     */
    DownloadTask downloadTask;
    DownloadCuttedVideoTask downloadCutVideoTask;
    /**
     * normalVideoFile holds the raw download and is written by both download tasks.
     * waterMarkedVideoFile is the ffmpeg output and, when set, is the file offered for sharing.
     */
    File normalVideoFile, waterMarkedVideoFile;
    File audioFile;
    File cutVideoFile;
    /**
     * Either "Download" or "Share". callDownloadVideoData or callShareVideoData sets it before the
     * task starts, and both the dialog title and the post-download branch depend on it.
     */
    String videoDownloadType;
    Animation framGoingAnimation, frameCommingAnimation;
    RotateAnimation rotate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_one_user_video_playe);
        // Keeps the display awake for as long as this activity's window is shown, so playback is
        // not interrupted by the screen timeout.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        context = OneUserVideoPlayerActivity.this;
        Bundle bundle = getIntent().getExtras();
        // The list arrives ready-made from the caller, together with the user id and the start
        // index, so onCreate makes no network request for it.
        callVideoList = bundle.getParcelableArrayList("oneUserAllVideoSend");
        mUserId = getIntent().getStringExtra("user_id");
        videoPlayPosition = getIntent().getIntExtra("oneUserAllVideoSendPlayPosi", 0);

        viewBlackTransparent = findViewById(R.id.view_black_transparent);
        lineDownloadLocationBox = findViewById(R.id.line_download_location_box);
        frameComments = findViewById(R.id.frame_comment);
        tvDownloadLocationPath = findViewById(R.id.tv_download_location_paths);
        lineLoadingVideo = findViewById(R.id.line_song_loading);
        ivLoadingVideoIcon = findViewById(R.id.iv_waiting);
        // A full turn about the view's centre, one second per turn, repeated until cancelled. It
        // spins the loading icon while an audio cut runs, and sendCuttedAudio, cutAudioFailed and
        // the cut task's error path stop it.
        rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(1000);
        rotate.setRepeatCount(Animation.INFINITE);
        // The comment panel is sized once from the display height, truncated to an int: a 2100 px
        // tall screen gives 2100 / 1.4 = 1500 px.
        if (mScreenSize == null) {
            mScreenSize = getDisplaySize();
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) frameComments.getLayoutParams();
            layoutParams.height = (int) (mScreenSize.getHeight() / 1.4);
            frameComments.setLayoutParams(layoutParams);
        }

        // The Retrofit service is built once and shared by the like request, the list fetch and
        // the counter updates.
        if (apiInterface == null) {
            apiInterface = ApiClient.getApiClient().create(ApiInterface.class);
        }

        rvdashVideo = findViewById(R.id.rv_all_video_one);
        ivPlayVideo = findViewById(R.id.iv_play_video);
        ivPlayVideo.setOnClickListener(this);
        // Sets up a vertical LinearLayoutManager, gives the media list to the recycler, and builds
        // an adapter with the Glide loader. A PagerSnapHelper makes each fling settle on exactly
        // one video.
        if (rvDashVideoAdapter == null) {
            manager = new LinearLayoutManager(context);
            rvdashVideo.setLayoutManager(manager);
            rvdashVideo.setMediaObjects(callVideoList);
            RvAllVideoOneAdapter adapter = new RvAllVideoOneAdapter(callVideoList, initGlide());
            rvdashVideo.setAdapter(adapter);
            // Scrolling before the first layout means that first layout already shows the chosen
            // video, so the screen never briefly shows item 0.
            manager.scrollToPosition(videoPlayPosition);
            pagerSnapHelper = new PagerSnapHelper();
            pagerSnapHelper.attachToRecyclerView(rvdashVideo);
            // Playback cannot start before the list has laid out its children. The first global
            // layout therefore calls playVideo(false), and the listener then removes itself so
            // later layouts do not restart playback.
            rvdashVideo.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    rvdashVideo.playVideo(false);
                    rvdashVideo.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        }

        // The recycler also implements the activity-to-list interface, so the server callbacks
        // below update the visible item through it.
        interfaceHandleVideoActivityDSCL = rvdashVideo;
    }

    /**
     * Creates and starts LoadVideoData only when no thread is held. The fetch callbacks clear
     * mLoadVideoData, which allows a fresh thread next time.
     */
    private void loadDataIntoBackgroundThread() {
        if (mLoadVideoData == null) {
            mLoadVideoData = new LoadVideoData();
            mLoadVideoData.setName("Load video thread");
            mLoadVideoData.start();
        }
        // This condition is true whether or not the thread is alive, so run() also executes on the
        // calling thread. The callVideoList null check inside run() decides whether that call
        // sends a request.
        if (!mLoadVideoData.isAlive() || mLoadVideoData.isAlive()) {
            mLoadVideoData.run();
        }
    }

    @Override
    public void onClick(View v) {
        // A tap resumes playback only when the player exists and is paused; a tap during playback
        // does nothing. The button fades out and becomes INVISIBLE, which keeps its space in the
        // layout.
        if (v.getId() == R.id.iv_play_video) {
            if (mSimpleExoPlayer != null) {
                if (!mSimpleExoPlayer.getPlayWhenReady()) {
                    mSimpleExoPlayer.setPlayWhenReady(true);
                    Animation animation = AnimationUtils.loadAnimation(context, R.anim.take_risk_hide_anim);
                    ivPlayVideo.setAnimation(animation);
                    ivPlayVideo.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    @Override
    public void getSimpleExoPlayer(SimpleExoPlayer mSimpleExoPlayer) {
        this.mSimpleExoPlayer = mSimpleExoPlayer;
    }

    @Override
    public void ShowCommentFragment() {
        // Slides the panel in and puts a new FragmentComment for the current video and user into
        // it on every call. The back key hides the panel again.
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.comment_frame_comming_anim);
        frameComments.startAnimation(animation);
        frameComments.setVisibility(View.VISIBLE);
        getSupportFragmentManager().beginTransaction().replace(R.id.frame_comment, new FragmentComment(mCurrentVideoObj, mUserId)).commit();
    }

    @Override
    public void onLikeClick(CallVideoGetUpload rvDashVideoData) {
        // The like is sent for mCurrentVideoObj, the item last reported by
        // sendVideoCurrentDataObject.
        likeIncrementOnserver(mCurrentVideoObj);
    }

    @Override
    public void sendVideoCurrentDataObject(CallVideoGetUpload rvDashVideoData) {
        mCurrentVideoObj = rvDashVideoData;
    }

    /**
     * Posts a like by the current user for the given video. With a true status the list raises the
     * shown count; with a false status the server message is shown and the list is told the video
     * was already liked.
     */
    private void likeIncrementOnserver(CallVideoGetUpload rvDashVideoData) {
        Call<CallLikesAndComment> like = apiInterface.likeVideo(mUserId, rvDashVideoData.getVideo_id());
        like.enqueue(new Callback<CallLikesAndComment>() {
            @Override
            public void onResponse(Call<CallLikesAndComment> call, Response<CallLikesAndComment> response) {
                if (response.isSuccessful()) {
                    CallLikesAndComment callBackLike = response.body();
                    if (callBackLike.isStatus()) {
                        Toast.makeText(context, "" + callBackLike.getMessage(), Toast.LENGTH_SHORT).show();
                        // The count passed is the one held before this like; the list performs the
                        // increment itself.
                        interfaceHandleVideoActivityDSCL.incrementLike(rvDashVideoData.getLike());
                    } else {
                        Toast.makeText(context, "" + callBackLike.getMessage(), Toast.LENGTH_SHORT).show();
                        interfaceHandleVideoActivityDSCL.AlreadyLike();
                    }
                } else {
                    // On a non-2xx response the error body is parsed with the same shape as a
                    // success body. Its status flag still decides between counting the like and
                    // reporting it as already liked. A body that is not JSON, or is empty, is a
                    // failed call.
                    CallLikesAndComment callBackLike = ApiClient.parseErrorBody(response, CallLikesAndComment.class);
                    if (callBackLike == null) {
                        onFailure(call, new IOException("HTTP " + response.code()));
                        return;
                    }
                    if (callBackLike.isStatus()) {
                        interfaceHandleVideoActivityDSCL.incrementLike(rvDashVideoData.getLike());
                        Toast.makeText(context, "" + callBackLike.getMessage(), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, "" + callBackLike.getMessage(), Toast.LENGTH_SHORT).show();
                        interfaceHandleVideoActivityDSCL.AlreadyLike();
                    }
                }
            }

            @Override
            public void onFailure(Call<CallLikesAndComment> call, Throwable t) {
                // Only a toast is shown; the list is not changed and the like can be tried again.
                Toast.makeText(context, "Something went wrong", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void callShowPlayButton() {
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.take_risk_show_anim);
        ivPlayVideo.setAnimation(animation);
        ivPlayVideo.setVisibility(View.VISIBLE);
    }

    @Override
    public void callHidePlayButton() {
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.take_risk_hide_anim);
        ivPlayVideo.setAnimation(animation);
        ivPlayVideo.setVisibility(View.INVISIBLE);
    }

    @Override
    public void callDownloadVideoData(String video) {
        // videoDownloadType is set first because DownloadTask reads it in onPreExecute and
        // onPostExecute. The folder must exist before createVideoFileName puts the file in it, and
        // the third argument is the current download count for the server update.
        videoDownloadType = "Download";
        createVideoFolder();
        newDownload(video, mCurrentVideoObj.getVideo_id(), mCurrentVideoObj.getDownload());
    }

    @Override
    public void callShareVideoData(String video) {
        // Same flow as a download, except the finished file is offered through a share intent and
        // the share counter is updated instead.
        videoDownloadType = "Share";
        createVideoFolder();
        newDownload(video, mCurrentVideoObj.getVideo_id(), mCurrentVideoObj.getShare());
    }
    @Override
    public void cutAudioFromVideo(String videoPath) {
        // The audio folder must exist before DownloadCuttedVideoTask creates both its .mp4 and its
        // .mp3 there.
        createAudioFolder();
        newCutVideoDownload(videoPath);
    }

    @Override
    public void hidePlayPauseBtn() {
        // Hides without animation, and only when the button is currently visible, so it does not
        // replay an animation on an already hidden button.
        if(ivPlayVideo.getVisibility() == View.VISIBLE) {
            ivPlayVideo.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Creates an empty .mp3 in mAudioFolder, named from the "AUD_123_" prefix plus a unique part
     * from createTempFile. createAudioFolder must have run first, because a null folder makes
     * createTempFile use the system temp directory.
     */
    private File createAudioFileName() throws IOException {
        String time = new SimpleDateFormat("yyyyMMdd_HHmmSS").format(new Date());
        String audioFileName = "AUD_123_";
        File storageDir = mAudioFolder;
        File audioFile = File.createTempFile(audioFileName, ".mp3", storageDir);
        return audioFile;
    }

    private void createAudioFolder() {
        // From Android Q the app-specific Movies directory is used, which needs no storage
        // permission. Older versions write under the shared external storage root; mkdirs creates
        // the whole nested path in one call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            File moviesDir = getExternalFilesDir(Environment.DIRECTORY_MOVIES);
            mAudioFolder = new File(moviesDir, "Zaldevik/Zaldevik_download_song");
            if (!mAudioFolder.exists()) {
                mAudioFolder.mkdirs();
            }
        } else {
            File sdCard = Environment.getExternalStorageDirectory();
            mAudioFolder = new File(sdCard, "Zaldevik/Zaldevik_download_song");
            if (!mAudioFolder.exists()) {
                mAudioFolder.mkdirs();
            }
        }
    }

    private void createVideoFolder() {
        // Same version split as createAudioFolder, but the downloaded videos go to their own
        // subfolder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            File moviesDir = context.getExternalFilesDir(Environment.DIRECTORY_MOVIES);
            videoDownloadFloderName = new File(moviesDir, "Zaldevik/Zaldevik_Downloaded_video");
            if (!videoDownloadFloderName.exists()) {
                videoDownloadFloderName.mkdirs();
            }
        } else {
            File sdCard = Environment.getExternalStorageDirectory();
            videoDownloadFloderName = new File(sdCard, "Zaldevik/Zaldevik_Downloaded_video");
            if (!videoDownloadFloderName.exists()) {
                videoDownloadFloderName.mkdirs();
            }
        }
        // Creates the hidden subfolder where DownloadWatermark caches the watermark PNG. mkdir
        // just returns false when the folder already exists.
        new File(videoDownloadFloderName, ".Zaldevik_Watermark").mkdir();
    }

    @Override
    public void notifyDownloadSuccessfully() {
        if (alertDialog != null) {
            alertDialog.dismiss();
            alertDialog = null;
            if (normalVideoFile.exists()) {
                normalVideoFile.delete();
            }
            if (mSimpleExoPlayer.getPlayWhenReady() == false) {
                mSimpleExoPlayer.setPlayWhenReady(true);
            }

            if (videoDownloadType.equals("Download")) {
                Toast.makeText(context, "download Successfully", Toast.LENGTH_SHORT).show();
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    showLineDownloadPath();
                }
            } else if (videoDownloadType.equals("Share")) {
                Toast.makeText(context, "Ready for Sharing", Toast.LENGTH_SHORT).show();
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("video/*");
                sharingIntent.setPackage("com.whatsapp");
                // The share is limited to one target package. The stream is a content URI from
                // the app's FileProvider, which the read-URI grant opens to the target.
                sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Hey this is the video subject");
                // An app link stored under app_url_value, when present, becomes the share text
                // next to the video.
                SharedPreferences shardPre = context.getSharedPreferences("app_url_path_file", Context.MODE_PRIVATE);
                String appUrlValue = shardPre.getString("app_url_value", null);
                if (appUrlValue != null) {
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, appUrlValue);
                }
                // Falls back to the raw file when no watermarked copy was made for this download.
                if(waterMarkedVideoFile != null) {
                    sharingIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, Const.FILE_PROVIDER_AUTHORITY, waterMarkedVideoFile));
                } else {
                    sharingIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, Const.FILE_PROVIDER_AUTHORITY, normalVideoFile));
                }
                startActivity(Intent.createChooser(sharingIntent, "Share Video"));
            }
        }
    }

    @Override
    public void notifyDownloadFailed() {
        // The downloaded original is kept; only the dialog goes and playback resumes.
        if (alertDialog != null) {
            alertDialog.dismiss();
            alertDialog = null;
            mSimpleExoPlayer.setPlayWhenReady(true);
        }
    }

    @Override
    public void sendCuttedAudio(String audioPath) {
        // Clears the cut guard and stops the spinner before opening MainActivity. The .mp3 path
        // travels in the "cutted Audio Path" extra.
        downloadCutVideoTask = null;
        lineLoadingVideo.setVisibility(View.INVISIBLE);
        rotate.cancel();
        Toast.makeText(context, "audio cut successfully", Toast.LENGTH_SHORT).show();
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("cutted Audio Path", audioPath);
        startActivity(intent);
    }

    @Override
    public void cutAudioFailed() {
        // Only resets the guard and the spinner; the downloaded .mp4 stays in the audio folder.
        downloadCutVideoTask = null;
        lineLoadingVideo.setVisibility(View.INVISIBLE);
        rotate.cancel();
    }

    private RequestManager initGlide() {
        // White placeholder and white error colour for every thumbnail that the adapter loads
        // through this RequestManager.
        RequestOptions options = new RequestOptions()
                .placeholder(R.color.colorWhite).error(R.color.colorWhite);
        return Glide.with(context).setDefaultRequestOptions(options);
    }

    public Size getDisplaySize() {
        // Returns width then height in pixels from the default display's metrics. onCreate uses
        // the height to size the comment panel.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int mHeight = displayMetrics.heightPixels;
        int mWidth = displayMetrics.widthPixels;
        return new Size(mWidth, mHeight);
    }

    @Override
    public void onDestroy() {
        // The recycler owns the player, so it is asked to release it before the activity is torn
        // down.
        if (rvdashVideo != null) {
            rvdashVideo.releasePlayer();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open comment panel with its slide-out animation; only a press with
        // the panel hidden leaves the activity.
        if (frameComments.getVisibility() == View.VISIBLE) {
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.comment_frame_going_anim);
            frameComments.startAnimation(animation);
            frameComments.setVisibility(View.INVISIBLE);
        } else {
            super.onBackPressed();
        }
    }

    public int getWidth(Context context) {
        // The cast means the context passed must be this activity; DownloadTask passes the context
        // it was built with. It returns the display width in pixels for sizing the dialog.
        Display display = ((OneUserVideoPlayerActivity) context).getWindowManager().getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        return point.x;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Playback restarts on return, for example after the share chooser or another app has
        // covered the screen.
        if (mSimpleExoPlayer != null) {
            if (!mSimpleExoPlayer.getPlayWhenReady()) {
                mSimpleExoPlayer.setPlayWhenReady(true);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback is paused whenever the activity leaves the foreground, so audio does not
        // continue behind another screen.
        if (mSimpleExoPlayer != null) {
            if (mSimpleExoPlayer.getPlayWhenReady()) {
                mSimpleExoPlayer.setPlayWhenReady(false);
            }
        }
    }

    public void hideLineDownloadPath() {
        // Fades the path banner out. showLineDownloadPath's timer calls this after five seconds.
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.take_risk_hide_anim);
        lineDownloadLocationBox.startAnimation(animation);
        lineDownloadLocationBox.setVisibility(View.INVISIBLE);
    }

    /**
     * Shows the saved file's absolute path for five seconds. The timer ticks every second without
     * doing anything and calls hideLineDownloadPath when it finishes; each call starts its own
     * timer. normalVideoFile must still be set when this runs.
     */
    public void showLineDownloadPath() {
        lineDownloadLocationBox.setVisibility(View.VISIBLE);
        tvDownloadLocationPath.setText(normalVideoFile.getAbsolutePath());
        CountDownTimer timer = new CountDownTimer(5000, 1000) {
            @Override
            public void onTick(long l) {

            }

            @Override
            public void onFinish() {
                hideLineDownloadPath();
            }
        };
        timer.start();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // With focus the screen is fully immersive, and system bars revealed by a swipe hide again
        // by themselves.
        if (hasFocus) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_FULLSCREEN);

        } else {
            // Without focus, for example while the download dialog is up, fullscreen is dropped.
            // Drawing a status bar colour requires FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS with
            // translucency cleared.
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            // The check is needed because getColor with a theme argument exists only from Android
            // M.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                window.setStatusBarColor(getResources().getColor(R.color.colorBlack, null));
            }
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
    }

    /**
     * Thread that fetches the video list from the server and wires up the pager when no list came
     * with the intent.
     */
    class LoadVideoData extends Thread {

        @Override
        public void run() {
            super.run();
            // onCreate fills callVideoList from the intent, so this fetch only runs when that
            // extra was absent or a list was never set.
            if (callVideoList == null) {
                initRecyclerView();
            }
        }

        public void updateVideoListInRecycler() {
            ((OneUserVideoPlayerActivity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    rvDashVideoAdapter.notifyDataSetChanged();
                }
            });
        }

        private void initRecyclerView() {
            // Setting a non-null list before the request goes out makes further run() calls skip
            // the fetch while this one is pending.
            callVideoList = Collections.synchronizedList(new ArrayList<>());
            if (apiInterface == null) {
                apiInterface = ApiClient.getApiClient().create(ApiInterface.class);
            }

            Call<CallBackVideoGet> videoGetCall = apiInterface.videoGetting("100100100", videoSelectType);
            // enqueue returns at once and the callbacks run later, so the Log line after it always
            // runs before any result arrives.
            videoGetCall.enqueue(new Callback<CallBackVideoGet>() {
                @Override
                public void onResponse(Call<CallBackVideoGet> call, Response<CallBackVideoGet> response) {
                    if (response.isSuccessful()) {
                        CallBackVideoGet callBackVideoGet = response.body();
                        if (callBackVideoGet.isStatus()) {
                            if (callVideoList == null) {
                                callVideoList = new ArrayList<>();
                            }
                            // From now on, list requests send false for this flag.
                            videoSelectType = false;
                            callVideoList = callBackVideoGet.getVideoList();
                            // Wires up the pager only when no adapter field is set. This repeats
                            // the onCreate setup but without scrolling to a start index.
                            if(rvDashVideoAdapter == null) {
                                manager = new LinearLayoutManager(context);
                                rvdashVideo.setLayoutManager(manager);
                                rvdashVideo.setMediaObjects(callVideoList);
                                RvAllVideoOneAdapter adapter = new RvAllVideoOneAdapter(callVideoList, initGlide());
                                rvdashVideo.setAdapter(adapter);
                                pagerSnapHelper = new PagerSnapHelper();
                                pagerSnapHelper.attachToRecyclerView(rvdashVideo);
                                rvdashVideo.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                    @Override
                                    public void onGlobalLayout() {
                                        rvdashVideo.playVideo(false);
                                        rvdashVideo.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                    }
                                });
                            }
                        } else {
                            Toast.makeText(context, "video not available", Toast.LENGTH_SHORT).show();
                        }
                        // Cleared whatever the status, so the next loadDataIntoBackgroundThread
                        // call creates a fresh thread.
                        mLoadVideoData = null;
                    } else {
                        // Non-2xx answers are parsed like the error body in likeIncrementOnserver.
                        // A parsable body with a true status still fills the list, and a toast
                        // shows how many videos came back.
                        CallBackVideoGet callBackVideoGet = ApiClient.parseErrorBody(response, CallBackVideoGet.class);
                        if (callBackVideoGet == null) {
                            onFailure(call, new IOException("HTTP " + response.code()));
                            return;
                        }
                        if (callBackVideoGet.isStatus()) {
                            if (callVideoList == null) {
                                callVideoList = new ArrayList<>();
                            }
                            videoSelectType = false;
                            callVideoList = callBackVideoGet.getVideoList();
                            Toast.makeText(context, "Video error " + callVideoList.size(), Toast.LENGTH_SHORT).show();
                            if(rvDashVideoAdapter == null) {
                                manager = new LinearLayoutManager(context);
                                rvdashVideo.setLayoutManager(manager);
                                rvdashVideo.setMediaObjects(callVideoList);
                                RvAllVideoOneAdapter adapter = new RvAllVideoOneAdapter(callVideoList, initGlide());
                                rvdashVideo.setAdapter(adapter);
                                pagerSnapHelper = new PagerSnapHelper();
                                pagerSnapHelper.attachToRecyclerView(rvdashVideo);
                                rvdashVideo.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                    @Override
                                    public void onGlobalLayout() {
                                        rvdashVideo.playVideo(false);
                                        rvdashVideo.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                    }
                                });
                            }
                        } else {
                            Toast.makeText(context, "video not available", Toast.LENGTH_SHORT).show();
                        }
                        mLoadVideoData = null;
                    }
                }

                @Override
                public void onFailure(Call<CallBackVideoGet> call, Throwable t) {
                    // The user is told, and the thread reference is cleared for the next load.
                    Toast.makeText(context, "Something went wrong", Toast.LENGTH_SHORT).show();
                    mLoadVideoData = null;
                }
            });
            Log.v(context.getPackageName(), "Current Thread Name = " + Thread.currentThread().getName());
        }
    }
    /**
     * Downloads one video over HttpURLConnection into a new file in videoDownloadFloderName. It
     * then finishes as a save or a share, depending on videoDownloadType, and reports the new
     * count to the server; its onClick handles the dialog's cancel text.
     */
    public class DownloadTask extends AsyncTask<String, Integer, String> implements View.OnClickListener{

        /**
         * This is the activity itself; getWidth casts it back to OneUserVideoPlayerActivity.
         */
        private Context context;
        private PowerManager.WakeLock mWakeLock;
        /**
         * Kept for the counter update after the download: the video id identifies the item, and
         * the count is the value before this download or share.
         */
        String videoId;
        String totalShareOrDownload;

        public DownloadTask(Context context, String ID, String downoadOrShareCount) {
            this.context = context;
            videoId = ID;
            totalShareOrDownload = downoadOrShareCount;
        }

        @Override
        protected String doInBackground(String... sUrl) {
            InputStream input = null;
            FileOutputStream output = null;
            HttpURLConnection connection = null;

            try {
                URL url = new URL(sUrl[0]);
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();

                // expect HTTP 200 OK, so we don't mistakenly save error report
                // instead of the file
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return "Server returned HTTP " + connection.getResponseCode()
                            + " " + connection.getResponseMessage();
                }

                // this will be useful to display download percentage
                // might be -1: server did not report the length
                int fileLength = connection.getContentLength();

                // download the file
                input = connection.getInputStream();
                // The file is created here, off the main thread, and stored in the activity field
                // so the later steps and the cancel handler can reach it.
                normalVideoFile = createVideoFileName();
                output = new FileOutputStream(normalVideoFile);

                // 4 KB buffer; only the count bytes actually read are written, so a short last
                // chunk is copied exactly.
                byte data[] = new byte[4096];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    // stop if the task was cancelled
                    if (isCancelled()) {
                        // A cancel stops between chunks and leaves a partial file, which the
                        // cancel handler deletes.
                        input.close();
                        return null;
                    }
                    total += count;
                    // publishing the progress....
                    if (fileLength > 0) // only if total length is known
                        publishProgress((int) (total * 100 / fileLength));
                    output.write(data, 0, count);
                }
            } catch (Exception e) {
                // Any failure, such as a malformed URL, a refused connection or a storage error,
                // becomes the message that onPostExecute shows.
                return e.toString();
            } finally {
                try {
                    if (output != null)
                        output.close();
                    if (input != null)
                        input.close();
                } catch (IOException ignored) {
                }

                if (connection != null)
                    connection.disconnect();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            PowerManager pm = (PowerManager) context.getSystemService(POWER_SERVICE);

            if (videoDownloadType.equals("Download")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                View customView = getLayoutInflater().inflate(R.layout.download_dialog, null);
                TextView dialog_title = customView.findViewById(R.id.tv_dialog_title);
                TextView dialog_cancel = customView.findViewById(R.id.tv_dialog_cancel);
                ImageView ivImage = customView.findViewById(R.id.iv_dilaog_icon);
                builder.setCancelable(false);
                dialog_title.setText("Downloading");
                dialog_cancel.setOnClickListener(this);
                builder.setView(customView);
                alertDialog = builder.create();
                alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                // Half the screen width, but with integer division first: 1080 px gives 1080 / 100
                // = 10, times 50 = 500 px, and 999 px gives 450 px.
                alertDialog.getWindow().setLayout(getWidth(context) / 100 * 50, LinearLayout.LayoutParams.WRAP_CONTENT);
                alertDialog.show();
            } else {
                // Any value other than "Download" is treated as a share here, and only the title
                // differs.
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                View customView = getLayoutInflater().inflate(R.layout.download_dialog, null);
                TextView dialog_title = customView.findViewById(R.id.tv_dialog_title);
                TextView dialog_cancel = customView.findViewById(R.id.tv_dialog_cancel);
                ImageView ivImage = customView.findViewById(R.id.iv_dilaog_icon);
                builder.setCancelable(false);
                dialog_title.setText("Ready For Sharing");
                dialog_cancel.setOnClickListener(this);
                builder.setView(customView);
                alertDialog = builder.create();
                alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                alertDialog.getWindow().setLayout(getWidth(context) / 100 * 50, LinearLayout.LayoutParams.WRAP_CONTENT);
                alertDialog.show();
            }
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
        }

        @Override
        protected void onPostExecute(String result) {
            if (result != null) {
                // The dialog is closed and the guard released so another download can start.
                Toast.makeText(context, "Download error: " + result, Toast.LENGTH_LONG).show();
                alertDialog.dismiss();
                alertDialog = null;
                downloadTask = null;
            } else {
                // The media scanner indexes the new file so other apps can see it; the scan
                // callback only logs.
                MediaScannerConnection.scanFile(context, new String[]{normalVideoFile.getAbsolutePath()},
                        null, new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String path, Uri uri) {
                                Log.i("ExternalStorage", "Scanned " + path + ":");
                                Log.i("ExternalStorage", "-> uri=" + uri);
                            }
                        });
                // The counter update is sent before the file is finished locally, so the list
                // count can change while the dialog is still open.
                if(videoDownloadType.equals("Share")) {
                    // The counter update runs alongside the rest of post-processing. The task
                    // reference stays set until the server answers.
                    updateShareCountOnServer(videoId, totalShareOrDownload);
                } else {
                    updateDownloadCountOnServer(videoId, totalShareOrDownload);
                }
                // The duration metadata is milliseconds as text: "12500" gives 12.5 seconds.
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                retriever.setDataSource(normalVideoFile.getAbsolutePath());
                String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                long timeInMillisec = Long.parseLong(time);
                float duration = timeInMillisec / 1000.0f;
                try { retriever.release(); } catch (IOException ignored) { } // release() throws from API 29
                // Clips under 2,000,000 bytes and at most 15 seconds get a watermark, but only
                // below Android Q. A 1.5 MB, 12 s clip is watermarked on API 28 and delivered as
                // downloaded on API 30; a 3 MB clip is delivered as downloaded on every version.
                if (normalVideoFile.length() < 2000000 && duration <= 15) {
                    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                        // run() is called directly rather than on a new thread, so the watermark
                        // step starts on the thread running onPostExecute. Completion comes back
                        // through notifyDownloadSuccessfully or notifyDownloadFailed.
                        new DownloadWatermark().run();
                    } else {
                        // No watermark is made on this path, so waterMarkedVideoFile is still null
                        // from newDownload and a share sends the raw file.
                        alertDialog.dismiss();
                        alertDialog = null;
                        if (mSimpleExoPlayer.getPlayWhenReady() == false) {
                            mSimpleExoPlayer.setPlayWhenReady(true);
                        }
                        if (videoDownloadType.equals("Download")) {
                            Toast.makeText(context, "download Successfully", Toast.LENGTH_SHORT).show();
                            showLineDownloadPath();
                        } else if (videoDownloadType.equals("Share")) {
                            Toast.makeText(context, "Ready for Sharing", Toast.LENGTH_SHORT).show();
                            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                            sharingIntent.setType("video/*");
                            sharingIntent.setPackage("com.whatsapp");
                            sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Hey this is the video subject");
                            SharedPreferences shardPre = context.getSharedPreferences("app_url_path_file", Context.MODE_PRIVATE);
                            shardPre.getString("app_url_value", null);
                            if(waterMarkedVideoFile != null) {
                                sharingIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, Const.FILE_PROVIDER_AUTHORITY, waterMarkedVideoFile));
                            } else {
                                sharingIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, Const.FILE_PROVIDER_AUTHORITY, normalVideoFile));
                            }
                            startActivity(Intent.createChooser(sharingIntent, "Share Video"));
                        }
                    }
                } else {
                    // Larger or longer clips finish straight away, and the path banner appears
                    // only on Android Q and later.
                    alertDialog.dismiss();
                    alertDialog = null;
                    if (mSimpleExoPlayer.getPlayWhenReady() == false) {
                        mSimpleExoPlayer.setPlayWhenReady(true);
                    }
                    if (videoDownloadType.equals("Download")) {
                        Toast.makeText(context, "download Successfully", Toast.LENGTH_SHORT).show();
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            showLineDownloadPath();
                        }
                    } else if (videoDownloadType.equals("Share")) {
                        Toast.makeText(context, "Ready for Sharing", Toast.LENGTH_SHORT).show();
                        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                        sharingIntent.setType("video/*");
                        sharingIntent.setPackage("com.whatsapp");
                        sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Hey this is the video subject");
                        SharedPreferences shardPre = context.getSharedPreferences("app_url_path_file", Context.MODE_PRIVATE);
                        shardPre.getString("app_url_value", null);
                        if(waterMarkedVideoFile != null) {
                            sharingIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, Const.FILE_PROVIDER_AUTHORITY, waterMarkedVideoFile));
                        } else {
                            sharingIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, Const.FILE_PROVIDER_AUTHORITY, normalVideoFile));
                        }
                        startActivity(Intent.createChooser(sharingIntent, "Share Video"));
                    }
                }
            }
        }

        /**
         * Asks the server to count one share of the video. With a true status the list raises its
         * share count starting from currentCount.
         */
        private void updateShareCountOnServer(String videoId, String currentCount) {
            Call<CallShareOrDownload> callShareVideoCount = apiInterface.updateShareCount(videoId);
            callShareVideoCount.enqueue(new Callback<CallShareOrDownload>() {
                @Override
                public void onResponse(Call<CallShareOrDownload> call, Response<CallShareOrDownload> response) {
                    if (response.isSuccessful()) {
                        CallShareOrDownload callShareOrDownload = response.body();
                        if (callShareOrDownload.isStatus()) {
                            interfaceHandleVideoActivityDSCL.incrementShares(currentCount);
                            // downloadTask is cleared once the server answers the count. Until
                            // then newDownload ignores further download or share requests. A
                            // cancel may have cleared it already.
                            if (downloadTask != null) downloadTask.cancel(true);
                            downloadTask = null;
                        } else {
                            // A false status, like a network failure, is reported and releases
                            // the guard.
                            onFailure(call, new IOException("status false"));
                        }
                    } else {
                        CallShareOrDownload callShareOrDownload = ApiClient.parseErrorBody(response, CallShareOrDownload.class);
                        if (callShareOrDownload == null) {
                            onFailure(call, new IOException("HTTP " + response.code()));
                            return;
                        }
                        if (callShareOrDownload.isStatus()) {
                            interfaceHandleVideoActivityDSCL.incrementShares(currentCount);
                            if (downloadTask != null) downloadTask.cancel(true);
                            downloadTask = null;
                        } else {
                            onFailure(call, new IOException("status false"));
                        }
                    }
                }

                @Override
                public void onFailure(Call<CallShareOrDownload> call, Throwable t) {
                    Toast.makeText(context, "Something went wrong", Toast.LENGTH_SHORT).show();
                    downloadTask = null;
                }
            });
        }

        /**
         * Asks the server to count one download. With a true status the list raises its download
         * count starting from currentCount.
         */
        private void updateDownloadCountOnServer(String videoId, String currentCount) {
            Call<CallShareOrDownload> callVideoDownLoadCount = apiInterface.updateDownloadCount(videoId);
            callVideoDownLoadCount.enqueue(new Callback<CallShareOrDownload>() {
                @Override
                public void onResponse(Call<CallShareOrDownload> call, Response<CallShareOrDownload> response) {
                    if (response.isSuccessful()) {
                        CallShareOrDownload callShareOrDownload = response.body();
                        if (callShareOrDownload.isStatus()) {
                            interfaceHandleVideoActivityDSCL.incrementDownloads(currentCount);
                            // Same rule as the share count: the download guard is released once
                            // the server answers, and any other outcome is reported.
                            if (downloadTask != null) downloadTask.cancel(true);
                            downloadTask = null;
                        } else {
                            onFailure(call, new IOException("status false"));
                        }
                    } else {
                        CallShareOrDownload callShareOrDownload = ApiClient.parseErrorBody(response, CallShareOrDownload.class);
                        if (callShareOrDownload == null) {
                            onFailure(call, new IOException("HTTP " + response.code()));
                            return;
                        }
                        if (callShareOrDownload.isStatus()) {
                            interfaceHandleVideoActivityDSCL.incrementDownloads(currentCount);
                            if (downloadTask != null) downloadTask.cancel(true);
                            downloadTask = null;
                        } else {
                            onFailure(call, new IOException("status false"));
                        }
                    }
                }

                @Override
                public void onFailure(Call<CallShareOrDownload> call, Throwable t) {
                    Toast.makeText(context, "Something went wrong", Toast.LENGTH_SHORT).show();
                    downloadTask = null;
                }
            });
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.tv_dialog_cancel) {
                alertDialog.dismiss();
                alertDialog = null;
                if (downloadTask != null) downloadTask.cancel(true);
                downloadTask = null;
                if (mSimpleExoPlayer.getPlayWhenReady() == false) {
                    mSimpleExoPlayer.setPlayWhenReady(true);
                }
                if (normalVideoFile != null && normalVideoFile.exists()) {
                    normalVideoFile.delete();
                }
                if(waterMarkedVideoFile != null && waterMarkedVideoFile.exists()) {
                    waterMarkedVideoFile.delete();
                }
            }
        }
    }

    public void newCutVideoDownload(String videoLink) {
        // At most one audio cut runs at a time. sendCuttedAudio, cutAudioFailed or a download error
        // clears the guard.
        if (downloadCutVideoTask == null) {
            downloadCutVideoTask = new DownloadCuttedVideoTask(context);
            downloadCutVideoTask.execute(videoLink);
        }
    }
    public void newDownload(String videoLink, String videoId, String currentCount) {

        // Both file fields are reset before each new task, so a watermarked file from an earlier
        // download is not attached to a later share.
        if (downloadTask == null) {
            normalVideoFile = waterMarkedVideoFile = null;
            downloadTask = new DownloadTask(context, videoId ,currentCount);
            downloadTask.execute(videoLink);
        }
    }

    /**
     * Creates an empty, uniquely named .mp4 in videoDownloadFloderName with the "Zaldevik_123_"
     * prefix. createVideoFolder must have run first, because a null folder makes createTempFile
     * use the system temp directory.
     */
    private File createVideoFileName() throws IOException {
        String time = new SimpleDateFormat("yyyyMMdd_HHmmSS").format(new Date());
        String videoFileName = "Zaldevik_123_";
        File storageDir = videoDownloadFloderName;
        File videoFile = File.createTempFile(videoFileName, ".mp4", storageDir);
        return videoFile;
    }

    /**
     * Has ffmpeg put the bundled watermark image over normalVideoFile, writing the result to a
     * newly created waterMarkedVideoFile.
     */
    class DownloadWatermark implements Runnable {

        @Override
        public void run() {
            // The ffmpeg wrapper is created and its library loaded once, then reused for later
            // watermarks.
            if (fFmpegDownloadVideo == null) {
                fFmpegDownloadVideo = new FFmpegDownloadVideo(context);
                fFmpegDownloadVideo.loadFfmpegLibrary();
            }
            try {
                waterMarkedVideoFile = createVideoFileName();
                Bitmap watermarkIconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.watermark);
                // The PNG is written into the hidden folder from createVideoFolder the first time
                // it is needed and reused on later runs.
                File watermarkImageFile = new File(videoDownloadFloderName.getAbsolutePath() + "/" + ".Zaldevik_Watermark", "watermark.png");
                if (!watermarkImageFile.exists()) {
                    try {
                        FileOutputStream fileOutputStream = new FileOutputStream(watermarkImageFile);
                        watermarkIconBitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                        fileOutputStream.flush();
                        fileOutputStream.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // The arguments are joined with "~" and split back into an array, so each path
                // stays one argument even if it contains spaces. Input 0 is the PNG and input 1
                // the video. overlay=20:20 sets a 20-pixel offset from the left and top edges, and
                // -y lets ffmpeg overwrite the empty file that createVideoFileName just made.
                String watermarkCommand = "-y~-i~" + watermarkImageFile.getAbsolutePath()
                        + "~-i~" + normalVideoFile.getAbsolutePath()
                        + "~-filter_complex~[1:0]fps=10;[1:0]overlay=20:20[1:0]~"
                        + waterMarkedVideoFile.getAbsolutePath();
                String[] tempArray = watermarkCommand.split("~");

                Log.v(context.getPackageName(), Arrays.toString(tempArray));
                fFmpegDownloadVideo.startConvert(tempArray);

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Downloads a video into the audio folder and then has ffmpeg pull its audio track out as an
     * .mp3. A loading spinner shows from start until sendCuttedAudio or cutAudioFailed.
     */
    public class DownloadCuttedVideoTask extends AsyncTask<String, Integer, String> {

        private Context context;

        public DownloadCuttedVideoTask(Context context) {
            this.context = context;
        }

        @Override
        protected String doInBackground(String... sUrl) {
            InputStream input = null;
            FileOutputStream output = null;
            HttpURLConnection connection = null;

            try {
                URL url = new URL(sUrl[0]);
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();

                // expect HTTP 200 OK, so we don't mistakenly save error report
                // instead of the file
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return "Server returned HTTP " + connection.getResponseCode()
                            + " " + connection.getResponseMessage();
                }

                // this will be useful to display download percentage
                // might be -1: server did not report the length
                int fileLength = connection.getContentLength();

                // download the file
                input = connection.getInputStream();
                // The unqualified call resolves to this inner class's own createVideoFileName, so
                // the file goes to mAudioFolder with the "DOWN_123_" prefix, not to the video
                // folder.
                normalVideoFile = createVideoFileName();
                output = new FileOutputStream(normalVideoFile);

                byte data[] = new byte[4096];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    // stop if the task was cancelled
                    if (isCancelled()) {
                        input.close();
                        return null;
                    }
                    total += count;
                    // publishing the progress....
                    if (fileLength > 0) // only if total length is known
                        publishProgress((int) (total * 100 / fileLength));
                    output.write(data, 0, count);
                }
            } catch (Exception e) {
                return e.toString();
            } finally {
                try {
                    if (output != null)
                        output.close();
                    if (input != null)
                        input.close();
                } catch (IOException ignored) {
                }

                if (connection != null)
                    connection.disconnect();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            PowerManager pm = (PowerManager) context.getSystemService(POWER_SERVICE);

            // The spinner stays visible until sendCuttedAudio, cutAudioFailed or a download error
            // hides it.
            lineLoadingVideo.setVisibility(View.VISIBLE);
            ivLoadingVideoIcon.startAnimation(rotate);

        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
        }

        @Override
        protected void onPostExecute(String result) {
            if (result != null) {
                Toast.makeText(context, "Song Selection Error: " + result, Toast.LENGTH_LONG).show();
                downloadCutVideoTask = null;
                lineLoadingVideo.setVisibility(View.INVISIBLE);
                rotate.cancel();
            } else {
                MediaScannerConnection.scanFile(context, new String[]{normalVideoFile.getAbsolutePath()},
                        null, new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String path, Uri uri) {
                                Log.i("ExternalStorage", "Scanned " + path + ":");
                                Log.i("ExternalStorage", "-> uri=" + uri);
                            }
                        });

                try {
                    audioFile = createAudioFileName();
                    if (fFmpegCutAudioFromDashBoardRvVideo == null) {
                        fFmpegCutAudioFromDashBoardRvVideo = new FFmpegCutAudioFromDashBoardRvVideo(context);
                    }
                    // The wrapper object is created once, but loadFfmpegLibrary is called before
                    // every cut.
                    fFmpegCutAudioFromDashBoardRvVideo.loadFfmpegLibrary();

                    // -map 0:a keeps only the audio streams of the downloaded video, and -ab 192k
                    // sets the audio bitrate. -y lets ffmpeg overwrite the empty .mp3 that
                    // createAudioFileName already made, and splitting on "~" keeps paths with
                    // spaces intact.
                    String commandForHighBitrateAudio = "-y~-i~" + normalVideoFile.getAbsolutePath() + "~-map~0:a~-ab~192k~" + audioFile.getAbsolutePath();
                    String[] commandTempArray = commandForHighBitrateAudio.split("~");

                    fFmpegCutAudioFromDashBoardRvVideo.startConvert(audioFile.getAbsolutePath(), commandTempArray);

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Creates an empty, uniquely named .mp4 in mAudioFolder. createAudioFolder must have run
         * first, because a null folder makes createTempFile use the system temp directory.
         */
        private File createVideoFileName() throws IOException {
            String time = new SimpleDateFormat("yyyyMMdd_HHmmSS").format(new Date());
            String videoFileName = "DOWN_123_";
            File storageDir = mAudioFolder;
            File videoFile = File.createTempFile(videoFileName, ".mp4", storageDir);
            return videoFile;
        }
    }
}
