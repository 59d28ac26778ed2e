/*
 * Exercises the dashboard, one user's video player, the my-profile tab, the edit-profile screen
 * and the version-update dialog under Robolectric, against the server TestSupport starts. Some
 * tests put a TestSupport.Proxy in front of that server to fail chosen paths. Videos come from
 * TestSupport.makeVideo or ffmpeg and are uploaded through TestSupport. Tests then drive the UI
 * with clicks, long presses and started intents, and check toasts, view state, fields read by
 * reflection and server data read back through TestSupport.api(). The helpers below chain
 * together: controller and dash seed preferences and open the dashboard, myProfile opens the
 * profile tab, player and editProfile follow a started intent into the next activity, and started
 * consumes started intents by predicate.
 */
package com.zaldevik.appzakas;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.sun.net.httpserver.HttpServer;
import com.zaldevik.appzakas.fragments.LoginFragment;
import com.zaldevik.appzakas.retrofitFunctanalities.ApiClient;
import com.zaldevik.appzakas.retrofitFunctanalities.callBackClasses.CallUserInfo;
import com.zaldevik.appzakas.retrofitFunctanalities.callBackClasses.CallVideoGetUpload;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import server.ApiServer;

/** Jobs 14-20: one user's videos, update notice, permission prompt, bottom tabs, my profile, delete, edit. */
@RunWith(RobolectricTestRunner.class)
public class ProfileAndDashboardTest {

    /**
     * Order matters: it must equal the order of the app's permission request, and the denial
     * results are given in the same order.
     */
    static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Each test starts from the shared server; tests that switch the URL restore it themselves
        // in finally blocks.
        TestSupport.startServer();
    }

    @Test
    public void posterOpensOneUserPlayerAtThatVideoAndLikeReachesServer() throws Exception {
        // Uploaded first, so older lands at grid position 1 below the newer video, as the
        // assertion on position 1 shows.
        String me = TestSupport.user("tc-14a", null), older = upload(me);
        upload(me);
        OneUserVideoPlayerActivity p = player(me, 1);
        assertEquals(older, p.mCurrentVideoObj.getVideo_id());
        // The player's media source, read by reflection, must point at the current video's URL.
        assertEquals(p.mCurrentVideoObj.getVideo_url(), ((ExtractorMediaSource) ReflectionHelpers.getField(p.mSimpleExoPlayer, "mediaSource")).uri.toString());
        assertTrue(p.mSimpleExoPlayer.getPlayWhenReady());
        item(p.findViewById(R.id.rv_all_video_one), 1).findViewById(R.id.line_likes).performClick();
        TestSupport.waitFor(() -> "Liked".equals(ShadowToast.getTextOfLatestToast()));
        // The like is counted on the server entry at index 1, the same position as the tapped
        // item.
        assertEquals("1", myVideos(me).get(1).getLike());
    }

    @Test
    public void soundOfOneUserVideoIsCutAndOpensRecorder() throws Exception {
        String me = TestSupport.user("tc-14b", null);
        upload(me);
        OneUserVideoPlayerActivity p = player(me, 0);
        item(p.findViewById(R.id.rv_all_video_one), 0).findViewById(R.id.iv_song_disk).performClick();
        TestSupport.waitFor(() -> "audio cut successfully".equals(ShadowToast.getTextOfLatestToast()));
        // The recorder screen receives the cut sound's file path, which must be non-empty.
        Intent i = started(x -> MainActivity.class.getName().equals(className(x)));
        assertTrue(new File(i.getStringExtra("cutted Audio Path")).length() > 0);
    }

    @Test
    public void differentServerVersionShowsUpdateDialogThatOpensAppUrl() throws Exception {
        File dir = Files.createTempDirectory("tc-v11").toFile();
        // A second server on a free port (port 0) that reports version 11, so the dashboard sees a
        // version different from its own.
        HttpServer s = ApiServer.start("--port", "0", "--data", dir.getPath(), "--songs", dir.getPath(), "--version", "11");
        String shared = System.getProperty("appzakas.base.url");
        System.setProperty("appzakas.base.url", "http://127.0.0.1:" + s.getAddress().getPort() + "/api/");
        // Cleared after the URL change so the app's next calls go to the new server.
        ApiClient.retrofit = null;
        try {
            dash(false, "tc-dev15");
            TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null);
            // The app stores the update URL from the version reply in this preference before the
            // dialog is used.
            String url = app.getSharedPreferences("app_url_path_file", 0).getString("app_url_value", null);
            assertEquals("https://app-site.example/appzakas.apk", url);
            Dialog d = ShadowDialog.getLatestDialog();
            d.findViewById(R.id.tv_update).performClick();
            // Tapping update closes the dialog and opens the stored URL with ACTION_VIEW.
            assertFalse(d.isShowing());
            assertEquals(url, started(x -> Intent.ACTION_VIEW.equals(x.getAction())).getDataString());
        } finally {
            s.stop(0);
            System.setProperty("appzakas.base.url", shared);
            ApiClient.retrofit = null;
        }
    }

    @Test
    public void resumeAsksForStoragePermissionsUntilGranted() throws Exception {
        ActivityController<DashBoardActivity> c = controller(false, "tc-dev16").setup();
        PermissionsRequest first = shadowOf(c.get()).getLastRequestedPermission();
        // The first resume during setup asks for both storage permissions under request code 104.
        assertEquals(104, first.requestCode);
        assertEquals(Arrays.asList(STORAGE), Arrays.asList(first.requestedPermissions));
        c.pause().resume();
        PermissionsRequest second = shadowOf(c.get()).getLastRequestedPermission();
        // Without a grant, every resume asks again, so a new request object appears.
        assertNotSame(first, second);
        shadowOf(app).grantPermissions(STORAGE);
        c.pause().resume();
        // Once granted, resume asks nothing, so the last request stays the same object.
        assertSame(second, shadowOf(c.get()).getLastRequestedPermission());
    }

    @Test
    public void bottomTabsOpenAndCloseOverlaysAndPausePlayback() throws Exception {
        // Another user's video, so the feed has something to play.
        upload(TestSupport.user("tc-17owner", null));
        DashBoardActivity a = dash(false, "tc-dev17");
        SimpleExoPlayer player = a.simpleExoPlayer;
        View profile = a.findViewById(R.id.frame_my_profile), login = a.findViewById(R.id.frame_login);
        TestSupport.waitFor(player::getPlayWhenReady);
        // The search and notify tabs both show the profile overlay and pause playback; search is
        // closed with the home tab, notify with back.
        for (int tab : new int[]{R.id.line_search, R.id.line_notify}) {
            a.findViewById(tab).performClick();
            assertEquals(View.VISIBLE, profile.getVisibility());
            assertFalse(player.getPlayWhenReady());
            if (tab == R.id.line_search) a.findViewById(R.id.line_home).performClick();
            else a.onBackPressed();
            assertEquals(View.INVISIBLE, profile.getVisibility());
            assertTrue(player.getPlayWhenReady());
        }
        // As a vendor, the plus tab opens the login overlay and pauses playback, and back closes
        // it again.
        a.findViewById(R.id.line_plus).performClick();
        TestSupport.waitFor(() -> a.getSupportFragmentManager().findFragmentById(R.id.frame_login) instanceof LoginFragment);
        assertEquals(View.VISIBLE, login.getVisibility());
        assertFalse(player.getPlayWhenReady());
        a.onBackPressed();
        assertEquals(View.INVISIBLE, login.getVisibility());
        assertTrue(player.getPlayWhenReady());

        DashBoardActivity b = dash(true, "tc-17user");
        b.findViewById(R.id.line_plus).performClick();
        // Logged in at SDK 35, the plus tab only shows a toast.
        assertEquals("This Feature Comming Soon in your phone", ShadowToast.getTextOfLatestToast());
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        try {
            b.findViewById(R.id.line_plus).performClick();
        } finally {
            // Restored before the intent is checked, so a failing assertion cannot leave SDK_INT
            // at 28.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        }
        // At SDK 28 the same tab starts the recorder with the user id.
        assertEquals("tc-17user", started(x -> MainActivity.class.getName().equals(className(x))).getStringExtra("user_id"));
    }

    @Test
    public void profileTabShowsMyNameCountsAndGrid() throws Exception {
        String me = TestSupport.user("tc-18", null);
        upload(me);
        DashBoardActivity a = dash(true, me);
        View v = myProfile(a);
        assertEquals(View.VISIBLE, a.findViewById(R.id.frame_my_profile).getVisibility());
        assertEquals("Name tc-18", text(v, R.id.tv_my_name));
        // One upload gives a count of "1", a grid with one child, and a hidden no-video label.
        assertEquals("1", text(v, R.id.tv_my_video_count));
        TestSupport.waitFor(() -> ((RecyclerView) v.findViewById(R.id.rv_my_videos)).getChildCount() == 1);
        assertEquals(View.GONE, v.findViewById(R.id.tv_no_video_label).getVisibility());
    }

    /** The deleted poster leaves the grid; one whose video is already gone gets the server's message. */
    @Test
    public void longPressDeletesMyVideoAndARepeatShowsTheServerMessage() throws Exception {
        String me = TestSupport.user("tc-19", null);
        // The older video, deleted on the server before the grid is used.
        String gone = upload(me);
        upload(me);
        // Granted up front so no permission request gets in the way of the delete.
        shadowOf(app).grantPermissions(STORAGE);
        RecyclerView grid = myProfile(dash(true, me)).findViewById(R.id.rv_my_videos);
        TestSupport.waitFor(() -> grid.getChildCount() == 2);
        // After this the server has one video while the grid still shows two.
        TestSupport.api().deleteVideo(me, gone).execute();
        for (String toast : new String[]{"video Delete Successfully", "Video not found"}) {
            // Run 1: item 0 is the newer video and is deleted. Run 2: item 0 is the older one,
            // already gone, so the server's "Video not found" is shown and the grid still has one
            // item.
            longPress(item(grid, 0).findViewById(R.id.iv_video_poster));
            // A long press opens the delete dialog, not the player.
            assertNull(shadowOf(app).getNextStartedActivity());
            Dialog d = ShadowDialog.getLatestDialog();
            d.findViewById(R.id.tv_delete).performClick();
            TestSupport.waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(d.isShowing());
            assertTrue(myVideos(me).isEmpty());
            assertEquals(1, grid.getAdapter().getItemCount());
        }
    }

    @Test
    public void editProfileSendsNewNameAndBio() throws Exception {
        String me = TestSupport.user("tc-20", "Old bio");
        EditProfileActivity e = editProfile(dash(true, me));
        text(e, R.id.et_change_name, "New Name");
        text(e, R.id.et_change_description, "New bio");
        e.findViewById(R.id.tv_save_profile_changes).performClick();
        // A save reports success with this toast and closes the screen.
        TestSupport.waitFor(() -> "Press back to refresh".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(e.isFinishing());
        CallUserInfo u = TestSupport.api().getOneUserAllThing(me).execute().body().getUserInfo();
        assertEquals("New Name", u.getUserName());
        assertEquals("New bio", u.getUserDesc());
    }

    /** Same version as the app: no dialog; no videos: the label; empty bio: refused, nothing sent. */
    @Test
    public void equalVersionNoVideosAndEmptyBio() throws Exception {
        String me = TestSupport.user("tc-err", "Old bio");
        DashBoardActivity a = dash(true, me);
        // The stored app URL shows the version reply has arrived, so the missing dialog is a real
        // result.
        TestSupport.waitFor(() -> app.getSharedPreferences("app_url_path_file", 0).getString("app_url_value", null) != null);
        assertNull(ShadowDialog.getLatestDialog());
        EditProfileActivity e = editProfile(a);
        View v = a.getSupportFragmentManager().findFragmentById(R.id.frame_my_profile).getView();
        assertEquals(View.VISIBLE, v.findViewById(R.id.tv_no_video_label).getVisibility());
        // A bio of only whitespace counts as empty.
        text(e, R.id.et_change_description, " ");
        e.findViewById(R.id.tv_save_profile_changes).performClick();
        assertEquals("select Image, Short Bio", ShadowToast.getTextOfLatestToast());
        assertFalse(e.isFinishing());
        // The refused save sent nothing, so the server keeps the old bio.
        assertEquals("Old bio", TestSupport.api().getOneUserAllThing(me).execute().body().getUserInfo().getUserDesc());
    }

    private static String upload(String user) throws Exception {
        // Uploads a fresh video with description "d" and returns its server id.
        return TestSupport.upload(user, "d", TestSupport.makeVideo(File.createTempFile("tc-", ".mp4"), 1)).getVideo_id();
    }

    private static List<CallVideoGetUpload> myVideos(String me) throws Exception {
        return TestSupport.api().getOneUserAllThing(me).execute().body().getVideo();
    }

    /** The dashboard as SplashLoginActivity opens it: logged in (Login_Pref) or as a registered device (vendor_Pref). */
    private ActivityController<DashBoardActivity> controller(boolean loggedIn, String id) {
        // Only the preference file that matches loggedIn is written, as the splash would have left
        // it.
        if (loggedIn) app.getSharedPreferences("Login_Pref", 0).edit().putBoolean("login_status", true).putString("user_id", id).commit();
        else app.getSharedPreferences("vendor_Pref", 0).edit().putBoolean("vendor_status", true).putString("vendor_id", id).commit();
        // Not yet created; dash calls setup, while callers that need lifecycle steps keep the
        // controller.
        return Robolectric.buildActivity(DashBoardActivity.class,
                new Intent(app, DashBoardActivity.class).putExtra("login_status", loggedIn).putExtra("user_id", id));
    }

    private DashBoardActivity dash(boolean loggedIn, String id) {
        return controller(loggedIn, id).setup().get();
    }

    /** line_profile while logged in; returns MyProfileFragment's view once my data has loaded. */
    private static View myProfile(DashBoardActivity a) throws Exception {
        a.findViewById(R.id.line_profile).performClick();
        // Done once the fragment and its view exist and the name field is filled, which shows my
        // data has loaded.
        TestSupport.waitFor(() -> {
            Fragment f = a.getSupportFragmentManager().findFragmentById(R.id.frame_my_profile);
            return f != null && f.getView() != null && text(f.getView(), R.id.tv_my_name).length() > 0;
        });
        return a.getSupportFragmentManager().findFragmentById(R.id.frame_my_profile).getView();
    }

    /** Taps the poster at pos in my grid and starts the player with the intent the tap sent. */
    private OneUserVideoPlayerActivity player(String me, int pos) throws Exception {
        RecyclerView grid = myProfile(dash(true, me)).findViewById(R.id.rv_my_videos);
        // findViewHolderForAdapterPosition needs the position laid out, so the grid must have more
        // than pos children.
        TestSupport.waitFor(() -> grid.getChildCount() > pos);
        item(grid, pos).findViewById(R.id.iv_video_poster).performClick();
        Intent i = started(x -> OneUserVideoPlayerActivity.class.getName().equals(className(x)));
        // The tap must pass the tapped position; -1 as the default fails if the extra is missing.
        assertEquals(pos, i.getIntExtra("oneUserAllVideoSendPlayPosi", -1));
        OneUserVideoPlayerActivity p = Robolectric.buildActivity(OneUserVideoPlayerActivity.class, i).setup().get();
        // Ready once the player has picked its current video.
        TestSupport.waitFor(() -> p.mCurrentVideoObj != null);
        return p;
    }

    /** line_edit_profile in my profile, then EditProfileActivity with the intent it sent. */
    private EditProfileActivity editProfile(DashBoardActivity a) throws Exception {
        myProfile(a).findViewById(R.id.line_edit_profile).performClick();
        Intent i = started(x -> EditProfileActivity.class.getName().equals(className(x)));
        // The edit screen is given the user object it edits.
        assertNotNull(i.getParcelableExtra("user_obj"));
        return Robolectric.buildActivity(EditProfileActivity.class, i).setup().get();
    }

    /** A finger held on the view past the long-press timeout, then lifted. */
    private static void longPress(View v) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Holds past the long-press timeout, with 200 ms spare, so the long-press callback runs
        // before the finger is lifted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View item(RecyclerView rv, int pos) {
        // Returns null for a position not laid out, so callers wait for the child count first.
        return rv.findViewHolderForAdapterPosition(pos).itemView;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static void text(EditProfileActivity e, int id, String s) {
        ((TextView) e.findViewById(id)).setText(s);
    }

    private static String className(Intent i) {
        // Implicit intents such as ACTION_VIEW and the chooser have no component, so this returns
        // null instead of throwing.
        return i.getComponent() == null ? null : i.getComponent().getClassName();
    }

    private Intent started(Predicate<Intent> p) {
        // Consumes intents in order and drops the ones that do not match, so a later call cannot
        // find them; throws AssertionError if none match.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) if (p.test(i)) return i;
        throw new AssertionError("not started");
    }

    /**
     * The version check failing (no connection, an error page) is reported, not re-sent; the update
     * tapped before the feed has a player; a storage denial is not asked again at once; the sound
     * of a video gone from the server.
     */
    @Test
    public void dashboardFailurePaths() throws Exception {
        // The proxy stays open for the version-check cases and is closed before the permission
        // part.
        try (TestSupport.Proxy p = new TestSupport.Proxy()) {
            for (String body : new String[]{null, "<html>x</html>"}) {
                // Two runs: HTTP 500 with no body, then 500 with an HTML page.
                p.answer("version/check", 500, body);
                ShadowToast.reset();
                dash(false, "tc-dev-fail");
                TestSupport.waitFor(() -> ShadowToast.showedToast("Something went wrong"));
                p.assertSettled("version/check");
            }
            p.answer("version/check", 200, "{\"status\":true,\"version\":\"11\",\"app_url\":\"https://app-site.example/a.apk\"}");
            // Only create, not the full setup, so the update dialog is used before the feed has a
            // player.
            controller(false, "tc-dev-fail").create();
            TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null);
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_update).performClick();
            assertEquals("https://app-site.example/a.apk", started(x -> Intent.ACTION_VIEW.equals(x.getAction())).getDataString());
        }

        ActivityController<DashBoardActivity> c = controller(false, "tc-dev-deny").setup();
        PermissionsRequest asked = shadowOf(c.get()).getLastRequestedPermission();
        // Both permissions denied under the same request code the app used.
        c.get().onRequestPermissionsResult(104, STORAGE, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        c.pause().resume();
        // The resume right after a denial asks nothing new.
        assertSame(asked, shadowOf(c.get()).getLastRequestedPermission());
        c.pause().resume();
        // The resume after that asks again.
        assertNotSame(asked, shadowOf(c.get()).getLastRequestedPermission());

        // The file behind this upload is deleted, but the server still lists the video.
        String me = TestSupport.user("tc-gone", null), url = gone(TestSupport.upload(me, "d", TestSupport.makeVideo(File.createTempFile("tc-", ".mp4"), 1)).getVideo_url());
        DashBoardActivity a = dash(true, me);
        // Waits until the feed's current video is the one whose file is gone.
        TestSupport.waitFor(() -> a.rvDashCurrentVideoDataObject != null && url.equals(a.rvDashCurrentVideoDataObject.getVideo_url()));
        item(a.findViewById(R.id.rv_dash_video), 0).findViewById(R.id.iv_song_disk).performClick();
        // String.valueOf keeps the check from throwing while no toast has been shown yet.
        TestSupport.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Song Selection Error"));
        // After the error the loading view is hidden.
        assertEquals(View.INVISIBLE, a.findViewById(R.id.line_loading_video).getVisibility());
    }

    /** In one user's player, a like or a share count failing or refused is reported, not re-sent, and the next share works; a gone video's sound. */
    @Test
    public void oneUserPlayerFailurePaths() throws Exception {
        String me = TestSupport.user("tc-14f", null), url = TestSupport.upload(me, "d", TestSupport.makeVideo(File.createTempFile("tc-", ".mp4"), 1)).getVideo_url();
        OneUserVideoPlayerActivity pl;
        View item;
        try (TestSupport.Proxy p = new TestSupport.Proxy()) {
            // The player is built inside the proxy block, so its like and share calls go through
            // p.
            pl = player(me, 0);
            item = item(pl.findViewById(R.id.rv_all_video_one), 0);
            // Path, HTTP status and body per run; the last run is a 200 reply whose body says
            // status false.
            String[][] answers = {{"likes/video", "500", null}, {"likes/video", "500", "<html>x</html>"},
                    {"share/video", "500", null}, {"share/video", "500", "<html>x</html>"}, {"share/video", "200", "{\"status\":false}"}};
            for (String[] a : answers) {
                p.answer(a[0], Integer.parseInt(a[1]), a[2]);
                ShadowToast.reset();
                // Likes paths tap the like control; share paths tap the share control.
                item.findViewById(a[0].startsWith("likes") ? R.id.line_likes : R.id.line_share).performClick();
                TestSupport.waitFor(() -> ShadowToast.showedToast("Something went wrong"));
                p.assertSettled(a[0]);
            }
        }
        // After the proxy closes, the video's file is deleted to test its sound on a gone file.
        gone(url);
        item.findViewById(R.id.iv_song_disk).performClick();
        TestSupport.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Song Selection Error"));
        assertEquals(View.INVISIBLE, pl.findViewById(R.id.line_song_loading).getVisibility());
    }

    /**
     * A share carries a content URI that reads back the file: the download, the watermarked copy,
     * a long video after it (below API 29); a download cancelled while its watermark runs.
     */
    @Test
    public void oneUserPlayerSharesReadableFiles() throws Exception {
        String me = TestSupport.user("tc-14s", null);
        // A 16-length and a 1-length video from makeVideo.
        File longVideo = TestSupport.makeVideo(File.createTempFile("tc-", ".mp4"), 16), video = TestSupport.makeVideo(File.createTempFile("tc-", ".mp4"), 1);
        // 14 s at 640x480 still gets the watermark, and its run outlasts the count reply.
        File slowVideo = File.createTempFile("tc-", ".mp4");
        TestSupport.ffmpeg("-f", "lavfi", "-i", "testsrc=size=640x480:rate=10:duration=14", "-c:v", "libx264", "-pix_fmt", "yuv420p", slowVideo.getPath());
        TestSupport.upload(me, "slow", slowVideo);
        TestSupport.upload(me, "long", longVideo);
        // Upload order puts short at position 0, long at 1 and slow at 2, as the description
        // checks below confirm.
        TestSupport.upload(me, "short", video);
        OneUserVideoPlayerActivity p = player(me, 0), slow = player(me, 2);
        RecyclerView rv = p.findViewById(R.id.rv_all_video_one);
        // At SDK 35 the shared file has exactly the uploaded size, so no watermark was added.
        assertEquals(video.length(), share(p, 0).length);
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        try {
            int marked = share(p, 0).length;
            // At SDK 28 the short video is shared with a different, non-zero size, and the
            // watermark image is written to external storage.
            assertTrue(marked > 0 && marked != video.length());
            assertTrue(new File(Environment.getExternalStorageDirectory(), "Zaldevik/Zaldevik_Downloaded_video/.Zaldevik_Watermark/watermark.png").isFile());

            rv.smoothScrollToPosition(1);
            TestSupport.waitFor(() -> "long".equals(p.mCurrentVideoObj.getVideo_desc()));
            // The long video comes back at its exact size, so no watermark is added to it.
            assertEquals(longVideo.length(), share(p, 1).length);

            // Cancel before the count reply. The cancelled watermark run goes on in the background,
            // so this player starts no more downloads.
            rv.smoothScrollToPosition(0);
            TestSupport.waitFor(() -> "short".equals(p.mCurrentVideoObj.getVideo_desc()));
            item(rv, 0).findViewById(R.id.line_download).performClick();
            // Steps the main looper one task at a time, for up to 30 s of wall time, so the cancel
            // lands as soon as the watermark target is set.
            long end = System.currentTimeMillis() + 30000;
            while (p.waterMarkedVideoFile == null && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).runOneTask();
                Thread.sleep(5);
            }
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_cancel).performClick();
            // The download is still counted even though it was cancelled.
            TestSupport.waitFor(() -> text(item(rv, 0), R.id.tv_dash_download).equals("1"));

            // Cancel after the count reply, while the watermark still runs.
            View slowItem = item(slow.findViewById(R.id.rv_all_video_one), 2);
            slowItem.findViewById(R.id.line_download).performClick();
            // Here the count reply has arrived while the watermark pass is still running.
            TestSupport.waitFor(() -> text(slowItem, R.id.tv_dash_download).equals("1"));
            File plain = slow.normalVideoFile, watermarked = slow.waterMarkedVideoFile;
            assertTrue(watermarked != null && ShadowDialog.getLatestDialog().isShowing());
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_cancel).performClick();
            // The cancel closes the dialog and deletes both the plain and the watermarked file.
            assertFalse(ShadowDialog.getLatestDialog().isShowing() || plain.exists() || watermarked.exists());
            // Cancelling resumes playback.
            assertTrue(slow.mSimpleExoPlayer.getPlayWhenReady());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        }
    }

    /** Saving failing (no connection, an error page) is reported, not re-sent; photo picks that give no file path. */
    @Test
    public void editProfileFailuresAndPhotoPicks() throws Exception {
        String me = TestSupport.user("tc-20f", "Old bio");
        try (TestSupport.Proxy p = new TestSupport.Proxy()) {
            EditProfileActivity e = editProfile(dash(true, me));
            // Two runs, HTTP 500 with no body and then with an HTML page; each must give the
            // failure toast once and keep the screen open.
            for (String body : new String[]{null, "<html>x</html>"}) {
                p.answer("user_profile/update", 500, body);
                ShadowToast.reset();
                e.findViewById(R.id.tv_save_profile_changes).performClick();
                TestSupport.waitFor(() -> ShadowToast.showedToast("profile update Failed"));
                p.assertSettled("user_profile/update");
                assertFalse(e.isFinishing());
            }
        }
        // A fresh edit screen after the proxy has closed.
        EditProfileActivity e = editProfile(dash(true, me));
        // A provider without the file path column, and an empty answer.
        for (String[] pick : new String[][]{{"_display_name", "photo.jpg"}, {MediaStore.Images.Media.DATA}}) {
            // The first cursor has a row but no path column; the second has the path column but no
            // rows.
            MatrixCursor m = new MatrixCursor(new String[]{pick[0]});
            if (pick.length > 1) m.addRow(new Object[]{pick[1]});
            // pick.length gives the two cursors the distinct URIs .../photo/2 and .../photo/1.
            Uri uri = Uri.parse("content://com.zaldevik.test/photo/" + pick.length);
            shadowOf(app.getContentResolver()).setCursor(uri, TestSupport.cursor(m));
            e.findViewById(R.id.tv_edit_profile_photo).performClick();
            shadowOf(e).receiveResult(started(x -> Intent.ACTION_PICK.equals(x.getAction())), Activity.RESULT_OK, new Intent().setData(uri));
            assertEquals("Select Photo", ShadowToast.getTextOfLatestToast());
            // Neither pick leaves a compressed photo to send.
            assertNull(e.compressedImageFileName);
        }
    }

    /** Takes a video's file off the server; returns its URL. */
    private static String gone(String url) {
        // Deletes the file named by the URL's last path segment from the server's data directory;
        // the assertion requires that it existed there.
        assertTrue(new File(TestSupport.dataDir, url.substring(url.lastIndexOf('/') + 1)).delete());
        return url;
    }

    /** line_share on the item at pos; once the share is counted, the bytes its chooser's ACTION_SEND stream reads back. */
    private byte[] share(OneUserVideoPlayerActivity p, int pos) throws Exception {
        // Cleared so the wait cannot match a toast from an earlier share.
        ShadowToast.reset();
        item(p.findViewById(R.id.rv_all_video_one), pos).findViewById(R.id.line_share).performClick();
        // Done when the ready toast is shown and the player has dropped its download task.
        TestSupport.waitFor(() -> "Ready for Sharing".equals(ShadowToast.getTextOfLatestToast()) && p.downloadTask == null);
        // The chooser wraps the ACTION_SEND intent; sharedBytes reads back the stream it carries.
        return TestSupport.sharedBytes(started(x -> Intent.ACTION_CHOOSER.equals(x.getAction())).getParcelableExtra(Intent.EXTRA_INTENT));
    }

    /**
     * Jobs 18 and 19: my profile or a delete that can't be had (no connection, an HTML error) is
     * sent once and told, and the delete dialog closes.
     */
    @Test
    public void myProfileAndDeleteFailuresAreReportedOnce() throws Exception {
        String me = TestSupport.user("tc-18f", null);
        upload(me);
        shadowOf(app).grantPermissions(STORAGE);
        Object[][] answers = {{0, null}, {500, "<html>x</html>"}};
        try (TestSupport.Proxy p = new TestSupport.Proxy()) {
            for (Object[] a : answers) {
                // Two runs: status 0 with no body, then 500 with an HTML page; each opens a new
                // dashboard and its profile tab.
                p.answer("user_video/gets", (Integer) a[0], (String) a[1]);
                ShadowToast.reset();
                dash(true, me).findViewById(R.id.line_profile).performClick();
                // failedOnce checks this path and toast, for a call the note says is sent once.
                p.failedOnce("user_video/gets", "Something went wrong");
            }
            // With the answer removed, the profile call passes through and the grid loads.
            p.answers.remove("user_video/gets");
            RecyclerView grid = myProfile(dash(true, me)).findViewById(R.id.rv_my_videos);
            TestSupport.waitFor(() -> grid.getChildCount() == 1);
            for (Object[] a : answers) {
                p.answer("video_delete/data", (Integer) a[0], (String) a[1]);
                ShadowToast.reset();
                longPress(item(grid, 0).findViewById(R.id.iv_video_poster));
                Dialog d = ShadowDialog.getLatestDialog();
                d.findViewById(R.id.tv_delete).performClick();
                p.failedOnce("video_delete/data", "Something went wrong");
                // A failed delete still closes the dialog.
                assertFalse(d.isShowing());
            }
            // Both delete failures leave the video on the server.
            assertEquals(1, myVideos(me).size());
        }
    }

    /** Job 18: my profile comes back when the dashboard is recreated, and when its view is made again. */
    @Test
    public void myProfileComesBackRecreatedAndInANewView() throws Exception {
        String me = TestSupport.user("tc-18r", null);
        upload(me);
        ActivityController<DashBoardActivity> c = controller(true, me).setup();
        myProfile(c.get());
        c.recreate();
        FragmentManager fm = c.get().getSupportFragmentManager();
        Fragment f = fm.findFragmentById(R.id.frame_my_profile);
        // The restored fragment reloads my data after recreation.
        TestSupport.waitFor(() -> "Name tc-18r".equals(text(f.getView(), R.id.tv_my_name)));
        // Detach and attach rebuild the fragment's view, which must load the name and grid again.
        fm.beginTransaction().detach(f).commitNow();
        fm.beginTransaction().attach(f).commitNow();
        View v = f.getView();
        TestSupport.waitFor(() -> "Name tc-18r".equals(text(v, R.id.tv_my_name)) && ((RecyclerView) v.findViewById(R.id.rv_my_videos)).getChildCount() == 1);
    }

    /**
     * One user's player: a video without sound cannot give its sound, which is said, and the next
     * tap runs again; below API 29 the watermark pass on a video whose first stream is its sound
     * fails, which is said, the dialog goes and the plain download stays.
     */
    @Test
    public void oneUserPlayerSaysWhenSoundCutOrWatermarkFails() throws Exception {
        String me = TestSupport.user("tc-14f", null);
        File dir = Files.createTempDirectory("tc-fail").toFile(), clip = TestSupport.makeVideo(new File(dir, "v.mp4"), 1);
        File soundFirst = new File(dir, "sound-first.mp4"), silent = new File(dir, "silent.mp4");
        // Copies the clip with its audio stream first and its video stream second.
        TestSupport.ffmpeg("-i", clip.getPath(), "-map", "0:a", "-map", "0:v", "-c", "copy", soundFirst.getPath());
        // A copy with no audio stream.
        TestSupport.ffmpeg("-i", clip.getPath(), "-an", "-c", "copy", silent.getPath());
        TestSupport.upload(me, "d", soundFirst);
        // Uploaded last, so the silent video is at position 0 and the sound-first one at 1.
        TestSupport.upload(me, "d", silent);
        OneUserVideoPlayerActivity p = player(me, 0);
        // Two taps on the silent video's sound: each gives the error and leaves the loading view
        // hidden, so the second tap runs again.
        for (int tap = 0; tap < 2; tap++) {
            ShadowToast.reset();
            item(p.findViewById(R.id.rv_all_video_one), 0).findViewById(R.id.iv_song_disk).performClick();
            TestSupport.waitFor(() -> "Something went wrong".equals(ShadowToast.getTextOfLatestToast()));
            assertNotEquals(View.VISIBLE, p.findViewById(R.id.line_song_loading).getVisibility());
        }
        // No recorder screen was started by either tap.
        assertThrows(AssertionError.class, () -> started(x -> MainActivity.class.getName().equals(className(x))));

        OneUserVideoPlayerActivity q = player(me, 1);
        ShadowToast.reset();
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        try {
            // At SDK 28 the download of the sound-first video runs the watermark pass, which
            // fails.
            item(q.findViewById(R.id.rv_all_video_one), 1).findViewById(R.id.line_download).performClick();
            TestSupport.waitFor(() -> "Something went wrong".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        }
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(q.mSimpleExoPlayer.getPlayWhenReady());
        // The downloads folder has exactly one file the size of the sound-first upload, so the
        // plain download was kept.
        File[] kept = new File(Environment.getExternalStorageDirectory(), "Zaldevik/Zaldevik_Downloaded_video")
                .listFiles((d, name) -> new File(d, name).length() == soundFirst.length());
        assertEquals(1, kept.length);
    }

    /** Edit profile with an unreadable photo: it is said, and saving keeps the photo on the server. */
    @Test
    public void unreadablePhotoIsSaidAndTheServerPhotoStays() throws Exception {
        String me = TestSupport.user("tc-20f", "Old bio");
        // The server's photo URL before editing, to compare against after the save.
        String photo = TestSupport.api().getOneUserAllThing(me).execute().body().getUserInfo().getProfilePhotoUrl();
        EditProfileActivity e = editProfile(dash(true, me));
        File unreadable = File.createTempFile("tc-photo", ".jpg");
        Uri uri = Uri.parse("content://com.zaldevik.test/photo/20");
        shadowOf(app.getContentResolver()).setCursor(uri, TestSupport.pathCursor(unreadable.getPath()));
        e.findViewById(R.id.tv_edit_profile_photo).performClick();
        // Taken from the activity's for-result queue, then checked to be a photo pick.
        Intent pick = shadowOf(e).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(e).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        // An empty temp file is reported as unreadable.
        TestSupport.waitFor(() -> "Something went wrong".equals(ShadowToast.getTextOfLatestToast()));
        text(e, R.id.et_change_description, "New bio");
        e.findViewById(R.id.tv_save_profile_changes).performClick();
        TestSupport.waitFor(() -> "Press back to refresh".equals(ShadowToast.getTextOfLatestToast()));
        CallUserInfo u = TestSupport.api().getOneUserAllThing(me).execute().body().getUserInfo();
        assertEquals("New bio", u.getUserDesc());
        // The failed pick sent no new photo, so the server keeps the old one while the bio
        // changes.
        assertEquals(photo, u.getProfilePhotoUrl());
    }
}
