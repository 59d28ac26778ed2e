/*
 * Runs the app's launch screen: it shows a splash fragment, clears the app cache and, when storage
 * permission is held, empties the app's media folders, then decides where the user goes.
 * launchingActivity reads the vendor and login flags from SharedPreferences. A known vendor or
 * logged-in user whose stored active date equals today's goes straight to DashBoardActivity;
 * otherwise the date is first reported to the server through Retrofit and saved on success. A
 * device with neither flag is registered by its ANDROID_ID, after which launchingActivity runs
 * again and takes the vendor path. The three network methods share one lazily built ApiInterface.
 */
package com.zaldevik.appzakas;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.zaldevik.appzakas.fragments.FragmentSplash;
import com.zaldevik.appzakas.retrofitFunctanalities.ApiClient;
import com.zaldevik.appzakas.retrofitFunctanalities.ApiInterface;
import com.zaldevik.appzakas.retrofitFunctanalities.callBackClasses.CallLikesAndComment;
import com.zaldevik.appzakas.retrofitFunctanalities.callBackClasses.CallVendorRegister;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class SplashLoginActivity extends AppCompatActivity {

    /**
     * The activity itself, kept in a field so the anonymous Runnable and Retrofit callbacks can
     * use it for preferences and toasts.
     */
    Context context;
    FrameLayout frameSplash;
    FrameLayout frameLogin;
    CardView cardFrameLogin;

    Animation loginCommingAnimation;
    Animation splashHideAnimation;
    /**
     * Set as a side effect of the folder getters; each holds the last path built, whether or not
     * that folder exists.
     */
    File profileFolderName;
    File recVideoFolderName;
    File songFolderName;

    /**
     * Absolute paths of the media folders to empty. It is created lazily by whichever folder
     * getter runs first, and only deleteMediaFromFolder reads it.
     */
    ArrayList<String> mediaPathList;

    /**
     * Created on first use by any of the three server calls and then reused by the others.
     */
    ApiInterface apiInterface;

    /**
     * Storage permissions that must all be granted before onCreate deletes media from the app's
     * folders.
     */
    String[] appPermission = {

            android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
            android.Manifest.permission.READ_EXTERNAL_STORAGE,
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_login);

        context = SplashLoginActivity.this;
        frameSplash = findViewById(R.id.frame_splash);
        frameLogin = findViewById(R.id.frame_login);
        cardFrameLogin = findViewById(R.id.card_frame_login);

        // The splash fragment fills frame_splash while launchingActivity decides where to go next.
        getSupportFragmentManager().beginTransaction().replace(R.id.frame_splash, new FragmentSplash()).commit();

        // launchingActivity only posts a delayed task or enqueues a call here. Handler and
        // Retrofit callbacks arrive on the main thread, so the deletions below finish before any
        // of them can run.
        launchingActivity();
        // Walks the whole internal cache directory, including its Zaldevik folder, before
        // deleteCacheMemory looks at that folder.
        deleteCache(context);

        // Media is deleted only when both storage permissions are already held. No permission
        // request is made in this block, and below API 23 the check returns false, so this step is
        // skipped there.
        if (checkStroragePermissionGranted()) {
            deleteMediaFromFolder();
            deleteCacheMemory();
        }
    }

    /**
     * File.delete removes only a file or an empty folder, so a "Zaldevik" folder with contents is
     * left in place.
     */
    private void deleteCacheMemory() {

        // Builds the Zaldevik folder path under getCacheDir(); exists() limits the delete to a
        // folder that is still present after deleteCache.
        String cacheDir = context.getCacheDir().getPath() + "/Zaldevik";
        File fileCash = new File(cacheDir);
        if (fileCash.exists()) {
            fileCash.delete();
        }
    }

    /**
     * Collects the profile, recorded-video and song folder paths into mediaPathList in that order,
     * then empties each one. The list is a field and the getters only append, so a second call
     * would add the same paths again.
     */
    private void deleteMediaFromFolder() {

        getProfileFolder();
        getRecVideoFolder();
        getSongFolder();

        // Null only if none of the getters ran. After them the list exists even when empty, and
        // the loop then does nothing.
        if (mediaPathList != null) {

            for (String path : mediaPathList) {

                deleteMediaFromDir(path);
            }
        }

    }

    /**
     * Deletes only the regular files directly inside dir; subfolders, their contents and the
     * folder itself are kept. A path that is missing or is a file fails isDirectory and is
     * skipped. This covers the song folder, which is added without an exists() check on API 29 and
     * above.
     */
    private void deleteMediaFromDir(String dir) {

        File dirFile = new File(dir);
        if (dirFile.isDirectory()) {

            File[] listFile = dirFile.listFiles();
            // listFiles returns null on an I/O error, and the null check keeps the loop from
            // running on it.
            if (listFile != null) {

                for (File mediaFile : listFile) {

                    if (mediaFile.isFile()) {

                        mediaFile.delete();
                    }
                }
            }
        }
    }

    /**
     * Returns true only when every entry of appPermission is granted. Permissions that are not
     * granted are gathered into permissionList, but the list is only tested for emptiness. On any
     * version below API 23 it returns false.
     */
    private boolean checkStroragePermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            List<String> permissionList = new ArrayList<>();

            for (int i = 0; i < appPermission.length; i++) {

                if (ActivityCompat.checkSelfPermission(this, appPermission[i]) != PackageManager.PERMISSION_GRANTED) {
                    permissionList.add(appPermission[i]);
                }
            }

            if (permissionList.isEmpty()) {
                return true;

            } else {

                return false;
            }

        } else {

            return false;
        }

    }

    /**
     * Routes the launch. Vendor state in vendor_Pref is checked first, so once vendor_status is
     * true the Login_Pref flags are never read. Otherwise a logged-in user goes through the same
     * date check, and a device with neither flag is registered. Vendor and user both read and
     * write one key in the 'vendor user active file' preferences, so a single date serves
     * whichever role the device has.
     */
    private void launchingActivity() {

        SharedPreferences sharedPreferences = getSharedPreferences("vendor_Pref", Activity.MODE_PRIVATE);
        boolean vendorStatus = sharedPreferences.getBoolean("vendor_status", false);

        if (vendorStatus) {

            // Within this file, vendor_id is only written together with vendor_status by
            // vendorRegisterToServer.
            String vendor_id = sharedPreferences.getString("vendor_id", null);

            // The whole vendor decision, including the date check, waits 3000 ms on the main
            // thread. The splash therefore shows for three seconds before either the dashboard
            // opens or the server update starts.
            new Handler()
                    .postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            //fetching active date of user from sharedpreference

                            SharedPreferences sharedPreferences = context.getSharedPreferences
                                    ("vendor user active file", Context.MODE_PRIVATE);

                            // With nothing stored yet, '00-00-00' is compared instead of a saved
                            // date.
                            String fetchingActiveDate = sharedPreferences.getString
                                    ("vendor user active date", "00-00-00");
                            Date currentDate = new Date();

                            // getDateInstance uses the device's default locale and medium style.
                            // The stored string matches only when the day and the locale's format
                            // both agree, so changing the device language can cause one extra
                            // server update.
                            DateFormat formatDate = SimpleDateFormat.getDateInstance();
                            final String currenDateString = formatDate.format(currentDate);

                            // A match means today's activity was already reported, so the
                            // dashboard opens with no network call.
                            if (fetchingActiveDate.equals(currenDateString)) {

                                Intent intent = new Intent(SplashLoginActivity.this, DashBoardActivity.class);
                                // Vendors always open the dashboard with login_status false and
                                // their vendor id passed as user_id.
                                intent.putExtra("login_status", false);
                                intent.putExtra("user_id", vendor_id);
                                startActivity(intent);
                                // finish removes the splash from the back stack, so Back from the
                                // dashboard does not return here.
                                SplashLoginActivity.this.finish();

                            } else {

                                updateActiveDateOfVendorToServer(sharedPreferences, vendor_id, currenDateString);
                            }
                        }
                    }, 3000);


        } else {

            //then login preference is called here

            SharedPreferences loginPref = getSharedPreferences("Login_Pref", Activity.MODE_PRIVATE);

            // Read before the branch so the delayed dashboard start and the server update can both
            // use them. The anonymous Runnable can capture them because they are effectively
            // final.
            boolean loginStatus = loginPref.getBoolean("login_status", false);
            String userId = loginPref.getString("user_id", null);

            if (loginStatus) {

                //fetching active date of user from sharedpreference

                sharedPreferences = context.getSharedPreferences
                        ("vendor user active file", Context.MODE_PRIVATE);

                String fetchingActiveDate = sharedPreferences.getString
                        ("vendor user active date", "00-00-00");
                Date currentDate = new Date();

                DateFormat formatDate = SimpleDateFormat.getDateInstance();
                final String currenDateString = formatDate.format(currentDate);

                // Unlike the vendor path, a logged-in user's date check happens at once. Only the
                // matching case waits 3000 ms; the server update starts immediately.
                if (fetchingActiveDate.equals(currenDateString)) {

                    new Handler()
                            .postDelayed(new Runnable() {
                                @Override
                                public void run() {

                                    //user is already logged in...

                                    Intent intent = new Intent(SplashLoginActivity.this, DashBoardActivity.class);

                                    intent.putExtra("login_status", loginStatus);
                                    intent.putExtra("user_id", userId);
                                    startActivity(intent);
                                    SplashLoginActivity.this.finish();
                                }
                            }, 3000);


                } else {

                    // The reassigned sharedPreferences now points at the active-date file. On
                    // success the callback writes today's date into it.
                    updateUserActiveDateToServer(sharedPreferences, userId, currenDateString, loginStatus);
                }


            } else {

                //user is using the app for 1st time so here vendor(user) is registered to the server
                //using the android id of the device to identify the user

                String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

                // Registration is keyed on the device's ANDROID_ID, which also becomes the stored
                // vendor_id.
                vendorRegisterToServer(androidId);

            }
        }

    }

    /**
     * Reports the logged-in user's activity for today. Only a true status, from either a 2xx body
     * or a parsed error body, commits today's date and opens the dashboard. A false status does
     * nothing and leaves the splash on screen.
     */
    private void updateUserActiveDateToServer(final SharedPreferences
                                                      mVendorUserActiveDatePref, final String user_id,
                                              final String currentDate, final boolean loginStatus) {

        // Built lazily and stored in the field, so the other server calls reuse the same instance.
        if (apiInterface == null) {

            apiInterface = ApiClient.getApiClient().create(ApiInterface.class);
        }

        apiInterface.updateActiveDate(user_id)
                .enqueue(new Callback<CallLikesAndComment>() {
                    @Override
                    public void onResponse(Call<CallLikesAndComment> call, Response<CallLikesAndComment> response) {

                        if (response.isSuccessful()) {

                            CallLikesAndComment mCallLikesAndCommen = response.body();
                            boolean status = mCallLikesAndCommen.isStatus();
                            if (status) {

                                // The editor comes from the 'vendor user active file' preferences
                                // passed in by launchingActivity, so the saved date is the one the
                                // next launch compares against.
                                SharedPreferences.Editor editor = mVendorUserActiveDatePref.edit();
                                editor.putString("vendor user active date", currentDate);
                                // commit writes synchronously. The date is on disk before the
                                // dashboard starts, and a relaunch later today skips this call.
                                editor.commit();

                                Intent intent = new Intent(SplashLoginActivity.this, DashBoardActivity.class);
                                intent.putExtra("login_status", loginStatus);
                                intent.putExtra("user_id", user_id);
                                startActivity(intent);
                                SplashLoginActivity.this.finish();
                            }

                        } else {

                            // The error body is parsed with the same shape as a success body. A
                            // true status there is handled exactly like success; a body that is not
                            // JSON, or is empty, is a failed call.
                            CallLikesAndComment mErrorCallBackLikes = ApiClient.parseErrorBody(response, CallLikesAndComment.class);
                            if (mErrorCallBackLikes == null) {
                                // Routes an unreadable error body through onFailure, so it ends
                                // with the same toast as a network error.
                                onFailure(call, new IOException("HTTP " + response.code()));
                                return;
                            }

                            if (mErrorCallBackLikes.isStatus()) {


                                SharedPreferences.Editor editor = mVendorUserActiveDatePref.edit();
                                editor.putString("vendor user active date", currentDate);
                                editor.commit();

                                Intent intent = new Intent(SplashLoginActivity.this, DashBoardActivity.class);
                                intent.putExtra("login_status", loginStatus);
                                intent.putExtra("user_id", user_id);
                                startActivity(intent);
                                SplashLoginActivity.this.finish();
                            }

                        }
                    }

                    @Override
                    public void onFailure(Call<CallLikesAndComment> call, Throwable t) {

                        // The user is told, and the splash stays.
                        Toast.makeText(context, "Something went wrong", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Registers this device as a vendor by its ANDROID_ID. Two replies count as success: success
     * true with message 'successfully', or success false with 'vendor is already exists...'. Both
     * store vendor_status true and the id, then rerun launchingActivity, which now takes the
     * vendor branch, waits 3000 ms and checks the active date. Any other reply leaves the splash
     * as it is.
     */
    private void vendorRegisterToServer(final String androidId) {

        if (apiInterface == null) {

            apiInterface = ApiClient.getApiClient().create(ApiInterface.class);

        }

        apiInterface.vendorRegisteration(androidId).enqueue(new Callback<CallVendorRegister>() {
            @Override
            public void onResponse(Call<CallVendorRegister> call, Response<CallVendorRegister> response) {

                if (response.isSuccessful()) {

                    CallVendorRegister mCallVendorRegsiter = response.body();

                    // The message must match exactly, case and punctuation included. A true
                    // success with any other message takes neither branch.
                    if (mCallVendorRegsiter.isSuccess() && mCallVendorRegsiter.getMessage().equals("successfully")) {

                        SharedPreferences mVendorPref = context.getSharedPreferences("vendor_Pref", MODE_PRIVATE);
                        SharedPreferences.Editor editor = mVendorPref.edit();
                        editor.putBoolean("vendor_status", true);
                        editor.putString("vendor_id", androidId);
                        editor.commit();

                        // launchingActivity runs after the commit, so it reads vendor_status true
                        // and registration is not repeated.
                        launchingActivity();

                    } else if (!mCallVendorRegsiter.isSuccess() && mCallVendorRegsiter.getMessage().equals("vendor is already exists...")) {

                        //if vendor is already exits then no problem... simply putting shared pref to cache for further launch

                        SharedPreferences mVendorPref = context.getSharedPreferences("vendor_Pref", MODE_PRIVATE);
                        SharedPreferences.Editor editor = mVendorPref.edit();
                        editor.putBoolean("vendor_status", true);
                        editor.putString("vendor_id", androidId);
                        editor.commit();

                        launchingActivity();
                    }

                } else {

                    // A non-2xx reply is parsed as the same response type; a body that is not
                    // JSON, or is empty, is a failed call.
                    CallVendorRegister mErrorVendorRegsiter = ApiClient.parseErrorBody(response, CallVendorRegister.class);
                    if (mErrorVendorRegsiter == null) {
                        onFailure(call, new IOException("HTTP " + response.code()));
                        return;
                    }

                    if (mErrorVendorRegsiter.isSuccess() && mErrorVendorRegsiter.getMessage().equals("successfully")) {

                        SharedPreferences mVendorPref = context.getSharedPreferences("vendor_Pref", MODE_PRIVATE);
                        SharedPreferences.Editor editor = mVendorPref.edit();
                        editor.putBoolean("vendor_status", true);
                        editor.putString("vendor_id", androidId);
                        editor.commit();

                        launchingActivity();

                    } else if (!mErrorVendorRegsiter.isSuccess() && mErrorVendorRegsiter.getMessage().equals("vendor is already exists...")) {

                        //if vendor is already exits then no problem... simply putting shared pref to cache for further launch

                        SharedPreferences mVendorPref = context.getSharedPreferences("vendor_Pref", MODE_PRIVATE);
                        SharedPreferences.Editor editor = mVendorPref.edit();
                        editor.putBoolean("vendor_status", true);
                        editor.putString("vendor_id", androidId);
                        editor.commit();

                        // Only this non-2xx 'already exists' branch shows this extra toast; the
                        // 2xx branch with the same message does not.
                        Toast.makeText(SplashLoginActivity.this, "existing user login", Toast.LENGTH_SHORT).show();
                        launchingActivity();
                    }

                    // Shown for every non-2xx JSON reply, after whichever branch above ran.
                    Toast.makeText(context, "" + mErrorVendorRegsiter.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<CallVendorRegister> call, Throwable t) {

                // Logged with the app's package name as the tag, before the toast.
                Log.v(context.getPackageName(),"retrofit error in vendor register" + t.getMessage());
                // The user is told, and the splash stays.
                Toast.makeText(context, "Something went wrong", Toast.LENGTH_SHORT).show();
            }
        });


    }

    /**
     * Vendor counterpart of updateUserActiveDateToServer. It calls the vendor endpoint with
     * vendor_id and, on a true status, saves the date and opens the dashboard with login_status
     * false. A failure shows the same toast and leaves the splash showing.
     */
    private void updateActiveDateOfVendorToServer(final SharedPreferences
                                                          mVendorUserActiveDatePref, final String vendor_id,
                                                  final String currentDate) {

        if (apiInterface == null) {

            apiInterface = ApiClient.getApiClient().create(ApiInterface.class);
        }

        apiInterface.updateVendorActiveDate(vendor_id).enqueue(new Callback<CallLikesAndComment>() {
            @Override
            public void onResponse(Call<CallLikesAndComment> call, Response<CallLikesAndComment> response) {

                if (response.isSuccessful()) {

                    CallLikesAndComment mCallLikesAndCommen = response.body();
                    boolean status = mCallLikesAndCommen.isStatus();
                    if (status) {

                        SharedPreferences.Editor editor = mVendorUserActiveDatePref.edit();
                        editor.putString("vendor user active date", currentDate);
                        editor.commit();

                        Intent intent = new Intent(SplashLoginActivity.this, DashBoardActivity.class);
                        intent.putExtra("login_status", false);
                        intent.putExtra("user_id", vendor_id);
                        startActivity(intent);
                        SplashLoginActivity.this.finish();
                    }

                } else {

                    // Same error-body handling as the user update: an unreadable body goes to
                    // onFailure, and a true status is handled as success.
                    CallLikesAndComment mErrorCallBackLikes = ApiClient.parseErrorBody(response, CallLikesAndComment.class);
                    if (mErrorCallBackLikes == null) {
                        onFailure(call, new IOException("HTTP " + response.code()));
                        return;
                    }

                    if (mErrorCallBackLikes.isStatus()) {


                        SharedPreferences.Editor editor = mVendorUserActiveDatePref.edit();
                        editor.putString("vendor user active date", currentDate);
                        editor.commit();

                        Intent intent = new Intent(SplashLoginActivity.this, DashBoardActivity.class);
                        intent.putExtra("login_status", false);
                        intent.putExtra("user_id", vendor_id);
                        startActivity(intent);
                        SplashLoginActivity.this.finish();
                    }

                }
            }

            @Override
            public void onFailure(Call<CallLikesAndComment> call, Throwable t) {

                Toast.makeText(context, "Something went wrong", Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Adds the recorded-video folder to mediaPathList only if it exists. On API 29 and above the
     * folder lives under the app's own external Movies directory. Below that it sits under the
     * external storage root, which is why its deletion depends on the storage permissions.
     */
    private void getRecVideoFolder() {

        if (mediaPathList == null) {

            mediaPathList = new ArrayList<>();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

            File folderFile = context.getExternalFilesDir(Environment.DIRECTORY_MOVIES);
            recVideoFolderName = new File(folderFile,
                    "Zaldevik/.Zaldevik_record_video");

            if (recVideoFolderName.exists()) {

                mediaPathList.add(recVideoFolderName.getAbsolutePath());

            }


        } else {

            File folderFile = Environment.getExternalStorageDirectory();
            recVideoFolderName = new File(folderFile,
                    "Zaldevik/.Zaldevik_record_video");

            if (recVideoFolderName.exists()) {

                mediaPathList.add(recVideoFolderName.getAbsolutePath());

            }
        }
    }

    /**
     * Follows the same layout as getRecVideoFolder for the download-song folder. On API 29 and
     * above, however, the path is added without checking that it exists; deleteMediaFromDir skips
     * it if it is not a directory.
     */
    private void getSongFolder() {

        if (mediaPathList == null) {

            mediaPathList = new ArrayList<>();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

            File folderFile = context.getExternalFilesDir(Environment.DIRECTORY_MOVIES);
            songFolderName = new File(folderFile,
                    "Zaldevik/.Zaldevik_download_song");

            mediaPathList.add(songFolderName.getAbsolutePath());


        } else {

            File folderFile = Environment.getExternalStorageDirectory();
            songFolderName = new File(folderFile,
                    "Zaldevik/.Zaldevik_download_song");

            if (songFolderName.exists()) {

                mediaPathList.add(songFolderName.getAbsolutePath());

            }
        }
    }

    /**
     * Handles the profile-photo folder under the same rules as getRecVideoFolder. It runs first in
     * deleteMediaFromFolder, so on a first call it is the one that creates mediaPathList.
     */
    private void getProfileFolder() {

        if (mediaPathList == null) {

            mediaPathList = new ArrayList<>();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

            File folder = context.getExternalFilesDir(Environment.DIRECTORY_MOVIES);

            profileFolderName = new File(folder,
                    "Zaldevik/.Zaldevik_Profile_photo");

            if (profileFolderName.exists()) {

                mediaPathList.add(profileFolderName.getAbsolutePath());

            }


        } else {

            File folder = Environment.getExternalStorageDirectory();

            profileFolderName = new File(folder,
                    "Zaldevik/.Zaldevik_Profile_photo");

            if (profileFolderName.exists()) {

                mediaPathList.add(profileFolderName.getAbsolutePath());

            }
        }


    }


    /**
     * Adjusts the system bars as focus changes. With focus, the navigation bar is hidden, the
     * window draws a white status bar, and FLAG_LAYOUT_NO_LIMITS lets the layout extend under the
     * bars. Without focus, the window switches to sticky immersive fullscreen.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (hasFocus) {

            // The flags are set again on each focus gain because the system clears
            // hidden-navigation flags after user interaction.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
                        | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
                window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorWhite));
            }

        } else {

            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    /**
     * Deletes the app's internal cache directory and everything in it. Any exception is printed
     * and swallowed, so onCreate continues.
     */
    public static void deleteCache(Context context) {
        try {
            File dir = context.getCacheDir();
            deleteDir(dir);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes recursively, depth first: for cache/a/b.txt it deletes b.txt, then a, then cache
     * itself. It stops at the first child that cannot be deleted and returns false, leaving the
     * remaining entries. A null or missing path returns false.
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
            // All children are gone at this point, so the directory is empty and File.delete can
            // remove it.
            return dir.delete();
        } else if (dir != null && dir.isFile()) {
            return dir.delete();
        } else {
            return false;
        }
    }

    private void onFailed(Response<CallVendorRegister> response, Retrofit retrofit) {
    }

}
