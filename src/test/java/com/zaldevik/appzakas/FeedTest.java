/*
 * Robolectric tests that run DashBoardActivity's video feed against a live test API server and
 * check the screen against what the same Retrofit API reports. Each test starts the activity
 * through start or open and then uses waitFor until network replies, the player source or toasts
 * arrive. The helpers feed, playing and current give the expected list, the URL that is playing
 * and the item snapped into view. Server state persists between tests, so each test opens under
 * its own user id. Tests that fake the SDK level or the base URL restore it in finally. Proxy
 * tests set canned replies for chosen API paths and then remove them.
 */
package com.zaldevik.appzakas;

import static com.zaldevik.appzakas.TestSupport.api;
import static com.zaldevik.appzakas.TestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.sun.net.httpserver.HttpServer;
import com.zaldevik.appzakas.customDashBoardVideoRecycler.RvDashVideoRecycler;
import com.zaldevik.appzakas.fragments.DashBoardVideoFragment;
import com.zaldevik.appzakas.fragments.FragmentComment;
import com.zaldevik.appzakas.fragments.ProfileFragment;
import com.zaldevik.appzakas.retrofitFunctanalities.ApiClient;
import com.zaldevik.appzakas.retrofitFunctanalities.callBackClasses.CallBackOneUserAllThing;
import com.zaldevik.appzakas.retrofitFunctanalities.callBackClasses.CallCommentGet;
import com.zaldevik.appzakas.retrofitFunctanalities.callBackClasses.CallVideoGetUpload;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import server.ApiServer;

/** Jobs 6-13: the feed on DashBoardActivity page 0 and what its items offer. */
@RunWith(RobolectricTestRunner.class)
public class FeedTest {
    /**
     * Owner of the three short clips. They are the newest uploads, so feed().get(0) is one of this
     * user's videos.
     */
    static final String OWNER = "tb-owner";
    /**
     * Static so that setUp makes the media and uploads only once for the class, even though JUnit
     * builds a new FeedTest for each test.
     */
    static File video, longVideo;
    /**
     * Id of the 17 s video uploaded by tb-cook, the owner who has a bio. Tests scroll to it to
     * reach that profile or to get a long video.
     */
    static String cookVideo;
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Activity under test and its feed list. start sets both, and a test that rebuilds the feed
     * view must look rv up again.
     */
    DashBoardActivity dash;
    RvDashVideoRecycler rv;

    /**
     * Three short videos of one logged-in user, after a 17 s one of an owner with photo and bio
     * (last in the feed), uploaded once as VideoPostActivity sends them.
     */
    @Before
    public void setUp() throws Exception {
        // Called before the early return, so every test gets the server whether or not the uploads
        // are already done.
        TestSupport.startServer();
        // Downloads and shares write to external storage, and each test has a fresh application,
        // so the permissions are granted every time.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        if (video != null) return;
        File dir = Files.createTempDirectory("tb-media").toFile();
        longVideo = TestSupport.makeVideo(new File(dir, "long.mp4"), 17);
        cookVideo = TestSupport.upload(TestSupport.user("tb-cook", "Cooking clips"), "long", longVideo).getVideo_id();
        File clip = TestSupport.makeVideo(new File(dir, "clip.mp4"), 2);
        // Logs the owner in through the API and asserts the reply's status, so a failed login
        // stops setup here instead of failing a later test.
        assertTrue(api().userLogin(OWNER, "Tb Owner", "tb-device").execute().body().isStatus());
        for (int i = 0; i < 3; i++) {
            TestSupport.upload(OWNER, "clip " + i, clip);
        }
        // Set only after every upload succeeds. An exception above leaves video null, and the next
        // test's setUp tries the uploads again.
        video = clip;
    }

    @Test
    public void feedPlaysTheSnappedVideoAndPausesOnTap() throws Exception {
        // Opened as a vendor, so start writes vendor_Pref and sends login_status false.
        open(true, "tb-vendor-6");
        List<CallVideoGetUpload> feed = feed();
        assertEquals(feed.get(0).getVideo_url(), playing());
        // Each item is as tall as the list, so one video fills the screen and current() returns
        // the item snapped in place.
        assertEquals(rv.getHeight(), current().getHeight());
        // scrollTo waits until the second entry's URL is playing, so the taps below act on that
        // item's view.
        scrollTo(feed.get(1).getVideo_id());
        View play = dash.findViewById(R.id.iv_play_video);
        // A tap on the item pauses the player and shows the play icon; a tap on the icon resumes
        // playback and hides the icon.
        current().performClick();
        assertFalse(player().getPlayWhenReady());
        assertEquals(View.VISIBLE, play.getVisibility());
        play.performClick();
        assertTrue(player().getPlayWhenReady());
        assertNotEquals(View.VISIBLE, play.getVisibility());
    }

    @Test
    public void theEndOfTheFeedAppendsTheNextPage() throws Exception {
        open(false, "tb-user-7");
        int before = rv.getAdapter().getItemCount();
        // Reaching the last item requests the next page.
        rv.smoothScrollToPosition(before - 1);
        // If four items are shown, this waits for at least eight, which means a whole page was
        // appended.
        waitFor(() -> rv.getAdapter().getItemCount() >= 2 * before);
        // mediaObjects is the recycler's private list. Its entry at index before is the first of
        // the appended page, and the server starts that page again from the feed's first video.
        List<CallVideoGetUpload> shown = ReflectionHelpers.getField(rv, "mediaObjects");
        assertEquals(feed().get(0).getVideo_id(), shown.get(before).getVideo_id());
    }

    @Test
    public void likeCountsOnTheServerAndOnScreen() throws Exception {
        // No other test uses this user id, so the like is counted and not refused as already
        // liked.
        open(false, "tb-user-8");
        TextView likes = current().findViewById(R.id.tv_dash_likes);
        int n = Integer.parseInt(likes.getText().toString());
        current().findViewById(R.id.line_likes).performClick();
        // The toast marks the server's reply; the screen and the server count are checked only
        // after it appears.
        waitFor(() -> "Liked".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(String.valueOf(n + 1), likes.getText().toString());
        // Counts come back as strings, so n + 1 is compared as text: "4" becomes "5".
        assertEquals(String.valueOf(n + 1), feed().get(0).getLike());
    }

    @Test
    public void commentsAreListedAndPosted() throws Exception {
        String videoId = feed().get(0).getVideo_id();
        api().userLogin("tb-commenter", "Commenter", "tb-device-9").execute();
        // Seeds one comment through the API so the list cannot be empty and row 0 has a value to
        // compare.
        api().commentVideo("tb-commenter", videoId, "first!").execute();
        open(false, "tb-user-9");
        View panel = openComments();
        // The comment panel is hosted in frame_comment over the feed, and the tap must make it
        // visible.
        assertEquals(View.VISIBLE, dash.findViewById(R.id.frame_comment).getVisibility());
        RecyclerView list = panel.findViewById(R.id.rv_comment);
        List<CallCommentGet> onServer = api().getCommentList(videoId).execute().body().getComments();
        // Rows bind after the reply arrives, so the test waits for the first child view before
        // reading it.
        waitFor(() -> list.getChildCount() > 0);
        // The panel keeps the server's order, so row 0 matches the server's first comment.
        assertEquals(onServer.size(), list.getAdapter().getItemCount());
        assertEquals(onServer.get(0).getComment_text(), ((TextView) list.getChildAt(0).findViewById(R.id.tv_comment_text)).getText().toString());
        assertEquals(onServer.get(0).getUserName(), ((TextView) list.getChildAt(0).findViewById(R.id.tv_comment_user_name)).getText().toString());
        ((EditText) panel.findViewById(R.id.et_leave_comment)).setText("nice one");
        panel.findViewById(R.id.iv_send_comment).performClick();
        // Waiting for the success toast makes the server read below happen after the post has
        // landed.
        waitFor(() -> "Comment Successfully".equals(ShadowToast.getTextOfLatestToast()));
        List<CallCommentGet> after = api().getCommentList(videoId).execute().body().getComments();
        // A new comment is listed last.
        assertEquals("nice one", after.get(after.size() - 1).getComment_text());
    }

    @Test
    public void downloadSavesTheVideoAndCountsIt() throws Exception {
        open(false, "tb-user-10");
        TextView downloads = current().findViewById(R.id.tv_dash_download);
        int n = Integer.parseInt(downloads.getText().toString());
        // At the default SDK level, which each finally restores to 35, the file goes to the app's
        // own Movies folder.
        current().findViewById(R.id.line_download).performClick();
        // The wait needs both the toast and the new count, because the count updates after the
        // server reply.
        waitFor(() -> "download Successfully".equals(ShadowToast.getTextOfLatestToast()) && downloads.getText().toString().equals("" + (n + 1)));
        File[] saved = new File(app.getExternalFilesDir(Environment.DIRECTORY_MOVIES), "Zaldevik/Zaldevik_Downloaded_video")
                .listFiles((d, name) -> name.startsWith("DOWN_123_"));
        // At this level the bytes are saved unchanged, so the file is the same size as the 2 s
        // clip.
        assertEquals(video.length(), saved[0].length());
        assertEquals(String.valueOf(n + 1), feed().get(0).getDownload());
        // Below API 29 the file goes to the external storage root and gets the watermark pass.
        ShadowToast.reset();
        // Faking SDK_INT 28 sends the activity down its pre-API-29 path, which saves to the
        // external storage root and adds a watermark pass.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        File dir = new File(Environment.getExternalStorageDirectory(), "Zaldevik/Zaldevik_Downloaded_video");
        try {
            current().findViewById(R.id.line_download).performClick();
            waitFor(() -> "download Successfully".equals(ShadowToast.getTextOfLatestToast()) && downloads.getText().toString().equals("" + (n + 2)));
        } finally {
            // Restored even when the test fails, so later tests do not run at the faked level.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        }
        File[] marked = dir.listFiles((d, name) -> name.startsWith("DOWN_123_"));
        // Exactly one prefixed file is expected in that folder, and it must not be empty after the
        // watermark pass.
        assertEquals(1, marked.length);
        assertTrue(marked[0].length() > 0);
        // The watermark image is written to a hidden folder next to the downloads.
        assertTrue(new File(dir, ".Zaldevik_Watermark/watermark.png").isFile());
    }

    @Test
    public void shareDownloadsCountsAndOffersTheVideo() throws Exception {
        open(false, "tb-user-11");
        // Read from the server before sharing; share() itself checks that the on-screen count rose
        // by one.
        int n = Integer.parseInt(feed().get(0).getShare());
        // At level 35 the shared content is the clip, byte for byte.
        assertArrayEquals(Files.readAllBytes(video.toPath()), share());
        assertEquals(String.valueOf(n + 1), feed().get(0).getShare());
        // Below API 29 a short video is shared watermarked; a long one shared after it is its own file.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        try {
            // The result is discarded. This watermarked share sets up the next one, which must
            // still carry the long video's own bytes and not the previous file.
            share();
            scrollTo(cookVideo);
            assertArrayEquals(Files.readAllBytes(longVideo.toPath()), share());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        }
    }

    @Test
    public void songDiskCutsTheSoundAndOpensTheRecorder() throws Exception {
        open(false, "tb-user-12");
        // The disk icon cuts the sound out of the current video and then starts the recorder
        // screen with it.
        current().findViewById(R.id.iv_song_disk).performClick();
        // peek leaves the intent in the queue, so getNextStartedActivity below still returns it.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals("audio cut successfully", ShadowToast.getTextOfLatestToast());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The extra key, including its space and spelling, is the one the activity sends. The path
        // must name a non-empty MP3.
        File mp3 = new File(next.getStringExtra("cutted Audio Path"));
        assertTrue(mp3.getName().endsWith(".mp3") && mp3.length() > 0);
        // The recorder receives the logged-in user's id.
        assertEquals("tb-user-12", next.getStringExtra("user_id"));
    }

    /** First an owner with photo and bio, then back and on to one with neither. */
    @Test
    public void followOpensTheOwnersProfileAndBackReturns() throws Exception {
        open(false, "tb-user-13");
        // The cook's video belongs to the owner with a bio.
        scrollTo(cookVideo);
        // bio is taken from the first profile view and checked again after the second follow. This
        // relies on the same ProfileFragment view being reused, so the view must clear the old
        // text.
        TextView bio = follow().findViewById(R.id.tv_my_description);
        waitFor(() -> "Cooking clips".equals(bio.getText().toString()));
        // Going back returns to the feed, so the next follow starts from page 0.
        dash.onBackPressed();
        scrollTo(feed().get(0).getVideo_id());
        View profile = follow();
        RecyclerView grid = profile.findViewById(R.id.rv_video);
        CallBackOneUserAllThing owner = api().getOneUserAllThing(OWNER).execute().body();
        // The grid fills only after the owner's reply, so the wait compares its size with the
        // server's video list.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == owner.getVideo().size());
        assertEquals("Tb Owner", ((TextView) profile.findViewById(R.id.tv_user_name)).getText().toString());
        assertEquals(owner.getUserInfo().getTotalVideo(), ((TextView) profile.findViewById(R.id.tv_my_video_count)).getText().toString());
        assertEquals(owner.getUserInfo().getTotalLike(), ((TextView) profile.findViewById(R.id.tv_my_likes_count)).getText().toString());
        // The owner has no bio, so the earlier "Cooking clips" must not remain.
        assertEquals("", bio.getText().toString());
        dash.onBackPressed();
        ViewPager pager = dash.findViewById(R.id.fragmentPager);
        assertEquals(0, pager.getCurrentItem());
        // Going back from the profile also resumes the playback that follow paused.
        assertTrue(player().getPlayWhenReady());
    }

    @Test
    public void repeatLikeKeepsTheCountAndEmptyCommentIsRefused() throws Exception {
        String videoId = feed().get(0).getVideo_id();
        // Likes the video as this user through the API first, so the tap below finds an existing
        // like.
        api().likeVideo("tb-user-r", videoId).execute();
        open(false, "tb-user-r");
        TextView likes = current().findViewById(R.id.tv_dash_likes);
        String shown = likes.getText().toString();
        current().findViewById(R.id.line_likes).performClick();
        waitFor(() -> "Already liked".equals(ShadowToast.getTextOfLatestToast()));
        // The refused like leaves the shown count unchanged.
        assertEquals(shown, likes.getText().toString());
        int comments = api().getCommentList(videoId).execute().body().getComments().size();
        View panel = openComments();
        ((EditText) panel.findViewById(R.id.et_leave_comment)).setText("   ");
        panel.findViewById(R.id.iv_send_comment).performClick();
        // Checked without waiting, so the refusal toast must come straight from the click.
        assertEquals("Type Some Comment", ShadowToast.getTextOfLatestToast());
        // No comment reached the server.
        assertEquals(comments, api().getCommentList(videoId).execute().body().getComments().size());
    }

    @Test
    public void noVideoOnTheServerSaysSo() throws Exception {
        File empty = Files.createTempDirectory("tb-empty").toFile();
        // A second server over an empty folder. Port 0 lets the system pick a free port, which is
        // then read back from the address.
        HttpServer own = ApiServer.start("--port", "0", "--data", empty.getPath(), "--songs", empty.getPath());
        String shared = System.getProperty("appzakas.base.url");
        System.setProperty("appzakas.base.url", "http://127.0.0.1:" + own.getAddress().getPort() + "/api/");
        // Clearing the cached Retrofit instance makes ApiClient build a new one with the new base
        // URL.
        ApiClient.retrofit = null;
        try {
            // Uses start, not open, because with no video the player never gets a source to wait
            // for.
            start(true, "tb-vendor-empty");
            waitFor(() -> "video not available".equals(ShadowToast.getTextOfLatestToast()));
            // No adapter is set when the first page has no videos.
            assertNull(rv.getAdapter());
        } finally {
            own.stop(0);
            // Restores the shared server's URL and clears the instance again, so later tests
            // connect back to that server.
            System.setProperty("appzakas.base.url", shared);
            ApiClient.retrofit = null;
        }
    }

    private void open(boolean vendor, String id) throws Exception {
        // open returns only after the player has a media source, which means the first page
        // arrived and playback began.
        start(vendor, id);
        waitFor(() -> playing() != null);
    }

    /** Starts the dashboard as SplashLoginActivity does, for a device (vendor) or a logged-in user. */
    private void start(boolean vendor, String id) {
        // The preference file and flag written here decide the kind of session; the intent's
        // login_status is true only for a user.
        if (vendor) app.getSharedPreferences("vendor_Pref", 0).edit().putBoolean("vendor_status", true).putString("vendor_id", id).commit();
        else app.getSharedPreferences("Login_Pref", 0).edit().putBoolean("login_status", true).putString("user_id", id).commit();
        Intent intent = new Intent(app, DashBoardActivity.class).putExtra("login_status", !vendor).putExtra("user_id", id);
        // setup() takes the activity through create, start and resume and makes it visible.
        dash = Robolectric.buildActivity(DashBoardActivity.class, intent).setup().get();
        rv = dash.findViewById(R.id.rv_dash_video);
    }

    private static List<CallVideoGetUpload> feed() throws Exception {
        // The feed as the server returns it, requested under a separate probe id, so tests can
        // compare positions, ids and counts with the screen.
        return api().videoGetting("tb-probe", true).execute().body().getVideoList();
    }

    private SimpleExoPlayer player() {
        // Reads the activity's player field directly; it can be null before the feed loads.
        return dash.simpleExoPlayer;
    }

    private String playing() {
        // mediaSource is a private field of the player, read by reflection. A null player or a
        // null source means nothing is playing yet.
        ExtractorMediaSource source = player() == null ? null : ReflectionHelpers.getField(player(), "mediaSource");
        return source == null ? null : source.uri.toString();
    }

    /** The item snapped into view. */
    private View current() {
        LinearLayoutManager manager = (LinearLayoutManager) rv.getLayoutManager();
        // Returns null when no item is fully visible, for example during a scroll, because
        // findViewByPosition then receives -1.
        return manager.findViewByPosition(manager.findFirstCompletelyVisibleItemPosition());
    }

    /** Scrolls the feed to the video with this id and waits until the player plays it. */
    private void scrollTo(String videoId) throws Exception {
        List<CallVideoGetUpload> feed = feed();
        int i = 0;
        while (!feed.get(i).getVideo_id().equals(videoId)) i++;
        String url = feed.get(i).getVideo_url();
        rv.smoothScrollToPosition(i);
        // Waits for the played URL and not the scroll position, so callers can then use current()
        // on that video.
        waitFor(() -> url.equals(playing()));
    }

    /** line_follow on the current item: page 1 with playback paused; returns ProfileFragment's view. */
    private View follow() {
        current().findViewById(R.id.line_follow).performClick();
        // Page 1 of fragmentPager holds the profile, and following pauses the feed's player.
        assertEquals(1, ((ViewPager) dash.findViewById(R.id.fragmentPager)).getCurrentItem());
        assertFalse(player().getPlayWhenReady());
        for (Fragment f : dash.getSupportFragmentManager().getFragments()) if (f instanceof ProfileFragment) return f.getView();
        throw new AssertionError("no profile page");
    }

    /**
     * line_share on the current item; once the share is counted, the content of the video that the
     * chooser's ACTION_SEND carries, read as the receiving app reads it.
     */
    private byte[] share() throws Exception {
        TextView shares = current().findViewById(R.id.tv_dash_shares);
        // The expected count is taken from the screen before the tap: "3" becomes "4".
        String counted = String.valueOf(Integer.parseInt(shares.getText().toString()) + 1);
        // Reset so a toast from an earlier share cannot end the wait early.
        ShadowToast.reset();
        current().findViewById(R.id.line_share).performClick();
        waitFor(() -> "Ready for Sharing".equals(ShadowToast.getTextOfLatestToast()) && shares.getText().toString().equals(counted));
        // The share starts a chooser; its EXTRA_INTENT is the ACTION_SEND whose content is read
        // back.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return TestSupport.sharedBytes(chooser.getParcelableExtra(Intent.EXTRA_INTENT));
    }

    /** line_comment on the current item; returns FragmentComment's view in frame_comment. */
    private View openComments() {
        current().findViewById(R.id.line_comment).performClick();
        // Runs the pending fragment transaction so that frame_comment holds FragmentComment before
        // the lookup.
        shadowOf(Looper.getMainLooper()).idle();
        return dash.getSupportFragmentManager().findFragmentById(R.id.frame_comment).getView();
    }


    /**
     * Jobs 6 and 7: a feed page that can't be had (no connection, an HTML error, or a first page
     * with a false status) is asked for once, the user is told, and the loading screen goes.
     */
    @Test
    public void feedLoadFailuresAreReportedOnceAndEndTheLoading() throws Exception {
        try (TestSupport.Proxy p = new TestSupport.Proxy()) {
            // Each row holds a reply code, a body and the expected toast. Code 0 with no body is
            // the no-connection case, and the false-status row expects the no-video toast instead
            // of the generic one.
            Object[][] answers = {{0, null, "Something went wrong"}, {500, "<html>x</html>", "Something went wrong"},
                    {200, "{\"status\":false,\"message\":\"No video\"}", "video not available"}};
            for (Object[] a : answers) {
                p.answer("video_likes/gets", (Integer) a[0], (String) a[1]);
                ShadowToast.reset();
                // Each row gets its own vendor id.
                start(true, "tb-vendor-f" + a[0]);
                p.failedOnce("video_likes/gets", (String) a[2]);
                // The loading overlay must be hidden after the failure.
                assertEquals(View.INVISIBLE, dash.findViewById(R.id.line_loading_video).getVisibility());
            }
            // Dropping the override lets the real first page load.
            p.answers.remove("video_likes/gets");
            open(false, "tb-user-7f");
            int shown = rv.getAdapter().getItemCount();
            // From here on, only the next page fails.
            p.answer("video_likes/gets", 0, null);
            ShadowToast.reset();
            rv.smoothScrollToPosition(shown - 1);
            p.failedOnce("video_likes/gets", "Something went wrong");
            assertEquals(View.INVISIBLE, dash.findViewById(R.id.line_loading_video).getVisibility());
            // The failed page appends nothing.
            assertEquals(shown, rv.getAdapter().getItemCount());
        }
    }

    /**
     * Jobs 8, 10 and 11: a like or a count update that fails (no connection, an HTML or empty
     * error, a false status) is sent once and told; the next download then runs and counts.
     */
    @Test
    public void likeAndCountFailuresAreReportedOnce() throws Exception {
        try (TestSupport.Proxy p = new TestSupport.Proxy()) {
            open(false, "tb-user-8f");
            TextView downloads = current().findViewById(R.id.tv_dash_download);
            int n = Integer.parseInt(downloads.getText().toString());
            // Each row holds a path, a reply code, a body and the button to tap: likes that never
            // connect or get HTML, downloads refused by status or by an empty 502, and a share
            // that never connects.
            Object[][] cases = {{"likes/video", 0, null, R.id.line_likes}, {"likes/video", 500, "<html>x</html>", R.id.line_likes},
                    {"download/video", 200, "{\"status\":false,\"message\":\"no\"}", R.id.line_download},
                    {"download/video", 502, "", R.id.line_download}, {"share/video", 0, null, R.id.line_share}};
            for (Object[] c : cases) {
                p.answer((String) c[0], (Integer) c[1], (String) c[2]);
                ShadowToast.reset();
                current().findViewById((Integer) c[3]).performClick();
                p.failedOnce((String) c[0], "Something went wrong");
                // The override is removed before the next row, so only one path fails at a time.
                p.answers.remove(c[0]);
            }
            // After the failed downloads, a normal download must still run and count once, taking
            // n to n + 1.
            current().findViewById(R.id.line_download).performClick();
            waitFor(() -> downloads.getText().toString().equals("" + (n + 1)));
        }
    }

    /**
     * Job 9: a comment that can't be posted is sent once, told, and its text put back; comments
     * loaded again show the new ones; the panel comes back when the dashboard is recreated.
     */
    @Test
    public void commentFailuresReloadAndRecreation() throws Exception {
        String videoId = feed().get(0).getVideo_id();
        api().userLogin("tb-commenter-f", "Commenter F", "tb-device-9f").execute();
        // Seeds a comment so the panel's list has a row before the failures.
        api().commentVideo("tb-commenter-f", videoId, "before").execute();
        try (TestSupport.Proxy p = new TestSupport.Proxy()) {
            app.getSharedPreferences("Login_Pref", 0).edit().putBoolean("login_status", true).putString("user_id", "tb-user-9f").commit();
            // Built by hand instead of through start so the controller is kept for recreate().
            ActivityController<DashBoardActivity> c = Robolectric.buildActivity(DashBoardActivity.class,
                    new Intent(app, DashBoardActivity.class).putExtra("login_status", true).putExtra("user_id", "tb-user-9f")).setup();
            dash = c.get();
            rv = dash.findViewById(R.id.rv_dash_video);
            waitFor(() -> playing() != null);
            View panel = openComments();
            EditText text = panel.findViewById(R.id.et_leave_comment);
            // The post fails two ways: no connection, and an HTML 500 page.
            for (Object[] a : new Object[][]{{0, null}, {500, "<html>x</html>"}}) {
                p.answer("comment/video", (Integer) a[0], (String) a[1]);
                ShadowToast.reset();
                text.setText("kept");
                panel.findViewById(R.id.iv_send_comment).performClick();
                p.failedOnce("comment/video", "Something went wrong");
                // The typed text is restored after the failure so it can be sent again.
                assertEquals("kept", text.getText().toString());
            }
            p.answers.remove("comment/video");
            RecyclerView list = panel.findViewById(R.id.rv_comment);
            // The panel's list must have loaded before the reload is tested.
            waitFor(() -> list.getAdapter() != null);
            // Posted through the API, so the open panel does not know about it until it loads
            // again.
            api().commentVideo("tb-commenter-f", videoId, "after").execute();
            int all = api().getCommentList(videoId).execute().body().getComments().size();
            ((FragmentComment) dash.getSupportFragmentManager().findFragmentById(R.id.frame_comment)).addMoreCommentData();
            waitFor(() -> list.getAdapter().getItemCount() == all);
            // recreate() destroys and rebuilds the activity. The fragment in frame_comment comes
            // back with it and loads its list again.
            c.recreate();
            // Looked up on the new activity, because the old views belong to the destroyed one.
            RecyclerView again = c.get().getSupportFragmentManager().findFragmentById(R.id.frame_comment).getView().findViewById(R.id.rv_comment);
            waitFor(() -> again.getAdapter() != null && again.getAdapter().getItemCount() == all);
        }
    }

    /** Job 6: the feed's view made again (its fragment detached and attached) shows the feed and its counts. */
    @Test
    public void aNewFeedViewShowsTheFeedAndItsCounts() throws Exception {
        open(false, "tb-user-6v");
        FragmentManager fm = dash.getSupportFragmentManager();
        Fragment feed = null;
        for (Fragment f : fm.getFragments()) if (f instanceof DashBoardVideoFragment) feed = f;
        // Detaching and then attaching destroys and rebuilds the fragment's view while the
        // fragment itself stays.
        fm.beginTransaction().detach(feed).commitNow();
        fm.beginTransaction().attach(feed).commitNow();
        // The old rv belonged to the destroyed view, so it is looked up again.
        rv = dash.findViewById(R.id.rv_dash_video);
        String first = feed().get(0).getVideo_url();
        // Waits for the new list's adapter, the first video playing and an item snapped into view.
        waitFor(() -> rv.getAdapter() != null && first.equals(playing()) && current() != null);
        TextView likes = current().findViewById(R.id.tv_dash_likes);
        int n = Integer.parseInt(likes.getText().toString());
        // A like on the new view shows that its count label and click handler are bound.
        current().findViewById(R.id.line_likes).performClick();
        waitFor(() -> "Liked".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(String.valueOf(n + 1), likes.getText().toString());
    }

    /** Job 13: an owner's profile that can't be had (no connection, an HTML error) is asked for, told, and the spinner goes. */
    @Test
    public void ownerProfileFailuresAreReportedOnce() throws Exception {
        try (TestSupport.Proxy p = new TestSupport.Proxy()) {
            open(false, "tb-user-13f");
            for (Object[] a : new Object[][]{{0, null}, {500, "<html>x</html>"}}) {
                // The owner's profile comes from user_video/gets, so a failure on that path makes
                // the profile page fail.
                p.answer("user_video/gets", (Integer) a[0], (String) a[1]);
                ShadowToast.reset();
                View profile = follow();
                p.failedOnce("user_video/gets", "Something went wrong");
                // The profile's spinner must be hidden after the failure.
                assertEquals(View.INVISIBLE, profile.findViewById(R.id.progress_video_loading).getVisibility());
                // Goes back to the feed so the next row's follow starts from page 0.
                dash.onBackPressed();
            }
        }
    }

    /**
     * Job 10: below API 29, Cancel on a download after a watermarked one leaves the saved video;
     * a download that is no video (an HTML page) ends like any other, with no watermark pass.
     */
    @Test
    public void cancelKeepsTheSavedVideoAndANonVideoDownloadEnds() throws Exception {
        open(false, "tb-user-10c");
        TextView downloads = current().findViewById(R.id.tv_dash_download);
        int n = Integer.parseInt(downloads.getText().toString());
        File dir = new File(Environment.getExternalStorageDirectory(), "Zaldevik/Zaldevik_Downloaded_video");
        // The pre-API-29 path, so the first download gets the watermark pass.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        try {
            current().findViewById(R.id.line_download).performClick();
            waitFor(() -> "download Successfully".equals(ShadowToast.getTextOfLatestToast()) && downloads.getText().toString().equals("" + (n + 1)));
            // Records the files from the watermarked download to check after the cancel.
            File[] saved = dir.listFiles((d, name) -> name.startsWith("DOWN_123_"));
            current().findViewById(R.id.line_download).performClick();
            // A second download shows a dialog, and Cancel must not delete the files already
            // saved.
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_cancel).performClick();
            for (File f : saved) assertTrue(f.isFile());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        }
        try (TestSupport.Proxy p = new TestSupport.Proxy()) {
            // The feed item's video URL points at a proxy path that answers with an HTML page.
            String page = System.getProperty("appzakas.base.url") + "portal";
            p.answer("portal", 200, "<html>sign in first</html>");
            // The download count update succeeds, so only the content is unusual.
            p.answer("download/video", 200, "{\"status\":true,\"message\":\"ok\"}");
            // A one-item feed whose counts all start at "0".
            p.answer("video_likes/gets", 200, "{\"status\":true,\"video_list\":[{\"video_id\":\"tb-x\",\"user_id\":\"tb-x\",\"video_url\":\""
                    + page + "\",\"like\":\"0\",\"comment\":\"0\",\"download\":\"0\",\"share\":\"0\"}]}");
            ShadowToast.reset();
            // Opened at level 35, after the finally, so no watermark pass applies.
            open(false, "tb-user-10p");
            current().findViewById(R.id.line_download).performClick();
            waitFor(() -> "download Successfully".equals(ShadowToast.getTextOfLatestToast()));
            // The count goes from "0" to "1" even though the downloaded file is not a video.
            assertEquals("1", ((TextView) current().findViewById(R.id.tv_dash_download)).getText().toString());
        }
    }

    /**
     * A video without sound: "use this sound" fails, says so and lets the next tap run. One whose
     * first stream is its sound, below API 29: the watermark pass fails, says so, and the plain
     * download stays, with the dialog gone and playback back on.
     */
    @Test
    public void failedSoundCutOrWatermarkSaysSoAndReleasesTheScreen() throws Exception {
        File dir = Files.createTempDirectory("tb-fail").toFile(), soundFirst = new File(dir, "sound-first.mp4"), silent = new File(dir, "silent.mp4");
        // ffmpeg copies the clip without re-encoding, with the audio stream mapped before the
        // video stream.
        TestSupport.ffmpeg("-i", video.getPath(), "-map", "0:a", "-map", "0:v", "-c", "copy", soundFirst.getPath());
        // -an drops the audio, which gives a video with no sound.
        TestSupport.ffmpeg("-i", video.getPath(), "-an", "-c", "copy", silent.getPath());
        // Both files are uploaded by the owner, so they are the newest in the feed. They are
        // deleted in finally so other tests again see an ordinary clip at feed().get(0).
        String soundFirstId = TestSupport.upload(OWNER, "sound first", soundFirst).getVideo_id();
        String silentId = TestSupport.upload(OWNER, "silent", silent).getVideo_id();
        try {
            // The item shown first is expected to be the silent upload, the newest one, so its
            // sound cut fails.
            open(false, "tb-user-f");
            View spinner = dash.findViewById(R.id.line_loading_video);
            // Two taps: the second shows that the first failure left the screen ready for another
            // tap.
            for (int tap = 0; tap < 2; tap++) {
                ShadowToast.reset();
                current().findViewById(R.id.iv_song_disk).performClick();
                waitFor(() -> "Something went wrong".equals(ShadowToast.getTextOfLatestToast()));
                assertNotEquals(View.VISIBLE, spinner.getVisibility());
            }
            // Neither tap started the recorder screen.
            assertNull(shadowOf(app).peekNextStartedActivity());

            scrollTo(soundFirstId);
            ShadowToast.reset();
            // The pre-API-29 path runs the watermark pass, which fails on this file.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
            try {
                current().findViewById(R.id.line_download).performClick();
                waitFor(() -> "Something went wrong".equals(ShadowToast.getTextOfLatestToast()));
            } finally {
                ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
            }
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            assertTrue(player().getPlayWhenReady());
            // Picks the files in the downloads folder that are the same size as the sound-first
            // upload, which is the plain download that stayed.
            File[] kept = new File(Environment.getExternalStorageDirectory(), "Zaldevik/Zaldevik_Downloaded_video")
                    .listFiles((d, name) -> new File(d, name).length() == soundFirst.length());
            assertEquals(1, kept.length);
        } finally {
            api().deleteVideo(OWNER, soundFirstId).execute();
            api().deleteVideo(OWNER, silentId).execute();
        }
    }

}
