/*
 * Runs the main dashboard screen: a ViewPager on whose page 0 the bottom bar and the feed's
 * playback are active and on whose page 1 a ProfileFragment is given the current video, plus a
 * bottom bar whose buttons slide a profile frame or a login frame over the feed. The feed hands in
 * its SimpleExoPlayer through getSimpleExoPlayer, and tab taps, page changes, lifecycle steps and
 * back presses then pause or resume that one player. Feed events such as comments, likes, paging,
 * downloads and shares arrive through the recycler callback interface and are forwarded to the
 * DashBoardVideoFragment, found by scanning the fragment manager and cached in
 * callbackInterfaceVideoFragment. On creation the server's app version is checked and an update
 * dialog may appear, and resumes check storage permissions. cutAudioFromVideo downloads a video
 * with DownloadTask, has the FFmpeg helper extract its audio, and on success opens MainActivity
 * with the audio path.
 */
package com.zaldevik.appzakas;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.webkit.URLUtil;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.zaldevik.appzakas.adapters.FragmentPagerAdapter;
import com.zaldevik.appzakas.customDashBoardVideoRecycler.RvDashVideoRecycler;
import com.zaldevik.appzakas.ffmpeg.FFmpegCutAudioFromDashBoardRvVideo;
import com.zaldevik.appzakas.fragments.DashBoardVideoFragment;
import com.zaldevik.appzakas.fragments.LoginFragment;
import com.zaldevik.appzakas.fragments.MyProfileFragment;
import com.zaldevik.appzakas.fragments.ProfileFragment;
import com.zaldevik.appzakas.interfaces.InterfaceCloseMyProfileFrag;
import com.zaldevik.appzakas.interfaces.InterfaceCloseProfileFragment;
import com.zaldevik.appzakas.retrofitFunctanalities.ApiClient;
import com.zaldevik.appzakas.retrofitFunctanalities.ApiInterface;
import com.zaldevik.appzakas.retrofitFunctanalities.callBackClasses.CallVersionCheck;
import com.zaldevik.appzakas.retrofitFunctanalities.callBackClasses.CallVideoGetUpload;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as the callback target for the feed recycler, for both profile screens' close requests and
 * for the FFmpeg audio helper, so most public methods here are invoked from those classes rather
 * than from this one.
 */
public class DashBoardActivity extends AppCompatActivity implements View.OnClickListener, RvDashVideoRecycler.InterfaceSendSimpleExoPlayer, InterfaceCloseProfileFragment, InterfaceCloseMyProfileFrag, FFmpegCutAudioFromDashBoardRvVideo.InterfaceCutAudioFromVideo {
/**
 * Records which bottom-bar tab currently owns the profile frame: 0 home, 1 search, 3 notify, 4
 * profile; the plus button never sets it. A second tap on the same tab compares against this value
 * and does nothing.
 */
int bottomCurrentFragment =0;
ViewPager fragmentPager;
LinearLayout lineHome,lineSearch,linePlus,lineNotify,lineProfile;
ConstraintLayout conBottomFeatures;
FragmentPagerAdapter fragmentPagerAdapter;
Animation bottomFragmentCommingAnimation,bottomFragmentGoingAnimation;
Context context;
FrameLayout frameProfile, frameLogin;
ImageView ivPlayVideo;
/**
 * Cached DashBoardVideoFragment seen through its callback interface. Most forwarding methods scan
 * the fragment manager only while this is null; ShowCommentFragment rescans and overwrites it on
 * every call.
 */
CallbackInterfaceVideoFragment callbackInterfaceVideoFragment;
/**
 * Built on the first version mismatch and then reused, so the listeners and the cancelable setting
 * chosen at that first build stay for the activity's life.
 */
AlertDialog appUpdateDialog = null;
/**
 * Update link from the last mismatching version response; read by the tv_update click.
 */
String appUpdateurl;
/**
 * Last page reported by onPageSelected (0 or 1); onResume and onBackPressed use it to decide
 * whether to resume playback or page back.
 */
int currentPagerPosition;
ApiInterface apiInterface;
/**
 * The feed item currently on screen, reported by sendVideoCurrentDataObject. Its id and counters
 * go into download and share requests, and the object is passed to the profile page.
 */
CallVideoGetUpload rvDashCurrentVideoDataObject;
/**
 * A freshly uploaded video passed in through the launch intent; it is delivered once to the video
 * fragment and then set back to null.
 */
CallVideoGetUpload mCallVideoGetUpload;
ProfileFragment profileFragment;
LinearLayout lineLoadingVideo;
ImageView ivLoadingVideoIcon;
/**
 * Spinner animation for ivLoadingVideoIcon while a download or cut runs; cancelled by every path
 * that ends the job.
 */
RotateAnimation rotate;

/**
 * Created on the first conversion and then reused for later ones.
 */
FFmpegCutAudioFromDashBoardRvVideo fFmpegCutAudioFromDashBoardRvVideo;
/**
 * Non-null from newDownload until the job ends; newDownload uses it as a busy flag to refuse a
 * second job.
 */
DownloadTask downloadTask;
/**
 * normalVideoFile is the downloaded video and audioFile the conversion output; both are temp files
 * created inside mAudioFolder.
 */
File audioFile,normalVideoFile;
/**
 * Set by createAudioFolder; both file name helpers create their files here, so it must be set
 * before a DownloadTask runs.
 */
File mAudioFolder;


/**
 * Storage permissions checked on each resume by checkAndRequestPermission.
 */
String[] appPermission = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE};

    /**
     * Owned by the feed and handed in through getSimpleExoPlayer; every player branch here is
     * skipped while it is null, and onDestroy releases it.
     */
    SimpleExoPlayer simpleExoPlayer ;
    /**
     * Gates the plus and profile tabs: when false they open the login frame instead.
     */
    boolean userLoginStatus;
    String mUserId;
    // Set when the storage prompt is answered with a denial; the resume that the answer brings
    // then asks no more.
    boolean permissionDenied;


    @Override

    protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_dash_board);
        context = this;
     // Login state and user id come from the launching intent; a missing extra gives false and
     // null.
     Intent intent = getIntent();
     userLoginStatus = intent.getBooleanExtra("login_status",false);
     mUserId = intent.getStringExtra("user_id");

        // An uploaded-video extra means the user just uploaded, so the login flag is forced on and
        // the id is read from the "Login_Pref" store instead of the intent; getString yields null
        // if nothing was stored under "user_id".
        mCallVideoGetUpload= getIntent().getParcelableExtra("uploaded video obj");
        if (mCallVideoGetUpload != null){
            userLoginStatus = true;
            SharedPreferences userIdPref = getSharedPreferences("Login_Pref",MODE_PRIVATE);
            mUserId=  userIdPref.getString("user_id",null);
        }

    fragmentPager = findViewById(R.id.fragmentPager);
    lineHome = findViewById(R.id.line_home);
    lineSearch = findViewById(R.id.line_search);
    linePlus = findViewById(R.id.line_plus);
    lineNotify = findViewById(R.id.line_notify);
    lineProfile = findViewById(R.id.line_profile);
    conBottomFeatures = findViewById(R.id.cv_bottom_features);
    frameProfile = findViewById(R.id.frame_my_profile);
    ivPlayVideo = findViewById(R.id.iv_play_video);
    frameLogin = findViewById(R.id.frame_login);
    lineLoadingVideo = findViewById(R.id.line_loading_video);
    ivLoadingVideoIcon = findViewById(R.id.iv_loading_video_icon);
    //animation
        rotate = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(1000);
        rotate.setRepeatCount(Animation.INFINITE);

    // Every bottom-bar button and the play overlay share onClick, which dispatches on the view id.
    lineProfile.setOnClickListener(this);
    lineNotify.setOnClickListener(this);
    lineSearch.setOnClickListener(this);
    linePlus.setOnClickListener(this);
    lineHome.setOnClickListener(this);
    ivPlayVideo.setOnClickListener(this);

        //Screen On until using this app
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

     fragmentPagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager(),FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    fragmentPager.setAdapter(fragmentPagerAdapter);
        // The Retrofit service must exist before checkVersionFromServer runs at the end of
        // onCreate.
        if (apiInterface == null){
            apiInterface = ApiClient.getApiClient().create(ApiInterface.class);
        }
        fragmentPager.addOnAdapterChangeListener(new ViewPager.OnAdapterChangeListener() {
        @Override
        public void onAdapterChanged(@NonNull ViewPager viewPager, @Nullable PagerAdapter oldAdapter, @Nullable PagerAdapter newAdapter) {
        }
    });

        fragmentPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }
        @Override
        public void onPageSelected(int position) {
        if (position == 0){
            conBottomFeatures.setVisibility(View.VISIBLE);
            currentPagerPosition = position;


            // play videos after swipe accoring to the play or pause button
            if (simpleExoPlayer!=null){
                if (!simpleExoPlayer.getPlayWhenReady()) {
                    simpleExoPlayer.setPlayWhenReady(true);
                }else {

                        simpleExoPlayer.setPlayWhenReady(false);

                }
            }
        }
        // Page 1 hides the bottom bar, pauses the feed and passes the current feed item and user
        // id to the profile page; the profile update happens only once a player has been handed
        // in.
        if (position == 1){
            conBottomFeatures.setVisibility(View.INVISIBLE);

            if (simpleExoPlayer!=null){
                if (simpleExoPlayer.getPlayWhenReady()) {
                      simpleExoPlayer.setPlayWhenReady(false);
                }

                // The ProfileFragment is looked up once among the fragment manager's fragments and
                // cached; on the first lookup the item is passed only if one has been reported,
                // later visits pass it as it stands.
                if (profileFragment == null) {
                    ArrayList<Fragment> fragments = (ArrayList<Fragment>) getSupportFragmentManager().getFragments();
                    for (Fragment fragment :
                            fragments) {
                        if(fragment instanceof ProfileFragment){
                            profileFragment = ((ProfileFragment) fragment);
                            if (rvDashCurrentVideoDataObject!=null){
                                profileFragment.setCurrentVideoObject(rvDashCurrentVideoDataObject,mUserId);
                            }
                            break;
                        }
                    }
                }else {
                    profileFragment.setCurrentVideoObject(rvDashCurrentVideoDataObject,mUserId);
                }
            }
            // Removes the play overlay so it does not sit over the profile page.
            hidePlayPause();

            currentPagerPosition = position;

        }

        }
        @Override
        public void onPageScrollStateChanged(int state) {

        }
    });
        // Asynchronous: the result arrives later on Retrofit's callback, after onCreate has
        // returned.
        checkVersionFromServer();
}

    /**
     * Fetches the server's version record. When its status is true, the update link is stored in
     * the "app_url_path_file" preferences under "app_url_value", and the server version string is
     * compared with this package's versionCode written as a decimal string. Any difference shows
     * the update dialog, not only a newer server value: server "12" with installed 12 shows
     * nothing, while server "12" with installed 13 also shows the dialog.
     */
    private void checkVersionFromServer() {
        apiInterface.getVersion().enqueue(new Callback<CallVersionCheck>() {
            @Override
            public void onResponse(Call<CallVersionCheck> call, Response<CallVersionCheck> response) {
                if (response.isSuccessful()){
                    CallVersionCheck mCallVersionCheck = response.body();
                    if (mCallVersionCheck.isStatus()){
                        try {
                            // Reads this package's own integer versionCode; NameNotFoundException
                            // is caught below and skips the rest of the check.
                            int currentVersionCode = getPackageManager().getPackageInfo(context.getPackageName(),0).versionCode;

                            SharedPreferences appPath =context.getSharedPreferences("app_url_path_file",MODE_PRIVATE);
                            SharedPreferences.Editor editAppPath  = appPath.edit();
                            editAppPath.putString("app_url_value",mCallVersionCheck.getApp_url());
                            // commit writes synchronously, so the link is stored before any dialog
                            // appears.
                            editAppPath.commit();


                            // A plain string comparison, so "012" and 12 count as different.
                            if (!mCallVersionCheck.getVersion().equals(String.valueOf(currentVersionCode))){
                                appUpdateurl= mCallVersionCheck.getApp_url();
                                // The dialog is built once and kept in appUpdateDialog. Later version
                                // checks only show it again.
                                if (appUpdateDialog == null) {
                                    // The dialog is not cancelable, so back and outside touches
                                    // leave it open; only tv_update and tv_update_cancel, both
                                    // routed to onClick, close it.
                                    AlertDialog.Builder updateDialog = new AlertDialog.Builder(DashBoardActivity.this.context);
                                    View dialogView = getLayoutInflater().inflate(R.layout.app_update_dialog, null);
                                updateDialog.setView(dialogView);
                                updateDialog.setCancelable(false);
                                TextView tvUpdateCancel = dialogView.findViewById(R.id.tv_update_cancel);
                                TextView tvUpdate = dialogView.findViewById(R.id.tv_update);
                                tvUpdate.setOnClickListener(DashBoardActivity.this::onClick);
                                tvUpdateCancel.setOnClickListener(DashBoardActivity.this::onClick);
                                appUpdateDialog = updateDialog.create();
                                // A transparent window background lets the inflated layout's own
                                // shape show instead of the default dialog frame.
                                appUpdateDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                appUpdateDialog.show();

                            } else if (appUpdateDialog.isShowing()) {
                                appUpdateDialog.show();
                            }else {
                                appUpdateDialog.show();
                            }
                            }
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                }else {
                        // An unsuccessful response is expected to carry the same JSON shape in its
                        // error body and goes through the same version logic. A body that is not
                        // JSON, or is empty, is a failed call.
                        CallVersionCheck mCallVersionCheck = ApiClient.parseErrorBody(response, CallVersionCheck.class);
                        if (mCallVersionCheck == null) {
                            onFailure(call, new IOException("HTTP " + response.code()));
                            return;
                        }
                    // Same handling as the successful branch, except that a dialog built here is
                    // cancelable; whichever branch builds the dialog first fixes that setting.
                    if (mCallVersionCheck.isStatus()){
                        try {
                            int currentVersionCode = getPackageManager().getPackageInfo(context.getPackageName(),0).versionCode;

                            SharedPreferences appPath =context.getSharedPreferences("app_url_path_file",MODE_PRIVATE);
                            SharedPreferences.Editor editAppPath  = appPath.edit();
                            editAppPath.putString("app_url_value",mCallVersionCheck.getApp_url());
                            editAppPath.commit();


                            if (!mCallVersionCheck.getVersion().equals(String.valueOf(currentVersionCode))){
                                appUpdateurl= mCallVersionCheck.getApp_url();
                                if (appUpdateDialog == null) {
                                    AlertDialog.Builder updateDialog = new AlertDialog.Builder(DashBoardActivity.this.context);
                                    View dialogView = getLayoutInflater().inflate(R.layout.app_update_dialog, null);
                                    updateDialog.setView(dialogView);
                                    updateDialog.setCancelable(true);
                                    TextView tvUpdateCancel = dialogView.findViewById(R.id.tv_update_cancel);
                                    TextView tvUpdate = dialogView.findViewById(R.id.tv_update);
                                    tvUpdate.setOnClickListener(DashBoardActivity.this::onClick);
                                    tvUpdateCancel.setOnClickListener(DashBoardActivity.this::onClick);
                                    appUpdateDialog = updateDialog.create();
                                    appUpdateDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                    appUpdateDialog.show();

                                } else if (appUpdateDialog.isShowing()) {
                                    appUpdateDialog.show();
                                }else {
                                    appUpdateDialog.show();
                                }
                            }
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            // Also reached from the error branch above when the error body cannot be parsed, with
            // an IOException naming the HTTP code.
            @Override
            public void onFailure(Call<CallVersionCheck> call, Throwable t) {
                // The user is told; the check runs again on the next start.
                Toast.makeText(context, "Something went wrong", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override

    public void onClick(View view) {
    // Each tab except home pauses the player first, then shows or hides the overlay frames for
    // that tab.
    switch (view.getId()){
        // Home hides both overlay frames, resets the tab index to 0 and resumes a paused player;
        // the bottom bar's visibility is left as it is.
        case R.id.line_home:
                bottomCurrentFragment = 0;
                if(simpleExoPlayer!=null){
                    if (!simpleExoPlayer.getPlayWhenReady()) {
                        simpleExoPlayer.setPlayWhenReady(true);
                    }}
                    if (frameProfile.getVisibility() == View.VISIBLE){
                        frameProfile.setVisibility(View.INVISIBLE);
                    }
                    if (frameLogin!=null) {
                        if (frameLogin.getVisibility() == View.VISIBLE) {
                            frameLogin.setVisibility(View.INVISIBLE);
                        }
                    }
                    break;
        // Search hides the login frame and, if the profile frame is hidden, slides it in and
        // restores the bottom bar. No fragment is placed in frame_my_profile here, so the frame
        // shows whatever it already holds.
        case R.id.line_search:
            if (simpleExoPlayer!=null){
            if (simpleExoPlayer.getPlayWhenReady()) {
                simpleExoPlayer.setPlayWhenReady(false);
            }}
            if (frameLogin!=null) {
                if (frameLogin.getVisibility() == View.VISIBLE) {
                    frameLogin.setVisibility(View.INVISIBLE);
                }
            }
            if (frameProfile.getVisibility() == View.INVISIBLE) {
                if (conBottomFeatures.getVisibility() == View.INVISIBLE){
                    Animation animation1 = AnimationUtils.loadAnimation(context, R.anim.speed_and_timer_option_comming_anim);
                    conBottomFeatures.setAnimation(animation1);
                    conBottomFeatures.setVisibility(View.VISIBLE);
                }

                bottomFragmentCommingAnimation = AnimationUtils.loadAnimation(context, R.anim.dash_bottom_fragment_comming_anim);
                frameProfile.setAnimation(bottomFragmentCommingAnimation);
                frameProfile.setVisibility(View.VISIBLE);
                bottomCurrentFragment = 1;
            }else if (bottomCurrentFragment == 1){

            }else {
                bottomCurrentFragment = 1;
            }

            break;
        // Plus opens MainActivity with the user id only for a logged-in user on Android below 10
        // (API 29); on 10 and above it shows a message. A logged-out user gets the login frame
        // instead.
        case R.id.line_plus:
            if (simpleExoPlayer!=null){
                if (simpleExoPlayer.getPlayWhenReady()) {
                    simpleExoPlayer.setPlayWhenReady(false);
                }}
                if (userLoginStatus) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    Intent intent = new Intent(this, MainActivity.class);
                    intent.putExtra("user_id", mUserId);
                    startActivity(intent);
                }else {
                    Toast.makeText(this.context, "This Feature Comming Soon in your phone", Toast.LENGTH_SHORT).show();
                }
                }else {
                    if (frameProfile.getVisibility() == View.VISIBLE){
                        frameProfile.setVisibility(View.INVISIBLE);
                    }
                    // Looked up again if the field is null before its visibility is read.
                    if (frameLogin== null){
                        frameLogin = findViewById(R.id.frame_login);
                    }
                    // If the login frame is already up nothing happens; otherwise the bottom bar
                    // slides out, the frame slides in, and a new LoginFragment replaces its
                    // content.
                    if (frameLogin.getVisibility() == View.VISIBLE){

                    }else {
                        Animation animation1 = AnimationUtils.loadAnimation(context, R.anim.speed_and_timer_option_going_anim);
                        conBottomFeatures.setAnimation(animation1);
                        conBottomFeatures.setVisibility(View.INVISIBLE);

                        Animation animationSpeed = AnimationUtils.loadAnimation(context, R.anim.dash_bottom_fragment_comming_anim);
                        frameLogin.setAnimation(animationSpeed);
                        frameLogin.setVisibility(View.VISIBLE);

                        LoginFragment loginFragment = new LoginFragment();
                        getSupportFragmentManager().beginTransaction().replace(R.id.frame_login,loginFragment).commit();



                    }
                }

                    break;
        // Notify behaves like search but records tab 3.
        case R.id.line_notify:
            if (simpleExoPlayer!=null){
                if (simpleExoPlayer.getPlayWhenReady()) {
                    simpleExoPlayer.setPlayWhenReady(false);
                }}
                if (frameLogin!=null) {
                    if (frameLogin.getVisibility() == View.VISIBLE) {
                        frameLogin.setVisibility(View.INVISIBLE);
                    }
                }
                if (frameProfile.getVisibility() == View.INVISIBLE) {
                    if (conBottomFeatures.getVisibility() == View.INVISIBLE){
                        Animation animation1 = AnimationUtils.loadAnimation(context, R.anim.speed_and_timer_option_comming_anim);
                        conBottomFeatures.setAnimation(animation1);
                        conBottomFeatures.setVisibility(View.VISIBLE);
                    }

                    bottomFragmentCommingAnimation = AnimationUtils.loadAnimation(context, R.anim.dash_bottom_fragment_comming_anim);
                    frameProfile.setAnimation(bottomFragmentCommingAnimation);
                    frameProfile.setVisibility(View.VISIBLE);
                    bottomCurrentFragment = 3;
                }else if (bottomCurrentFragment == 3){

                }else {
                    bottomCurrentFragment = 3;
                }

            break;
        // For a logged-in user the profile frame gets a new MyProfileFragment for mUserId: with a
        // slide-in when the frame is hidden, or replaced in place when another tab owns the
        // visible frame. A repeat tap while tab 4 owns it does nothing. A logged-out user gets the
        // login frame as with plus.
        case R.id.line_profile:
            if (userLoginStatus) {
                    if (simpleExoPlayer != null) {
                        if (simpleExoPlayer.getPlayWhenReady()) {
                            simpleExoPlayer.setPlayWhenReady(false);
                        }
                    }
                    if (frameProfile.getVisibility() == View.INVISIBLE) {
                        bottomFragmentCommingAnimation = AnimationUtils.loadAnimation(context, R.anim.dash_bottom_fragment_comming_anim);
                        frameProfile.setAnimation(bottomFragmentCommingAnimation);
                        frameProfile.setVisibility(View.VISIBLE);
                        bottomCurrentFragment = 4;
                        MyProfileFragment myProfileFragment = new MyProfileFragment(mUserId);
                        getSupportFragmentManager().beginTransaction().replace(R.id.frame_my_profile, myProfileFragment).commit();
                    } else if (bottomCurrentFragment == 4) {

                    } else {
                        bottomCurrentFragment = 4;
                        MyProfileFragment myProfileFragment = new MyProfileFragment(mUserId);
                        getSupportFragmentManager().beginTransaction().replace(R.id.frame_my_profile, myProfileFragment).commit();
                    }
            }else {
                      if (simpleExoPlayer!=null){
                if (simpleExoPlayer.getPlayWhenReady()) {
                    simpleExoPlayer.setPlayWhenReady(false);
                }}
                    if (frameProfile.getVisibility() == View.VISIBLE){
                        frameProfile.setVisibility(View.INVISIBLE);
                    }
                if (frameLogin== null){
                    frameLogin = findViewById(R.id.frame_login);
                }
                if (frameLogin.getVisibility() == View.VISIBLE){

                }else {
                    Animation animation1 = AnimationUtils.loadAnimation(context, R.anim.speed_and_timer_option_going_anim);
                    conBottomFeatures.setAnimation(animation1);
                    conBottomFeatures.setVisibility(View.INVISIBLE);

                    Animation animationSpeed = AnimationUtils.loadAnimation(context, R.anim.dash_bottom_fragment_comming_anim);
                    frameLogin.setAnimation(animationSpeed);
                    frameLogin.setVisibility(View.VISIBLE);

                    LoginFragment loginFragment = new LoginFragment();
                    getSupportFragmentManager().beginTransaction().replace(R.id.frame_login,loginFragment).commit();



                }
            }
            break;
        // Acts only on a paused player: it starts playback and fades the overlay out.
        // callShowPlayButton brings the overlay back.
        case R.id.iv_play_video:

                    if (simpleExoPlayer!=null){
                        if (!simpleExoPlayer.getPlayWhenReady()) {
                            simpleExoPlayer.setPlayWhenReady(true);
                            Animation anim = AnimationUtils.loadAnimation(context, R.anim.take_risk_hide_anim);
                            ivPlayVideo.setAnimation(anim);
                            ivPlayVideo.setVisibility(View.INVISIBLE);

                        }}


            break;
        // Dismisses first, then opens the update link with any app handling ACTION_VIEW;
        // ActivityNotFoundException means no app can open it.
        case R.id.tv_update:
            appUpdateDialog.dismiss();
            try {
                boolean validateUpdateUrl = URLUtil.isValidUrl(appUpdateurl);
                if (validateUpdateUrl){
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(appUpdateurl));
                    context.startActivity(intent);
                    // The player is handed in by the feed, which may not have done so yet.
                    if (simpleExoPlayer!=null && simpleExoPlayer.getPlayWhenReady()){
                        simpleExoPlayer.setPlayWhenReady(false);
                    }
                }else {
                    Toast.makeText(context," Please update from Play store", Toast.LENGTH_LONG).show();
                }
            } catch (ActivityNotFoundException anfe) {
                Toast.makeText(context, " You don't have any browser to open web page", Toast.LENGTH_LONG).show();
            }
            break;
        // Only dismisses; the dialog object is kept, so the next mismatching check shows it again.
        case R.id.tv_update_cancel:
            appUpdateDialog.dismiss();
            break;
    }
    }



    @Override
    public void getSimpleExoPlayer(SimpleExoPlayer simpleExoPlayer) {
    this.simpleExoPlayer = simpleExoPlayer;


    }

    @Override
    public void ShowCommentFragment(CallVideoGetUpload mItemVideoDataObject) {

            ArrayList<Fragment> fragments = (ArrayList<Fragment>) getSupportFragmentManager().getFragments();
            for (Fragment fragment :
                    fragments) {
                if(fragment instanceof DashBoardVideoFragment){
                    callbackInterfaceVideoFragment= ((CallbackInterfaceVideoFragment) fragment);

                     callbackInterfaceVideoFragment.showVideoComment(mItemVideoDataObject);

                    Animation animation1 = AnimationUtils.loadAnimation(context, R.anim.speed_and_timer_option_going_anim);
                    conBottomFeatures.startAnimation(animation1);
                    conBottomFeatures.setVisibility(View.INVISIBLE);
                    break;
                }
            }






    }

    //Like function from adapter
    @Override
    public void onLikeClick(CallVideoGetUpload mItemVideoDataObject) {



        // Uses the cached fragment, or finds and caches it; if no DashBoardVideoFragment exists
        // the like is dropped.
        if(callbackInterfaceVideoFragment!=null){
            callbackInterfaceVideoFragment.likeVideo(mItemVideoDataObject);

        }else {
            ArrayList<Fragment> fragments = (ArrayList<Fragment>) getSupportFragmentManager().getFragments();
            for (Fragment fragment :
                    fragments) {
                if(fragment instanceof DashBoardVideoFragment){
                    callbackInterfaceVideoFragment= ((CallbackInterfaceVideoFragment) fragment);
                    callbackInterfaceVideoFragment.likeVideo(mItemVideoDataObject);
                    break;
                }
            }
        }
    }

    /**
     * INVISIBLE keeps the overlay's layout space, unlike hidePlayPause, which uses GONE.
     */
    @Override
    public void callShowPlayButton() {

        Animation anim = AnimationUtils.loadAnimation(context, R.anim.take_risk_show_anim);
        ivPlayVideo.setAnimation(anim);
        ivPlayVideo.setVisibility(View.VISIBLE);

    }

    @Override
    public void callHidePlayButton() {

        Animation anim = AnimationUtils.loadAnimation(context, R.anim.take_risk_hide_anim);
        ivPlayVideo.setAnimation(anim);
        ivPlayVideo.setVisibility(View.INVISIBLE);

    }

    /**
     * Asks the video fragment to load the next batch into its adapter, finding and caching it
     * first if needed.
     */
    @Override
    public void callAddMoreVideoData() {

        if(callbackInterfaceVideoFragment!=null){
            callbackInterfaceVideoFragment.addMoreVideoDataInAdapter();

        }else {
            ArrayList<Fragment> fragments = (ArrayList<Fragment>) getSupportFragmentManager().getFragments();
            for (Fragment fragment :
                    fragments) {
                if (fragment instanceof DashBoardVideoFragment) {
                    callbackInterfaceVideoFragment = ((CallbackInterfaceVideoFragment) fragment);
                    callbackInterfaceVideoFragment.addMoreVideoDataInAdapter();
                    break;
                }
            }
        }
    }

    @Override
    public void sendVideoCurrentDataObject(CallVideoGetUpload mCallVideoGetUpload) {
        this.rvDashCurrentVideoDataObject = mCallVideoGetUpload;

        if (this.mCallVideoGetUpload!= null){

         if(callbackInterfaceVideoFragment!=null){
            callbackInterfaceVideoFragment.sendVideoData(this.mCallVideoGetUpload,simpleExoPlayer);

            this.mCallVideoGetUpload = null;

        } else{
            ArrayList<Fragment> fragments = (ArrayList<Fragment>) getSupportFragmentManager().getFragments();
            for (Fragment fragment :
                    fragments) {
                if (fragment instanceof DashBoardVideoFragment) {
                    callbackInterfaceVideoFragment = ((CallbackInterfaceVideoFragment) fragment);
                    callbackInterfaceVideoFragment.sendVideoData(this.mCallVideoGetUpload,simpleExoPlayer);

                    this.mCallVideoGetUpload = null;
                    break;
                }
            }
        }

        }
    }

    //implementation of disptacher download click method
    @Override
    public void callDownloadVideoData(String mDownload) {
        if (simpleExoPlayer!=null){
            if (simpleExoPlayer.getPlayWhenReady()) {
                simpleExoPlayer.setPlayWhenReady(false);

                if(callbackInterfaceVideoFragment!=null){

                    callbackInterfaceVideoFragment.downloadVideo(mDownload,this.rvDashCurrentVideoDataObject.getVideo_id(),this.rvDashCurrentVideoDataObject.getDownload(),simpleExoPlayer);

                }else {
                    ArrayList<Fragment> fragments = (ArrayList<Fragment>) getSupportFragmentManager().getFragments();
                    for (Fragment fragment :
                            fragments) {
                        if (fragment instanceof DashBoardVideoFragment) {
                            callbackInterfaceVideoFragment = ((CallbackInterfaceVideoFragment) fragment);
                            callbackInterfaceVideoFragment.downloadVideo(mDownload,this.rvDashCurrentVideoDataObject.getVideo_id(),this.rvDashCurrentVideoDataObject.getDownload(),simpleExoPlayer);


                            break;
                        }
                    }
                }
            }
        }
     }

    //implementation of disptacher share click method
    @Override
    public void callShareVideoData(String mShare) {
        if (simpleExoPlayer!=null){

            if (simpleExoPlayer.getPlayWhenReady()) {
                simpleExoPlayer.setPlayWhenReady(false);

                if(callbackInterfaceVideoFragment!=null){

                    callbackInterfaceVideoFragment.shareVideo(mShare,this.rvDashCurrentVideoDataObject.getVideo_id(),this.rvDashCurrentVideoDataObject.getShare(), simpleExoPlayer);

                }else {
                    ArrayList<Fragment> fragments = (ArrayList<Fragment>) getSupportFragmentManager().getFragments();
                    for (Fragment fragment :
                            fragments) {
                        if (fragment instanceof DashBoardVideoFragment) {
                            callbackInterfaceVideoFragment = ((CallbackInterfaceVideoFragment) fragment);
                            callbackInterfaceVideoFragment.shareVideo(mShare,this.rvDashCurrentVideoDataObject.getVideo_id(),this.rvDashCurrentVideoDataObject.getShare(), simpleExoPlayer);


                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Moves the pager to page 1 with an animated scroll, where onPageSelected handles the profile
     * page, and pauses the player if it is still playing.
     */
    @Override
    public void openUserAccountOnFollowClick() {
        fragmentPager.setCurrentItem(1,true);
        if (simpleExoPlayer!=null){

            if (simpleExoPlayer.getPlayWhenReady()) {
                simpleExoPlayer.setPlayWhenReady(false);
            }
        }
    }

    //Audio/video converting interface
    @Override
    public void cutAudioFromVideo(String videoPath) {
        createAudioFolder();
        newDownload(videoPath);
    }

    @Override
    public void hidePlayPauseBtn() {

        hidePlayPause();
    }

    /**
     * GONE removes the overlay from layout; used when leaving the feed for the profile page.
     */
    private void hidePlayPause() {
        if (ivPlayVideo.getVisibility() == View.VISIBLE){
            ivPlayVideo.setVisibility(View.GONE);
        }
    }

    @Override
    public void closeProfileFragment() {
        fragmentPager.setCurrentItem(0,true);

        if (simpleExoPlayer!=null){

            if (!simpleExoPlayer.getPlayWhenReady()) {
                simpleExoPlayer.setPlayWhenReady(true);
            }
        }


    }

    @Override
    public void closeMyProfileFragment() {
        if (frameProfile.getVisibility() == View.VISIBLE) {
            bottomFragmentGoingAnimation = AnimationUtils.loadAnimation(context, R.anim.dash_bottom_fragment_going_anim);
            frameProfile.setAnimation(bottomFragmentGoingAnimation);
            frameProfile.setVisibility(View.INVISIBLE);
            bottomCurrentFragment = 0;
            if (simpleExoPlayer!=null) {
                if (!simpleExoPlayer.getPlayWhenReady()) {

                    simpleExoPlayer.setPlayWhenReady(true);

                }
            }
        } }


    @Override
    protected void onPostResume() {
        super.onPostResume();
        // This runs on every resume, so a denied permission is asked for again each time the
        // activity comes back to the foreground, except on the resume that follows the denial
        // itself (a lasting denial is answered at once, which would ask again without end).
        if (permissionDenied) {
            permissionDenied = false;
        } else {
            checkAndRequestPermission();
        }
    }

    /**
     * Runtime permissions exist only from Android 6 (API 23). Missing permissions are requested;
     * then, for each one, a true rationale answer (an earlier plain denial) sets
     * "permission_file_status_key" in "Permission_file_pref". A false rationale with that flag set
     * means a lasting denial, and the app's settings page is opened. On first launch both are
     * false, so only the system prompt appears.
     */
    private void checkAndRequestPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> listPermission = new ArrayList<>();
            for (int i = 0; i < appPermission.length; i++) {
                if (ActivityCompat.checkSelfPermission(DashBoardActivity.this, appPermission[i]) != PackageManager.PERMISSION_GRANTED) {
                    listPermission.add(appPermission[i]);
                }
            }
            if (!listPermission.isEmpty()) {
                // FILE_READ_WRITE_PERMISION is also used for the settings screen launched below. Only
                // onRequestPermissionsResult checks it.
                ActivityCompat.requestPermissions(this, listPermission.toArray(new String[listPermission.size()]), Const.FILE_READ_WRITE_PERMISION);
                // The prompt from requestPermissions is asynchronous, so the rationale check here
                // reflects answers given on earlier prompts, not the one just shown.
                for (String permission : listPermission) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(DashBoardActivity.this, permission)) {
                        SharedPreferences permissionshardpref =getSharedPreferences("Permission_file_pref", MODE_PRIVATE);
                        SharedPreferences.Editor permissionshardprefeditor = permissionshardpref.edit();
                        permissionshardprefeditor.putBoolean("permission_file_status_key",true);
                        permissionshardprefeditor.commit();
                    } else {

                        SharedPreferences permissionshardpref =getSharedPreferences("Permission_file_pref", MODE_PRIVATE);
                        boolean permissionDeniedBefore = permissionshardpref.getBoolean("permission_file_status_key",false);
                        //previously permission denied
                        if (permissionDeniedBefore == false) {

                        } else {
                            // The "package" URI opens this app's own details page in system
                            // settings.
                            Intent in = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            in.setData(uri);
                            startActivityForResult(in, Const.FILE_READ_WRITE_PERMISION);
                        }
                    }
                }
            }
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == Const.FILE_READ_WRITE_PERMISION) {
            List<String> listRequiedPermission = new ArrayList<>();
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    listRequiedPermission.add(appPermission[i]);
                }
            }
            if (!listRequiedPermission.isEmpty()) {
                // A denial is asked again on a later resume, not at once.
                permissionDenied = true;
            }
        }
    }


@Override
protected void onResume() {
    super.onResume();

        if (simpleExoPlayer!=null){
            if (currentPagerPosition == 0 && frameProfile.getVisibility()==View.INVISIBLE && frameLogin.getVisibility() == View.INVISIBLE) {
                if (!simpleExoPlayer.getPlayWhenReady()) {
                    simpleExoPlayer.setPlayWhenReady(true);
                }
            }
        }

        //Screen On until using this app
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    }

@Override
protected void onDestroy() {
    super.onDestroy();

    if (simpleExoPlayer!=null){
        if (simpleExoPlayer.getPlayWhenReady()) {
            simpleExoPlayer.setPlayWhenReady(false);
        }
        simpleExoPlayer.release();
    }
}

@Override
protected void onPause() {
    super.onPause();
    if (simpleExoPlayer!=null){
        if (simpleExoPlayer.getPlayWhenReady()) {
            simpleExoPlayer.setPlayWhenReady(false);
        }
    }
    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

}
    @Override
    public void onBackPressed() {
    if (callbackInterfaceVideoFragment == null){
        ArrayList<Fragment> fragments = (ArrayList<Fragment>) getSupportFragmentManager().getFragments();
        for (Fragment fragment :
                fragments) {
            if(fragment instanceof DashBoardVideoFragment){
                callbackInterfaceVideoFragment= ((CallbackInterfaceVideoFragment) fragment);


                break;
            }
        }}
        if (frameProfile.getVisibility() == View.VISIBLE) {
            bottomFragmentGoingAnimation = AnimationUtils.loadAnimation(context, R.anim.dash_bottom_fragment_going_anim);
            frameProfile.setAnimation(bottomFragmentGoingAnimation);
            frameProfile.setVisibility(View.INVISIBLE);
            bottomCurrentFragment = 0;
            if (simpleExoPlayer!=null) {
                if (!simpleExoPlayer.getPlayWhenReady()) {

                    simpleExoPlayer.setPlayWhenReady(true);

                }
            }
        }else if (currentPagerPosition == 1 ){
            fragmentPager.setCurrentItem(0,true);
            if (simpleExoPlayer!=null){

                    if (!simpleExoPlayer.getPlayWhenReady()) {
                        simpleExoPlayer.setPlayWhenReady(true);
                    }
            }
        }
       else if ( callbackInterfaceVideoFragment.getCommentVisisbility() !=View.VISIBLE && frameLogin.getVisibility() == View.VISIBLE) {
                Animation commetnAnimation = AnimationUtils.loadAnimation(context, R.anim.dash_bottom_fragment_going_anim);
                frameLogin.startAnimation(commetnAnimation);
                bottomCurrentFragment = 0;
                frameLogin.setVisibility(View.INVISIBLE);

                Animation animationSpeed = AnimationUtils.loadAnimation(context, R.anim.speed_and_timer_option_comming_anim);
                conBottomFeatures.setAnimation(animationSpeed);
                conBottomFeatures.setVisibility(View.VISIBLE);

                if (!simpleExoPlayer.getPlayWhenReady()) {
                    simpleExoPlayer.setPlayWhenReady(true);
                }
        }else if (callbackInterfaceVideoFragment.getCommentVisisbility()==View.VISIBLE){

          callbackInterfaceVideoFragment.hideCommentFragment();
          Animation animationSpeed = AnimationUtils.loadAnimation(context, R.anim.speed_and_timer_option_comming_anim);
          conBottomFeatures.startAnimation(animationSpeed);
          conBottomFeatures.setVisibility(View.VISIBLE);
        }else{
            if (currentPagerPosition ==0){

                super.onBackPressed();
           }
           else
               super.onBackPressed();
        }

    }

        //Below coding is for Full screen without top and below bars
        @Override public void onWindowFocusChanged (boolean hasFocus){
            super.onWindowFocusChanged(hasFocus);
            if(hasFocus){
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                );

            }else {
                // draw the system bar backgrounds
                Window w = getWindow();
                w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                // clear the translucent status bar
                w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                // black status bar
                if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
                    Window window = getWindow();
                    window.setStatusBarColor(getResources().getColor(R.color.colorBlack, null));
                }
                getWindow().getDecorView().setSystemUiVisibility( View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY| View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            }
        }

        /**
         * Implemented by DashBoardVideoFragment; the casts in this activity assume it, and a
         * DashBoardVideoFragment that did not implement it would throw ClassCastException.
         */
        public interface CallbackInterfaceVideoFragment {
        void showVideoComment(CallVideoGetUpload mCallVideoGetUpload);
        void hideCommentFragment();
        int getCommentVisisbility();
         void likeVideo(CallVideoGetUpload mCallVideoGetUpload);
        void addMoreVideoDataInAdapter();
        void  sendVideoData(CallVideoGetUpload mCallVideoGetUpload, SimpleExoPlayer theExoRvPlayer);
        void  downloadVideo(String download_url, String mVideoId, String download,  SimpleExoPlayer theExoRvPlayer);
        void  shareVideo(String download_url, String mVideoId, String download,  SimpleExoPlayer theExoRvPlayer);
}


    /** create an audio file name*/
    private File createAudioFileName() throws IOException {
        @SuppressLint("SimpleDateFormat") String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmSS").format(new Date());
        String audioFileName = "AUD_" + "123_";
        // createTempFile puts a generated number between prefix and suffix, so repeated cuts get
        // distinct .mp3 files, and it creates the empty file at once; mAudioFolder must already
        // exist.
        return  File.createTempFile(audioFileName, ".mp3", mAudioFolder);
    }

    /**
     * From Android 10 (API 29) the folder sits in the app's external Movies directory; below that
     * it is created under the external storage root, which relies on the storage permissions
     * requested on resume.
     */
    private void createAudioFolder() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            File moviesDir = getExternalFilesDir(Environment.DIRECTORY_MOVIES);
            mAudioFolder = new File(moviesDir, "Zaldevik/Zaldevik_" + "download_song");

            if (!mAudioFolder.exists()){
                mAudioFolder.mkdirs();
            }
        } else {
            File storageDir = Environment.getExternalStorageDirectory();
            mAudioFolder = new File(storageDir, "Zaldevik/Zaldevik_" + "download_song");

            if (!mAudioFolder.exists()){
                mAudioFolder.mkdirs();
            }

        }

    }

    @Override
    public void sendCuttedAudio(String audioPath) {
        downloadTask = null;
        lineLoadingVideo.setVisibility(View.INVISIBLE);
        rotate.cancel();
        Toast.makeText(context, "audio cut successfully", Toast.LENGTH_SHORT).show();



        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("user_id",mUserId);
        intent.putExtra("cutted Audio Path",audioPath);
        startActivity(intent);

    }

    @Override
    public void cutAudioFailed() {
        downloadTask = null;
        lineLoadingVideo.setVisibility(View.INVISIBLE);
        rotate.cancel();
    }



    /**
     * Result contract: null means the download finished, any other string is an error message
     * shown in onPostExecute. As an inner class it writes the activity's normalVideoFile and reads
     * mAudioFolder.
     */
    public class DownloadTask extends AsyncTask<String, Integer, String> {

        /**
         * The activity passed in by newDownload; used for the toast, the power service lookup, the
         * media scanner and the FFmpeg helper.
         */
        private Context context;

        public DownloadTask(Context context) {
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
                normalVideoFile = createVideoFileName();
                output = new FileOutputStream(normalVideoFile);


                // Reads in 4 KB chunks. total is a long so total * 100 cannot overflow: as an int
                // it would overflow past about 21,474,836 bytes. Example: with a length of
                // 2,000,000, after 1,000,000 bytes the reported progress is 1,000,000 * 100 /
                // 2,000,000 = 50.
                byte data[] = new byte[4096];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    // allow canceling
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
                // Any failure, such as a bad URL, network error or file error, becomes the result
                // string shown to the user.
                return e.toString();
            } finally {
                // Runs on every exit, including the early returns above, so streams are closed and
                // the connection released.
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

            PowerManager powerManager= (PowerManager)context.getSystemService(Context.POWER_SERVICE);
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
                downloadTask = null;
                lineLoadingVideo.setVisibility(View.INVISIBLE);
                rotate.cancel();
                return;
            }
            else {
                // Add the downloaded video to the media store

                MediaScannerConnection.scanFile(context,
                        new String[] { normalVideoFile.getAbsolutePath()}, null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            public void onScanCompleted(String path, Uri uri) {
                                Log.i("ExternalStorage", "Scanned " + path + ":");
                                Log.i("ExternalStorage", "-> uri=" + uri);
                            }
                        });


            }
            try {
                audioFile = createAudioFileName();
                if (fFmpegCutAudioFromDashBoardRvVideo == null){
                    fFmpegCutAudioFromDashBoardRvVideo = new FFmpegCutAudioFromDashBoardRvVideo(context);
                }
                fFmpegCutAudioFromDashBoardRvVideo.loadFfmpegLibrary();
                // Splitting on "~" gives the argument array -y, -i, video path, -map, 0:a, -ab,
                // 192k, audio path: overwrite the output, read the downloaded video, keep only its
                // audio streams and encode them at 192 kbit/s into the .mp3 file.
                String commandForHighBitrateAudio = "-y~-i~"+normalVideoFile.getAbsolutePath()+"~-map~0:a~-ab~192k~"+audioFile.getAbsolutePath();

                String[] commands = commandForHighBitrateAudio.split("~");

                // The activity implements the helper's callback interface, whose sendCuttedAudio
                // and cutAudioFailed clear downloadTask and hide the overlay when the conversion
                // ends.
                fFmpegCutAudioFromDashBoardRvVideo.startConvert(audioFile.getAbsolutePath(), commands);
            } catch (IOException e) {
                e.printStackTrace();
            }


        }

        /** create a video file name*/
        private File createVideoFileName() throws IOException {
            // Like createAudioFileName but with an .mp4 suffix; the generated number keeps each
            // download's file distinct inside mAudioFolder.
            @SuppressLint("SimpleDateFormat") String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmSS").format(new Date());
            String videoFileName = "DOWN_" + "123_";
            return  File.createTempFile(videoFileName, ".mp4", mAudioFolder);
        }
    }

    public void newDownload(String mDownloadPath){

        // Only one download runs at a time. A request made while downloadTask is set is ignored
        // until the task clears it on error or sendCuttedAudio or cutAudioFailed does so.
        if (downloadTask == null){
            // An AsyncTask can be executed only once, so each job gets a fresh DownloadTask.
            downloadTask= new DownloadTask(context);
            downloadTask.execute(mDownloadPath);
        }
    }


}
