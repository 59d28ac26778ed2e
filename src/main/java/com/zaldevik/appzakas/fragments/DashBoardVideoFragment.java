/*
 * Shows a vertically paged video feed and handles the hosting activity's callbacks for comments,
 * likes, shares and downloads. Pages come from the server through loadDataIntoBackgroundThread,
 * which starts a LoadVideoData thread; its first run builds the recycler, and later runs append to
 * callVideoList. Download and share both go through newDownload and DownloadTask, which save the
 * file, report the count to the server, and then either pass a short, small clip to the watermark
 * step (below API 29) or finish at once by resuming the player and showing the path or a share
 * chooser. The steps share alertDialog, downloadTask, the two video files and simpleExoPlayer,
 * which downloadVideo or shareVideo must set before a download ends.
 */
package com.zaldevik.appzakas.fragments;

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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.zaldevik.appzakas.Const;
import com.zaldevik.appzakas.DashBoardActivity;
import com.zaldevik.appzakas.R;
import com.zaldevik.appzakas.customDashBoardVideoRecycler.RvDashVideoRecycler;
import com.zaldevik.appzakas.customRecyclerAllVideoOneUser.RvAllVideoOneAdapter;
import com.zaldevik.appzakas.ffmpeg.FFmpegDownloadVideo;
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

public class DashBoardVideoFragment extends Fragment implements DashBoardActivity.CallbackInterfaceVideoFragment, FFmpegDownloadVideo.InterfaceDownloadOnVideo {
    /**
     * The feed list. initRecyclerView replaces it with the first page's list, which goes to the
     * adapter; later pages and sendVideoData change that same list and then notify the adapter.
     */
    List<CallVideoGetUpload> callVideoList;
    RvDashVideoRecycler rvdashVideo;
    RvAllVideoOneAdapter rvDashVideoAdapter;
    FrameLayout frameComments, frameProfile, frameSearch, frameNotify;
    RotateAnimation rotate;
    /**
     * Set by createVideoFolder before each download or share. New files go in this folder, and the
     * hidden watermark folder sits inside it.
     */
    File videoDownloadFloderName;

    String mUserId;

    Animation frameCommingAnimation, framGoingAnimation;

    Context context;

    ApiInterface apiInterface;
    /**
     * Set to the downloaded file in doInBackground and to the ffmpeg output in DownloadWatermark;
     * newDownload resets both to null for each new request.
     */
    File normalVideoFile;
    File waterMarkedVideoFile;

    /**
     * Sent with every page request. A successful first page sets it to false, and each later
     * successful page flips it, so page requests alternate between false and true.
     */
    boolean videoSelectType = true;

    InterfaceHandleVideoActivityDSCL interfaceHandleVideoActivityDSCL;

    View viewBlackTransparent;
    View mView;

    LinearLayout lineDownloadLocationBox;
    TextView tvDownloadLocationPath;
    AlertDialog alertDialog;
    /**
     * Non-null while a page request is in flight; every response and failure path sets it back to
     * null.
     */
    LoadVideoData mLoadVideoData;
    /**
     * Non-null from newDownload until the count update ends, the download fails, or the user
     * cancels; newDownload ignores requests while it is set.
     */
    DownloadTask downloadTask;

    PagerSnapHelper pagerSnapHelper;
    LinearLayoutManager manager;
    LinearLayout lineLoadingVideo;
    ImageView ivLoadingVideoIcon;
    VideoView currentVideoPlayView;

    FFmpegDownloadVideo fFmpegDownloadVideo;
    SimpleExoPlayer simpleExoPlayer;
    /**
     * Either "Download" or "Share"; it chooses the dialog title and what happens when the file is
     * ready.
     */
    String videoDownloadType;
    Size mScreenSize;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mView = inflater.inflate(R.layout.fragment_dash_board_video, container, false);
        context = getActivity();
        // A vendor login takes precedence: the vendor id is used when vendor_status is true,
        // otherwise the user id from the login preferences. Either way it may be null if nothing
        // was stored.
        SharedPreferences pref = context.getSharedPreferences("vendor_Pref", Context.MODE_PRIVATE);
        if (pref.getBoolean("vendor_status", false)) {
            mUserId = pref.getString("vendor_id", null);
        } else {
            SharedPreferences pre = context.getSharedPreferences("Login_Pref", Context.MODE_PRIVATE);
            mUserId = pre.getString("user_id", null);
        }

        viewBlackTransparent = mView.findViewById(R.id.view_black_transparent);
        frameComments = mView.findViewById(R.id.frame_comment);
        lineDownloadLocationBox = mView.findViewById(R.id.line_download_location_box);
        frameNotify = mView.findViewById(R.id.frame_notify);
        frameProfile = mView.findViewById(R.id.frame_profile);
        frameSearch = mView.findViewById(R.id.frame_search);
        // These loading views are looked up in the activity's layout, not this fragment's, and
        // stay visible and spinning until the first page request ends.
        lineLoadingVideo = getActivity().findViewById(R.id.line_loading_video);
        ivLoadingVideoIcon = getActivity().findViewById(R.id.iv_loading_video_icon);
        lineLoadingVideo.setVisibility(View.VISIBLE);
        tvDownloadLocationPath = mView.findViewById(R.id.tv_download_location_path);
        // One full turn about the view's centre every 1000 ms, repeated forever; each load path
        // cancels it when its request ends.
        rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
        rotate.setDuration(1000);
        rotate.setRepeatCount(Animation.INFINITE);
        ivLoadingVideoIcon.startAnimation(rotate);


        // The screen size is read once per fragment instance; each new view gets the panel height.
        if (mScreenSize == null) {
            mScreenSize = getDisplaySize();
        }
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) frameComments.getLayoutParams();
        // The comment panel takes the screen height divided by 1.4, e.g. 2400 px gives 1714.28,
        // truncated to 1714 px.
        layoutParams.height = (int) (mScreenSize.getHeight() / 1.4);
        frameComments.setLayoutParams(layoutParams);
        //set Recycler view for dash board video;
        rvdashVideo = mView.findViewById(R.id.rv_dash_video);
        // A freshly inflated recycler has no adapter, so this run takes the first-page path.
        loadDataIntoBackgroundThread();
        // The recycler view itself receives the like, share and download count updates: the one
        // in the current view.
        interfaceHandleVideoActivityDSCL = rvdashVideo;

        return mView;
    }

    @Override
    public int getCommentVisisbility() {
        return frameComments.getVisibility();
    }


    @Override
    public void showVideoComment(CallVideoGetUpload callVideoGetUpload) {
        // One animation drives both the dim overlay and the panel, so they slide in together. The
        // activity is told the window lost focus, and each call puts a new FragmentComment for
        // this video and user into the panel.
        frameCommingAnimation = AnimationUtils.loadAnimation(context, R.anim.comment_frame_comming_anim);
        viewBlackTransparent.setAnimation(frameCommingAnimation);
        frameComments.setAnimation(frameCommingAnimation);
        viewBlackTransparent.setVisibility(View.VISIBLE);
        frameComments.setVisibility(View.VISIBLE);
        ((DashBoardActivity) context).onWindowFocusChanged(false);
        FragmentComment fragmentComment = new FragmentComment(callVideoGetUpload, mUserId);
        FragmentManager fm = getFragmentManager();
        fm.beginTransaction()
                .replace(R.id.frame_comment, fragmentComment)
                .commit();
    }

    @Override
    public void hideCommentFragment() {
        // Reverses showVideoComment. The activity is told focus came back only on API 23 and
        // above.
        framGoingAnimation = AnimationUtils.loadAnimation(context, R.anim.comment_frame_going_anim);
        viewBlackTransparent.setAnimation(framGoingAnimation);
        frameComments.setAnimation(framGoingAnimation);
        viewBlackTransparent.setVisibility(View.INVISIBLE);
        frameComments.setVisibility(View.INVISIBLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ((DashBoardActivity) context).onWindowFocusChanged(true);
        }
    }

    @Override
    public void addMoreVideoDataInAdapter() {
        // Asks for the next page; if a request is still running, this call does nothing.
        loadDataIntoBackgroundThread();
    }

    @Override
    public void sendVideoData(CallVideoGetUpload currentVideoData, SimpleExoPlayer simpleExoPlayer) {
        // The uploaded video goes first in the feed, in place of the copy that the feed already
        // lists, and plays after the next layout.
        for (int i = callVideoList.size() - 1; i >= 0; i--)
            if (callVideoList.get(i).getVideo_id().equals(currentVideoData.getVideo_id()))
                callVideoList.remove(i);
        callVideoList.add(0, currentVideoData);
        rvDashVideoAdapter.notifyDataSetChanged();
        rvdashVideo.scrollToPosition(0);
        // The listener waits until the recycler has laid out position 0 and then removes itself,
        // so playback starts once and not on every later layout.
        rvdashVideo.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                rvdashVideo.playVideo(false);
                rvdashVideo.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    @Override
    public void downloadVideo(String videoUrl, String videoId, String totalDownloads, SimpleExoPlayer simpleExoPlayer) {
        // The folder is made before newDownload, because createVideoFileName needs it to exist.
        videoDownloadType = "Download";
        createVideoFolder();
        // The player passed in (the current view's) is the one resumed when a download ends.
        this.simpleExoPlayer = simpleExoPlayer;
        newDownload(videoUrl, videoId, totalDownloads);
    }

    @Override
    public void likeVideo(CallVideoGetUpload videoDataLike) {
        likeIncrementOnServer(videoDataLike);
    }

    /**
     * A status true reply bumps the like count shown for the current video, starting from the
     * count held in the item; a false reply marks it as already liked.
     */
    private void likeIncrementOnServer(CallVideoGetUpload callVideoGetUpload) {
        String videoId = callVideoGetUpload.getVideo_id();
        // apiInterface is created by the first LoadVideoData run, so this call needs a page load
        // to have started first.
        apiInterface.likeVideo(mUserId, videoId).enqueue(new Callback<CallLikesAndComment>() {
            @Override
            public void onResponse(Call<CallLikesAndComment> call, Response<CallLikesAndComment> response) {
                if (response.isSuccessful()) {
                    CallLikesAndComment callLikeAndComment = response.body();
                    if (callLikeAndComment.isStatus()) {
                        Toast.makeText(context, "" + callLikeAndComment.getMessage(), Toast.LENGTH_SHORT).show();
                        interfaceHandleVideoActivityDSCL.incrementLike(callVideoGetUpload.getLike());
                    } else {
                        Toast.makeText(context, "" + callLikeAndComment.getMessage(), Toast.LENGTH_SHORT).show();
                        interfaceHandleVideoActivityDSCL.AlreadyLike();
                    }
                } else {
                    // A non-2xx response with a JSON error body is parsed to get the status and
                    // message. status true counts as a new like, and false counts as already
                    // liked. Any other error body counts as a failed call.
                    CallLikesAndComment callLikeAndComment = ApiClient.parseErrorBody(response, CallLikesAndComment.class);
                    if (callLikeAndComment == null) {
                        // Calling onFailure here gives a bad HTTP reply without a readable body
                        // the same toast as a network failure.
                        onFailure(call, new IOException("HTTP " + response.code()));
                        return;
                    }
                    if (callLikeAndComment.isStatus()) {
                        interfaceHandleVideoActivityDSCL.incrementLike(callVideoGetUpload.getLike());
                        Toast.makeText(context, "" + callLikeAndComment.getMessage(), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, "" + callLikeAndComment.getMessage(), Toast.LENGTH_SHORT).show();
                        interfaceHandleVideoActivityDSCL.AlreadyLike();
                    }
                }
            }

            @Override
            public void onFailure(Call<CallLikesAndComment> call, Throwable t) {
                Toast.makeText(context, "Something went wrong", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void shareVideo(String videoUrl, String videoId, String totalShareOrDownload, SimpleExoPlayer simpleExoPlayer) {
        // Same flow as downloadVideo, but with "Share" the dialog reads "Ready For Sharing" and a
        // ready file opens a share chooser.
        videoDownloadType = "Share";
        createVideoFolder();
        this.simpleExoPlayer = simpleExoPlayer;
        newDownload(videoUrl, videoId, totalShareOrDownload);
    }

    /**
     * At most one loader thread runs at a time. mLoadVideoData is cleared when its request ends
     * (in the response or failure callback); until then further load requests are ignored.
     */
    private void loadDataIntoBackgroundThread() {
        if (mLoadVideoData == null) {
            mLoadVideoData = new LoadVideoData();
            mLoadVideoData.setName("Load video thread");
            mLoadVideoData.start();
        }
    }

    public void updateVideoListInRecycler() {
        ((DashBoardActivity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                rvDashVideoAdapter.notifyDataSetChanged();
            }
        });
    }

    public Size getDisplaySize() {
        // Width and height in pixels as reported by getMetrics for the default display;
        // mScreenSize keeps the result.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;
        return new Size(width, height);
    }

    @Override
    public void onDestroy() {
        // The null check covers a fragment whose view was never created.
        if (rvdashVideo != null) {
            rvdashVideo.releasePlayer();
        }
        super.onDestroy();
    }

    /**
     * createTempFile puts a generated number between the prefix and ".mp4", so each call makes a
     * new empty file in videoDownloadFloderName. It throws IOException if that folder can't be
     * written to.
     */
    private File createVideoFileName() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmSS").format(new Date());
        String videoFileName = "DOWN_123_";
        File videoFile = File.createTempFile(videoFileName, ".mp4", videoDownloadFloderName);
        return videoFile;
    }

    /**
     * From API 29 the folder goes under the app's own Movies directory; before that it goes under
     * the shared external storage root, with the same subpath in both cases. mkdirs creates any
     * missing parents, and the hidden watermark folder then needs only mkdir.
     */
    private void createVideoFolder() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            File externalDir = context.getExternalFilesDir(Environment.DIRECTORY_MOVIES);
            videoDownloadFloderName = new File(externalDir, "Zaldevik/Zaldevik_Downloaded_video");
            File watermarkDir = new File(externalDir, "Zaldevik/Zaldevik_Downloaded_video/.Zaldevik_Watermark");
            if (!videoDownloadFloderName.exists())
                videoDownloadFloderName.mkdirs();
            if (!watermarkDir.exists())
                watermarkDir.mkdir();
        } else {
            File externalDir = Environment.getExternalStorageDirectory();
            videoDownloadFloderName = new File(externalDir, "Zaldevik/Zaldevik_Downloaded_video");
            File watermarkDir = new File(externalDir, "Zaldevik/Zaldevik_Downloaded_video/.Zaldevik_Watermark");
            if (!videoDownloadFloderName.exists())
                videoDownloadFloderName.mkdirs();
            if (!watermarkDir.exists())
                watermarkDir.mkdir();
        }
    }

    @Override
    public void notifyDownloadSuccessfully() {
        // Called once the watermark conversion succeeds. It does nothing unless the dialog is
        // still open, so a download the user cancelled doesn't resume the player or open a
        // chooser.
        if (alertDialog != null) {
            alertDialog.dismiss();
            alertDialog = null;
            // The original is deleted now that the watermarked copy exists.
            if (normalVideoFile.exists())
                normalVideoFile.delete();
            if (!simpleExoPlayer.getPlayWhenReady()) {
                simpleExoPlayer.setPlayWhenReady(true);
            }
            if (videoDownloadType.equals("Download")) {
                Toast.makeText(context, "download Successfully", Toast.LENGTH_SHORT).show();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    showLineDownloadPath();
                }
            } else if (videoDownloadType.equals("Share")) {
                Toast.makeText(context, "Ready for Sharing", Toast.LENGTH_SHORT).show();
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("video/*");
                // setPackage limits the share to that one app's package. EXTRA_STREAM is set here
                // only when app_url_value is stored, and it is the watermarked file when one
                // exists.
                shareIntent.setPackage("com.whatsapp");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Hey this is the video subject");
                SharedPreferences preUrl = context.getSharedPreferences("app_url_path_file", Context.MODE_PRIVATE);
                String appUrlValue = preUrl.getString("app_url_value", null);
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                if (appUrlValue != null) {
                    if (waterMarkedVideoFile != null)
                        shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, Const.FILE_PROVIDER_AUTHORITY, waterMarkedVideoFile));
                    else {
                        shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, Const.FILE_PROVIDER_AUTHORITY, normalVideoFile));
                    }
                }
                startActivity(Intent.createChooser(shareIntent, "Share Video"));
            }
        }
    }

    @Override
    public void notifyDownloadFailed() {
        // The downloaded original is kept; only the dialog goes and playback resumes.
        if (alertDialog != null) {
            alertDialog.dismiss();
            alertDialog = null;
            // Only acts while the dialog is open; after a cancel, the cancel handler has already
            // resumed the player.
            simpleExoPlayer.setPlayWhenReady(true);
        }
    }

    /**
     * The thread only enqueues the request. A run for a recycler that has no adapter yet (a new
     * view, or a first load that did not succeed) loads the first page and sets the recycler up,
     * and every later run appends a page. Retrofit delivers the callbacks on the main thread, so
     * the views are touched there.
     */
    class LoadVideoData extends Thread {
        @Override
        public void run() {
            super.run();
            if (rvdashVideo.getAdapter() == null) {
                initRecyclerView();
            } else {
                loadMoreVideoFromServer();
                Log.v(context.getPackageName(), "Current Thread Name = " + Thread.currentThread().getName());
            }
        }

        /**
         * Shows the loading bar through runOnUiThread, because this part runs on the loader
         * thread. A page with status true is appended, videoSelectType flips, and the adapter is
         * refreshed; any other reply leaves the list as it was.
         */
        private void loadMoreVideoFromServer() {
            ((DashBoardActivity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    lineLoadingVideo.setVisibility(View.VISIBLE);
                    ivLoadingVideoIcon.startAnimation(rotate);
                }
            });
            // The Retrofit service is created lazily and then reused by the like and count calls.
            if (apiInterface == null) {
                apiInterface = ApiClient.getApiClient().create(ApiInterface.class);
            }
            apiInterface.videoGetting(mUserId, videoSelectType).enqueue(new Callback<CallBackVideoGet>() {
                @Override
                public void onResponse(Call<CallBackVideoGet> call, Response<CallBackVideoGet> response) {
                    if (response.isSuccessful()) {
                        CallBackVideoGet callBackVideoGet = response.body();
                        if (callBackVideoGet.isStatus()) {
                            ArrayList<CallVideoGetUpload> callVideoGetUploadList = callBackVideoGet.getVideoList();
                            for (CallVideoGetUpload callVideoGetUpload : callVideoGetUploadList) {
                                callVideoList.add(callVideoGetUpload);
                            }
                            // Only the reply's own list is emptied; callVideoList already holds
                            // each entry.
                            callVideoGetUploadList.clear();
                            if (videoSelectType) {
                                videoSelectType = false;
                            } else
                                videoSelectType = true;
                            updateVideoListInRecycler();
                            lineLoadingVideo.setVisibility(View.INVISIBLE);
                            rotate.cancel();
                        } else {
                            Toast.makeText(context, "video not available", Toast.LENGTH_SHORT).show();
                            lineLoadingVideo.setVisibility(View.INVISIBLE);
                            rotate.cancel();
                        }
                        mLoadVideoData = null;
                    } else {
                        // As with likes, a non-2xx reply whose body parses is handled like a
                        // normal reply, and one that doesn't parse goes to onFailure.
                        CallBackVideoGet callBackVideoGet = ApiClient.parseErrorBody(response, CallBackVideoGet.class);
                        if (callBackVideoGet == null) {
                            onFailure(call, new IOException("HTTP " + response.code()));
                            return;
                        }
                        if (callBackVideoGet.isStatus()) {
                            ArrayList<CallVideoGetUpload> callVideoGetUploadList = callBackVideoGet.getVideoList();
                            for (CallVideoGetUpload callVideoGetUpload : callVideoGetUploadList) {
                                callVideoList.add(callVideoGetUpload);
                            }
                            callVideoGetUploadList.clear();
                            if (videoSelectType) {
                                videoSelectType = false;
                            } else
                                videoSelectType = true;
                            updateVideoListInRecycler();
                            lineLoadingVideo.setVisibility(View.INVISIBLE);
                            rotate.cancel();
                        } else {
                            lineLoadingVideo.setVisibility(View.INVISIBLE);
                            rotate.cancel();
                            Toast.makeText(context, "video not available", Toast.LENGTH_SHORT).show();
                        }
                        mLoadVideoData = null;
                    }
                }

                @Override
                public void onFailure(Call<CallBackVideoGet> call, Throwable t) {
                    Toast.makeText(context, "Something went wrong", Toast.LENGTH_SHORT).show();
                    lineLoadingVideo.setVisibility(View.INVISIBLE);
                    rotate.cancel();
                    mLoadVideoData = null;
                }
            });
        }

        /**
         * Requests the first page. When status is true, the reply's list becomes callVideoList and
         * is handed both to the recycler's setMediaObjects and to the adapter.
         */
        private void initRecyclerView() {
            // This list is a placeholder until the first successful response.
            callVideoList = Collections.synchronizedList(new ArrayList<>());

            if (apiInterface == null) {
                apiInterface = ApiClient.getApiClient().create(ApiInterface.class);
            }
            apiInterface.videoGetting(mUserId, videoSelectType).enqueue(new Callback<CallBackVideoGet>() {
                @Override
                public void onResponse(Call<CallBackVideoGet> call, Response<CallBackVideoGet> response) {
                    if (response.isSuccessful()) {
                        CallBackVideoGet callBackVideoGet = response.body();
                        if (callBackVideoGet.isStatus()) {
                            if (callVideoList == null) {
                                callVideoList = new ArrayList<>();
                            }
                            // The next page request, from loadMoreVideoFromServer, will send
                            // false.
                            videoSelectType = false;
                            callVideoList = callBackVideoGet.getVideoList();
                            // The recycler is set up once. PagerSnapHelper stops each fling on a
                            // single item, and the layout listener starts the first video after
                            // the items are laid out, then removes itself.
                            if (rvdashVideo.getAdapter() == null) {
                                manager = new LinearLayoutManager(context);
                                rvdashVideo.setLayoutManager(manager);
                                rvdashVideo.setMediaObjects(callVideoList);
                                rvDashVideoAdapter = new RvAllVideoOneAdapter(callVideoList, initGlide());
                                rvdashVideo.setAdapter(rvDashVideoAdapter);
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
                            rotate.cancel();
                            lineLoadingVideo.setVisibility(View.INVISIBLE);

                        } else {
                            Toast.makeText(context, "video not available", Toast.LENGTH_SHORT).show();
                            rotate.cancel();
                            lineLoadingVideo.setVisibility(View.INVISIBLE);
                        }
                        mLoadVideoData = null;
                    } else {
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
                            if (rvdashVideo.getAdapter() == null) {
                                manager = new LinearLayoutManager(context);
                                rvdashVideo.setLayoutManager(manager);
                                rvdashVideo.setMediaObjects(callVideoList);
                                rvDashVideoAdapter = new RvAllVideoOneAdapter(callVideoList, initGlide());
                                rvdashVideo.setAdapter(rvDashVideoAdapter);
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
                            lineLoadingVideo.setVisibility(View.INVISIBLE);
                            rotate.cancel();
                        } else {
                            Toast.makeText(context, "video not available", Toast.LENGTH_SHORT).show();
                            lineLoadingVideo.setVisibility(View.INVISIBLE);
                            rotate.cancel();
                        }
                        mLoadVideoData = null;
                    }
                }

                @Override
                public void onFailure(Call<CallBackVideoGet> call, Throwable t) {
                    Toast.makeText(context, "Something went wrong", Toast.LENGTH_SHORT).show();
                    rotate.cancel();
                    lineLoadingVideo.setVisibility(View.INVISIBLE);
                    mLoadVideoData = null;
                }
            });
            Log.v(context.getPackageName(), "Current Thread Name = " + Thread.currentThread().getName());
        }
    }


    /**
     * Thumbnails load through this manager; white appears both while an image loads and when it
     * fails.
     */
    private RequestManager initGlide() {
        RequestOptions options = new RequestOptions()
                .placeholder(R.color.colorWhite)
                .error(R.color.colorWhite);
        return Glide.with(context)
                .setDefaultRequestOptions(options);
    }


    /**
     * Runs one download. onPreExecute opens a dialog that can't be dismissed except with its own
     * cancel button, doInBackground streams the URL into a new file, and onPostExecute reports the
     * count and then either watermarks or finishes. The task is also the cancel button's click
     * listener.
     */
    public class DownloadTask extends AsyncTask<String, Integer, String> implements View.OnClickListener {
        private Context context;
        private PowerManager.WakeLock mWakeLock;
        /**
         * Passed on to the share or download count update that runs after the file is saved.
         */
        String videoId, totalShareOrDownload;

        public DownloadTask(Context context, String videoId, String totalShareOrDownload) {
            this.context = context;
            this.videoId = videoId;
            this.totalShareOrDownload = totalShareOrDownload;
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
                int fileLength = connection.getContentLength();
                // download the file
                input = connection.getInputStream();

                // Stored in the fragment field so that onPostExecute, DownloadWatermark and the
                // cancel handler all work on the same file.
                normalVideoFile = createVideoFileName();
                output = new FileOutputStream(normalVideoFile);
                byte data[] = new byte[4096];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    // stop if the task was cancelled
                    if (isCancelled()) {
                        input.close();
                        // After cancel(true), AsyncTask calls onCancelled instead of
                        // onPostExecute, so this null never reaches the success path.
                        return null;
                    }
                    // For example, 2,000,000 bytes read out of 8,000,000 publishes 25.
                    total += count;
                    // publishing the progress....
                    if (fileLength > 0) // only if total length is known
                        publishProgress((int) (total * 100 / fileLength));
                    output.write(data, 0, count);
                }
            } catch (Exception e) {
                // Any exception, including failing to create the file, becomes the returned
                // message.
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
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            if (videoDownloadType.equals("Download")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                View customView = getLayoutInflater().inflate(R.layout.download_dialog, null);
                TextView tvDialogTitle = customView.findViewById(R.id.tv_dialog_title);
                TextView tvDialogCancel = customView.findViewById(R.id.tv_dialog_cancel);
                // Not cancelable, so the back key or a touch outside leaves it open; only the
                // cancel text closes it.
                builder.setCancelable(false);
                tvDialogTitle.setText("Downloading");
                tvDialogCancel.setOnClickListener(this);
                builder.setView(customView);
                alertDialog = builder.create();
                alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                alertDialog.getWindow().setLayout(getWidth(context) / 100 * 50, ViewGroup.LayoutParams.WRAP_CONTENT);
                alertDialog.show();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                View customView = getLayoutInflater().inflate(R.layout.download_dialog, null);
                TextView tvDialogTitle = customView.findViewById(R.id.tv_dialog_title);
                TextView tvDialogCancel = customView.findViewById(R.id.tv_dialog_cancel);
                builder.setCancelable(false);
                tvDialogTitle.setText("Ready For Sharing");
                tvDialogCancel.setOnClickListener(this);
                builder.setView(customView);
                alertDialog = builder.create();
                alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                alertDialog.getWindow().setLayout(getWidth(context) / 100 * 50, ViewGroup.LayoutParams.WRAP_CONTENT);
                alertDialog.show();
            }
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
        }

        @Override
        protected void onPostExecute(String result) {
            // On an error the dialog closes and downloadTask is cleared so that a new request can
            // start.
            if (result != null) {
                Toast.makeText(context, "Download error: " + result, Toast.LENGTH_LONG).show();
                alertDialog.dismiss();
                alertDialog = null;
                downloadTask = null;
            } else {

                // Adds the new file to the media store so gallery apps can find it; the listener
                // only logs the result.
                MediaScannerConnection.scanFile(context,
                        new String[]{normalVideoFile.getAbsolutePath()},
                        null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            public void onScanCompleted(String path, Uri uri) {
                                Log.i("ExternalStorage", "Scanned " + path + ":");
                                Log.i("ExternalStorage", "-> uri=" + uri);
                            }
                        });
                if (videoDownloadType.equals("Share")) {
                    // The count update is sent before the watermark decision, and its end clears
                    // downloadTask.
                    updateShareCountOnServer(videoId, totalShareOrDownload);
                } else {
                    updateDownloadCountOnServer(videoId, totalShareOrDownload);
                }
                // only videos under 2,000,000 bytes and at most 15 seconds long get a watermark

                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                // A file whose duration can't be read gets no watermark, like an oversized clip.
                float dur = Float.MAX_VALUE;
                try {
                    retriever.setDataSource(normalVideoFile.getAbsolutePath());
                    String durationStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    dur = Long.parseLong(durationStr);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
                // The duration is in milliseconds, so "12500" gives 12.5 s. Float.MAX_VALUE
                // divided by 1000 is still far above 15, so an unreadable duration fails the
                // check.
                float videoDurationInSeconds = dur / 1000;
                try { retriever.release(); } catch (IOException ignored) { } // release() throws from API 29

                if ((normalVideoFile.length() < 2000000) && (videoDurationInSeconds <= 15)) {
                    if (Build.VERSION.SDK_INT <Build.VERSION_CODES.Q) {
                        // run() is called directly on this thread, not started as a new thread.
                        // The dialog stays open here and is closed later in
                        // notifyDownloadSuccessfully or notifyDownloadFailed, which this fragment
                        // receives as the listener handed to FFmpegDownloadVideo.
                        new DownloadWatermark().run();
                    }else {
                        // From API 29 a short clip skips the watermark and finishes here: the
                        // dialog closes, the player resumes, and a download shows its saved path.
                        alertDialog.dismiss();
                        alertDialog = null;
                        if (!simpleExoPlayer.getPlayWhenReady()) {
                            simpleExoPlayer.setPlayWhenReady(true);
                        }
                        if (videoDownloadType.equals("Download")) {
                            Toast.makeText(context, "download Successfully", Toast.LENGTH_SHORT).show();
                            showLineDownloadPath();
                        } else if (videoDownloadType.equals("Share")) {

                            Toast.makeText(context, "Ready for Sharing", Toast.LENGTH_SHORT).show();
                            Intent shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("video/*");
                            shareIntent.setPackage("com.whatsapp");
                            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Hey this is the video subject");
                            SharedPreferences preUrl = context.getSharedPreferences("app_url_path_file", Context.MODE_PRIVATE);
                            String appUrlValue = preUrl.getString("app_url_value", null);
                            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            // newDownload reset waterMarkedVideoFile, and no conversion ran for
                            // this download, so the original file is shared here.
                            if (waterMarkedVideoFile != null)
                                shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, Const.FILE_PROVIDER_AUTHORITY, waterMarkedVideoFile));
                            else {
                                shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, Const.FILE_PROVIDER_AUTHORITY, normalVideoFile));
                            }
                            startActivity(Intent.createChooser(shareIntent, "Share Video"));
                        }
                    }
                } else {
                    // This branch handles files that are too big, too long or of unknown length.
                    // EXTRA_STREAM is always set here, whether or not app_url_value is stored.
                    alertDialog.dismiss();
                    alertDialog = null;
                    if (!simpleExoPlayer.getPlayWhenReady()) {
                        simpleExoPlayer.setPlayWhenReady(true);
                    }
                    if (videoDownloadType.equals("Download")) {
                        Toast.makeText(context, "download Successfully", Toast.LENGTH_SHORT).show();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            showLineDownloadPath();
                        }
                    } else if (videoDownloadType.equals("Share")) {

                        Toast.makeText(context, "Ready for Sharing", Toast.LENGTH_SHORT).show();
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("video/*");
                        shareIntent.setPackage("com.whatsapp");
                        SharedPreferences preUrl = context.getSharedPreferences("app_url_path_file", Context.MODE_PRIVATE);
                        String appUrlValue = preUrl.getString("app_url_value", null);
                        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        if (waterMarkedVideoFile != null)
                            shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, Const.FILE_PROVIDER_AUTHORITY, waterMarkedVideoFile));
                        else {
                            shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, Const.FILE_PROVIDER_AUTHORITY, normalVideoFile));
                        }
                        startActivity(Intent.createChooser(shareIntent, "Share Video"));
                    }
                }
            }
        }

        /**
         * Tells the server about one more download. On status true the recycler increments the
         * download count shown, starting from the total passed in.
         */
        private void updateDownloadCountOnServer(String videoId, String totalDownloads) {
            apiInterface.updateDownloadCount(videoId).enqueue(new Callback<CallShareOrDownload>() {
                @Override
                public void onResponse(Call<CallShareOrDownload> call, Response<CallShareOrDownload> response) {
                    if (response.isSuccessful()) {
                        CallShareOrDownload callShareOrDownload = response.body();
                        if (callShareOrDownload.isStatus()) {
                            interfaceHandleVideoActivityDSCL.incrementDownloads(totalDownloads);
                            // The task has already finished here, so cancel does not stop
                            // anything. Clearing downloadTask is what lets newDownload accept the
                            // next request. Cancel in the dialog may have cleared it already.
                            if (downloadTask != null) downloadTask.cancel(true);
                            downloadTask = null;
                        } else {
                            // A false status counts as a failed update.
                            onFailure(call, new IOException("status false"));
                        }
                    } else {
                        CallShareOrDownload callShareOrDownload = ApiClient.parseErrorBody(response, CallShareOrDownload.class);
                        if (callShareOrDownload == null) {
                            onFailure(call, new IOException("HTTP " + response.code()));
                            return;
                        }
                        if (callShareOrDownload.isStatus()) {
                            interfaceHandleVideoActivityDSCL.incrementDownloads(totalDownloads);
                            if (downloadTask != null) downloadTask.cancel(true);
                            downloadTask = null;
                        } else {
                            onFailure(call, new IOException("status false"));
                        }
                    }

                }

                // A failed update is reported, and the next download or share is accepted.
                @Override
                public void onFailure(Call<CallShareOrDownload> call, Throwable t) {
                    Toast.makeText(context, "Something went wrong", Toast.LENGTH_SHORT).show();
                    downloadTask = null;
                }
            });
        }

        /**
         * Same shape as updateDownloadCountOnServer, but for shares: on success the recycler
         * increments the share count starting from totalShares.
         */
        private void updateShareCountOnServer(String videoId, String totalShares) {
            apiInterface.updateShareCount(videoId).enqueue(new Callback<CallShareOrDownload>() {
                @Override
                public void onResponse(Call<CallShareOrDownload> call, Response<CallShareOrDownload> response) {
                    if (response.isSuccessful()) {
                        CallShareOrDownload callShareOrDownload = response.body();
                        if (callShareOrDownload.isStatus()) {
                            interfaceHandleVideoActivityDSCL.incrementShares(totalShares);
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
                            interfaceHandleVideoActivityDSCL.incrementShares(totalShares);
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
            // Closes the dialog, stops the task if it is still running, resumes the player and
            // deletes both files. Since alertDialog becomes null, a conversion that ends later
            // finds no dialog, and the notify methods do nothing.
            if (v.getId() == R.id.tv_dialog_cancel) {
                alertDialog.dismiss();
                alertDialog = null;
                if (downloadTask != null) {
                    downloadTask.cancel(true);
                    downloadTask = null;
                }
                if (!simpleExoPlayer.getPlayWhenReady()) {
                    simpleExoPlayer.setPlayWhenReady(true);
                }
                if (normalVideoFile != null) {
                    if (normalVideoFile.exists())
                        normalVideoFile.delete();
                }

                if (waterMarkedVideoFile != null) {
                    if (waterMarkedVideoFile.exists())
                        waterMarkedVideoFile.delete();
                }
            }
        }
    }


    /**
     * Runs on the caller's thread. It saves the watermark image once as a PNG, then starts ffmpeg
     * with the image as input 0, the downloaded file as input 1, and a new temp file as the
     * output.
     */
    class DownloadWatermark implements Runnable {
        @Override
        public void run() {
            // The fragment passes itself as the listener, so completion comes back to
            // notifyDownloadSuccessfully or notifyDownloadFailed.
            if (fFmpegDownloadVideo == null) {
                fFmpegDownloadVideo = new FFmpegDownloadVideo(context, DashBoardVideoFragment.this);
                // The library is loaded once, when the converter is first created, and the
                // converter is then reused for later watermarks.
                fFmpegDownloadVideo.loadFfmpegLibrary();
            }
            try {
                waterMarkedVideoFile = createVideoFileName();
                Bitmap watermarkImg = BitmapFactory.decodeResource(getResources(), R.drawable.watermark);
                File file = new File(videoDownloadFloderName.getAbsolutePath() + "/.Zaldevik_Watermark", "watermark.png");
                // The PNG is written only when missing, so later conversions reuse the file
                // already on disk.
                if (!file.exists()) {
                    try {
                        FileOutputStream fos = new FileOutputStream(file);
                        watermarkImg.compress(Bitmap.CompressFormat.PNG, 100, fos);
                        fos.flush();
                        fos.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The command is joined with "~" and split back apart, e.g. "-y~-i~/a.png" becomes
                // ["-y", "-i", "/a.png"], so paths with spaces stay single arguments. -y lets
                // ffmpeg overwrite the empty temp file created just before.
                String[] complexCommand = ("-y~-i~" + file.getAbsolutePath() + "~-i~" + normalVideoFile.getAbsolutePath()
                        + "~-filter_complex~[1:0]fps=10;[1:0]overlay=20:20[1:0]~" + waterMarkedVideoFile.getAbsolutePath()).split("~");
                Log.v(context.getPackageName(), Arrays.toString(complexCommand));
                fFmpegDownloadVideo.startConvert(complexCommand);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Only one download or share runs at a time; a request that arrives while downloadTask is set
     * is dropped. execute uses AsyncTask's serial executor.
     */
    public void newDownload(String downloadUrl, String videoId, String totalDownloads) {
        if (downloadTask == null) {
            normalVideoFile = waterMarkedVideoFile = null;
            downloadTask = new DownloadTask(context, videoId, totalDownloads);
            downloadTask.execute(downloadUrl);
        }
    }

    public int getWidth(Context context) {
        // Screen width in pixels from the default display; the context passed in must be the
        // DashBoardActivity.
        Point point = new Point();
        ((DashBoardActivity) context).getWindowManager().getDefaultDisplay().getSize(point);
        return point.x;
    }

    public void hideLineDownloadPath() {
        // Plays the hide animation and then sets the box invisible so it stays hidden once the
        // animation ends.
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.take_risk_hide_anim);
        lineDownloadLocationBox.startAnimation(animation);
        lineDownloadLocationBox.setVisibility(View.INVISIBLE);
    }

    public void showLineDownloadPath() {
        // Shows where normalVideoFile was saved for 5000 ms, then hides the box; the one-second
        // ticks do nothing.
        tvDownloadLocationPath.setText(normalVideoFile.getAbsolutePath());
        lineDownloadLocationBox.setVisibility(View.VISIBLE);
        new CountDownTimer(5000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                hideLineDownloadPath();
            }
        }.start();
    }

}
