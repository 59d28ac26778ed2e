/*
 * Robolectric tests that drive MainActivity's recording screen end to end: camera preview and
 * colour effects, recording at normal or fast speed, picking and trimming songs, picking gallery
 * videos, joining clips under a song, rendering video effects and posting through
 * VideoPostActivity into the DashBoardActivity feed. Each test builds its own activity with a
 * distinct user id and steps it through real clicks. The main looper is advanced by hand with
 * idle() so countdowns and player positions move by exact amounts. Clip contents are written by
 * the test because the shadow recorder writes none. Failure tests put a TestSupport.Proxy in front
 * of the server, with a canned answer per path, and expect the shared "Something went wrong"
 * toast.
 */
package com.zaldevik.appzakas;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.zaldevik.appzakas.fragments.DashBoardVideoFragment;
import com.zaldevik.appzakas.fragments.RecordedVideoPlayFragment;
import com.zaldevik.appzakas.fragments.SelectSongFragment;
import com.zaldevik.appzakas.fragments.TrimSongFragment;
import com.zaldevik.appzakas.retrofitFunctanalities.callBackClasses.CallVideoGetUpload;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/** Jobs 21-27: the recording screen (MainActivity), songs, trimming, gallery, effects and posting. */
@RunWith(RobolectricTestRunner.class)
public class RecordTest {

    /**
     * The application under test; its shadow grants or denies permissions and its content resolver
     * is given the streams that the picker Uris resolve to.
     */
    Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs before every test: the server is started, and camera and microphone are granted so
     * MainActivity can open its camera without a permission prompt.
     * deniedCameraIsAskedAgainOnALaterResume replaces this grant with a denial.
     */
    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    @Test
    public void recordsClipsAtChosenSpeedWithCameraEffect() throws Exception {
        MainActivity a = start("rec-21");
        SurfaceView preview = a.findViewById(R.id.surface_camera_preview);
        // Calls surfaceCreated by hand on every callback registered on the preview's fake holder,
        // so the activity's surface code starts the camera preview that the next line checks.
        for (SurfaceHolder.Callback c : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) c.surfaceCreated(preview.getHolder());
        assertTrue(shadowOf(a.mCamera).isPreviewing());
        // Row 3 of the effect list is expected to set the camera colour effect that getParameters
        // reports.
        row(a.findViewById(R.id.rv_camera_effect), 3).performClick();
        assertEquals("sepia", a.mCamera.getParameters().getColorEffect());

        // A normal-speed clip is kept as written, so its path is the only entry in the recorded
        // list.
        String clip = record(a, 2);
        assertEquals(List.of(clip), a.mRecordedVideoFileNames);
        a.findViewById(R.id.tv_speed_fast).performClick();
        // At fast speed the 2 s raw clip is processed in the background: the test waits until a
        // second entry appears, expects the raw file to be gone and the new file to last 1.0 s
        // give or take 0.3, so fast halves the length (2 s to 1 s).
        String fastRaw = record(a, 2);
        TestSupport.waitFor(() -> a.mRecordedVideoFileNames.size() == 2);
        File fast = new File(a.mRecordedVideoFileNames.get(1));
        assertFalse(new File(fastRaw).exists());
        assertEquals(1.0, TestSupport.seconds(fast), 0.3);
    }

    @Test
    public void choosesSongFromListSearchPreviewAndPhone() throws Exception {
        MainActivity a = start("rec-22");
        SelectSongFragment f = openSongs(a);
        RecyclerView rv = f.getView().findViewById(R.id.rv_song_list);
        // openSongs has already waited for two rows; row 0 is expected to be "Long Tone" before
        // any search.
        assertEquals("Long Tone", text(row(rv, 0), R.id.tv_song_title_name));
        ((EditText) f.getView().findViewById(R.id.et_search_song)).setText("beep");
        // Typing in the search box replaces the list with the server's matches; for "beep" only
        // one song remains.
        TestSupport.waitFor(() -> rv.getAdapter().getItemCount() == 1);
        View song = row(rv, 0);
        assertEquals("Short Beep", text(song, R.id.tv_song_title_name));

        ImageView play = song.findViewById(R.id.iv_song_play_pause);
        play.performClick();
        // The player is read reflectively; playWhenReady true means the song is playing, and the
        // media source Uri must end in the song's URL-encoded file name.
        Object player = getField(f, "mSimpleExoPlayer");
        assertTrue(getField(player, "playWhenReady"));
        assertTrue(((ExtractorMediaSource) getField(player, "mediaSource")).uri.toString().endsWith("/songs/Short%20Beep.mp3"));
        // Constant states are compared because each getDrawable call can return a new Drawable
        // instance, while ones loaded from the same resource share a state.
        assertSame(a.getDrawable(R.drawable.ic_round_pause).getConstantState(), play.getDrawable().getConstantState());
        play.performClick();
        assertFalse(getField(player, "playWhenReady"));
        assertSame(a.getDrawable(R.drawable.ic_round_play).getConstantState(), play.getDrawable().getConstantState());

        // Choosing "shoot with this song" opens the trim screen with a local copy of the server
        // song, sized byte for byte like the file in songsDir, and records the song id in
        // mTrimSongId.
        song.findViewById(R.id.line_shoot_song).performClick();
        TrimSongFragment t = waitForTrim(a);
        assertEquals("Short Beep.mp3", a.mTrimSongId);
        assertEquals(new File(TestSupport.songsDir, "Short Beep.mp3").length(), new File((String) getField(t, "audioFilePath")).length());

        // Back closes the trim screen. A song picked from the phone then leaves mTrimSongId null
        // because it has no server id.
        a.onBackPressed();
        t = pickPhoneSong(a, "Long Tone.mp3");
        assertNull(a.mTrimSongId);
        assertEquals(new File(TestSupport.songsDir, "Long Tone.mp3").length(), new File((String) getField(t, "audioFilePath")).length());
    }

    @Test
    public void trimsSongBetweenMarksAndKeepsIt() throws Exception {
        MainActivity a = start("rec-23");
        TrimSongFragment t = pickPhoneSong(a, "Long Tone.mp3");
        String name = new File((String) getField(t, "audioFilePath")).getName();
        View v = t.getView();
        // Player time advances only as the looper clock does, so marking at 2 s and again 5 s
        // later is expected to give a trimmed file of about 5 s (within 0.5 s).
        idle(2000);
        v.findViewById(R.id.iv_trim_first_poition).performClick();
        idle(5000);
        v.findViewById(R.id.iv_trim_second_poition).performClick();
        // Starting the trim writes an "AUD_123_" file into mSelectedSongPath, shows the picked
        // file's name on the sound control and closes the fragment (mShownFragment null).
        v.findViewById(R.id.tv_trim_start).performClick();
        TestSupport.waitFor(() -> a.mSelectedSongPath != null);
        File trimmed = new File(a.mSelectedSongPath);
        assertTrue(trimmed.getName().startsWith("AUD_123_"));
        assertEquals(5.0, TestSupport.seconds(trimmed), 0.5);
        assertEquals(name, a.tvAddSound.getText().toString());
        assertNull(a.mShownFragment);
    }

    @Test
    public void trimRefusesMoreThanThirtySecondsOrAnEndWithoutStart() throws Exception {
        MainActivity a = start("rec-23e");
        TrimSongFragment t = pickPhoneSong(a, "Long Tone.mp3");
        View v = t.getView();
        idle(1000);
        // Setting the end mark before any start mark is refused with a toast, and the start
        // control stays hidden.
        v.findViewById(R.id.iv_trim_second_poition).performClick();
        assertEquals("selct First Position", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, v.findViewById(R.id.tv_trim_start).getVisibility());

        v.findViewById(R.id.iv_trim_first_poition).performClick();
        // A 32 s gap between marks is over the 30 s limit, so starting is refused with the second
        // toast.
        idle(32000);
        v.findViewById(R.id.iv_trim_second_poition).performClick();
        v.findViewById(R.id.tv_trim_start).performClick();
        assertEquals("select 30 second Trim Value", ShadowToast.getTextOfLatestToast());
        // Three more seconds later the trim screen is still the shown fragment and no song path
        // was set, so the refusal left nothing running.
        idle(3000);
        assertSame(t, a.mShownFragment);
        assertNull(a.mSelectedSongPath);
    }

    @Test
    public void picksVideoFromGalleryAndPreviewsItCompressed() throws Exception {
        MainActivity a = start("rec-24");
        a.findViewById(R.id.tv_gallery).performClick();
        // The gallery control is expected to launch a picker for result with
        // MEDIA_GET_INTENT_CODE; the test answers it with a content Uri.
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Const.MEDIA_GET_INTENT_CODE, pick.requestCode);
        Uri uri = Uri.parse("content://media/external/video/media/24");
        File source = TestSupport.makeVideo(Files.createTempDirectory("gallery").resolve("v.mp4").toFile(), 1);
        // The content resolver is given a 1 s generated video for this Uri, so the activity reads
        // real bytes when it opens the picked Uri.
        shadowOf(app.getContentResolver()).registerInputStream(uri, new FileInputStream(source));
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
        // The preview fragment's videoUri points at a compressed copy whose video stream is
        // expected to be 720 pixels high.
        TestSupport.waitFor(() -> a.mShownFragment instanceof RecordedVideoPlayFragment);
        File shown = new File(((Uri) getField(a.mShownFragment, "videoUri")).getPath());
        assertEquals("720", TestSupport.probe(shown.getPath(), "stream=height"));
    }

    @Test
    public void finishMergesClipsAndLaysChosenSongOn() throws Exception {
        MainActivity a = start("rec-25");
        SelectSongFragment f = openSongs(a);
        // Row 1 is "Short Beep". Direct use takes the whole song without trimming, so both the
        // selected id and the file size match the server song.
        row(f.getView().findViewById(R.id.rv_song_list), 1).findViewById(R.id.line_shoot_song).performClick();
        waitForTrim(a).getView().findViewById(R.id.tv_direct_use).performClick();
        assertEquals("Short Beep.mp3", a.mSelectedSongId);
        assertEquals(new File(TestSupport.songsDir, "Short Beep.mp3").length(), new File(a.mSelectedSongPath).length());
        // Clips of 1 s and 2 s are joined by Done: the result must have one video and one audio
        // stream and last about 3 s (within 0.4 s), and the preview gets the song id and the user
        // id from the start intent.
        record(a, 1);
        record(a, 2);
        a.findViewById(R.id.tv_done).performClick();
        TestSupport.waitFor(() -> a.mShownFragment instanceof RecordedVideoPlayFragment);
        RecordedVideoPlayFragment p = (RecordedVideoPlayFragment) a.mShownFragment;
        assertEquals("Short Beep.mp3", (String) getField(p, "songId"));
        assertEquals("rec-25", (String) getField(p, "mUserId"));
        File result = new File(((Uri) getField(p, "videoUri")).getPath());
        assertEquals("video\naudio", TestSupport.probe(result.getPath(), "stream=codec_type"));
        assertEquals(3.0, TestSupport.seconds(result), 0.4);
    }

    @Test
    public void effectRendersAndPlaysAndNormalReplaysOriginal() throws Exception {
        MainActivity a = start("rec-26");
        RecordedVideoPlayFragment p = recordAndFinish(a);
        String original = ((Uri) getField(p, "videoUri")).getPath();
        // Effect row 2 shows the adding-effect overlay at once; when it hides, the player must be
        // playing a non-empty "EFFECT_123_" file.
        row(p.getView().findViewById(R.id.rv_video_effect), 2).performClick();
        View busy = a.findViewById(R.id.line_adding_effect);
        assertEquals(View.VISIBLE, busy.getVisibility());
        TestSupport.waitFor(() -> busy.getVisibility() != View.VISIBLE);
        File rendered = new File(played(p));
        assertTrue(rendered.getName().startsWith("EFFECT_123_"));
        assertTrue(rendered.length() > 0);
        // Effect row 0 (normal) plays the original joined file again instead of a new render.
        row(p.getView().findViewById(R.id.rv_video_effect), 0).performClick();
        assertEquals(original, played(p));
    }

    @Test
    public void postsVideoAndFeedShowsItFirst() throws Exception {
        // The post screen is expected to find the user id in the "Login_Pref" preferences as well
        // as in the intent, so it is stored first.
        app.getSharedPreferences("Login_Pref", Context.MODE_PRIVATE).edit().putString("user_id", "rec-27").commit();
        MainActivity a = start("rec-27");
        RecordedVideoPlayFragment p = recordAndFinish(a);
        p.getView().findViewById(R.id.tv_video_post).performClick();
        // Posting from the preview first makes both thumbnails; only then is VideoPostActivity
        // started, so the test waits for the started intent before reading its extras.
        TestSupport.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent post = shadowOf(a).getNextStartedActivity();
        assertTrue(new File(post.getStringExtra("final video big thumbnail path for posting")).length() > 0);
        assertTrue(new File(post.getStringExtra("final video short thumbnail path for posting")).length() > 0);
        VideoPostActivity v = Robolectric.buildActivity(VideoPostActivity.class, post).setup().get();
        ((EditText) v.findViewById(R.id.et_video_desc)).setText("  my first clip ");
        v.findViewById(R.id.tv_video_post).performClick();
        TestSupport.waitFor(() -> "video uploaded successfully".equals(ShadowToast.getTextOfLatestToast()));

        Intent dash = shadowOf(v).getNextStartedActivity();
        CallVideoGetUpload up = dash.getParcelableExtra("uploaded video obj");
        // The user's video list on the server is expected to start with the video just uploaded,
        // with the same id as the one handed to the dashboard.
        CallVideoGetUpload onServer = TestSupport.api().videoGetting("rec-27", true).execute().body().getVideoList().get(0);
        assertEquals(up.getVideo_id(), onServer.getVideo_id());
        assertEquals("my first clip", onServer.getVideo_desc());

        // The dashboard is only created here so the uploaded object it read from the intent can be
        // captured before start and resume, and compared by identity later.
        ActivityController<DashBoardActivity> c = Robolectric.buildActivity(DashBoardActivity.class, dash).create();
        DashBoardActivity d = c.get();
        Object shown = getField(d, "mCallVideoGetUpload");
        c.start().postCreate(null).resume().visible();
        assertNotNull(shown);
        // The feed must show that exact object first and hold its video id only once, so the
        // upload is not listed twice when the server list arrives.
        TestSupport.waitFor(() -> getField(d, "rvDashCurrentVideoDataObject") == shown);
        DashBoardVideoFragment feed = (DashBoardVideoFragment) d.getSupportFragmentManager().getFragments().stream()
                .filter(x -> x instanceof DashBoardVideoFragment).findFirst().get();
        List<?> list = getField(feed, "callVideoList");
        assertSame(shown, list.get(0));
        assertEquals(1, list.stream().filter(x -> up.getVideo_id().equals(((CallVideoGetUpload) x).getVideo_id())).count());
    }

    @Test
    public void blankDescriptionIsPostedEmpty() throws Exception {
        // A description of only spaces must reach the server as an empty string.
        Intent post = postIntent("rec-27e");
        VideoPostActivity v = Robolectric.buildActivity(VideoPostActivity.class, post).setup().get();
        ((EditText) v.findViewById(R.id.et_video_desc)).setText("   ");
        v.findViewById(R.id.tv_video_post).performClick();
        TestSupport.waitFor(() -> shadowOf(v).peekNextStartedActivity() != null);
        CallVideoGetUpload up = shadowOf(v).getNextStartedActivity().getParcelableExtra("uploaded video obj");
        assertEquals("", up.getVideo_desc());
    }

    /**
     * setup() takes the activity through create, start, resume and visible; the user id extra is
     * what the later screens carry on.
     */
    private MainActivity start(String userId) {
        return Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class).putExtra("user_id", userId)).setup().get();
    }

    /** Record control: countdown, then the recorder runs; the test writes the clip it would have written. */
    private static String record(MainActivity a, int seconds) throws Exception {
        // The first click starts a countdown that is visible after 100 ms and gone after 3 s more,
        // when the recorder must be in the recording state.
        a.tvRecord.performClick();
        idle(100);
        assertEquals(View.VISIBLE, a.tvVideoStartCountDown.getVisibility());
        idle(3000);
        assertEquals(View.GONE, a.tvVideoStartCountDown.getVisibility());
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(a.mMediaRecorder).getState());
        // makeVideo writes a clip of the given length into the file the activity chose, before the
        // second click stops recording and hands the file on.
        TestSupport.makeVideo(new File(a.mCurrentVideoFileName), seconds);
        a.tvRecord.performClick();
        return a.mCurrentVideoFileName;
    }

    private static RecordedVideoPlayFragment recordAndFinish(MainActivity a) throws Exception {
        // One 3 s clip is recorded and joined. The cast needs no wait because Done is expected to
        // show the preview at once; the wait is for its player and media source.
        record(a, 3);
        a.findViewById(R.id.tv_done).performClick();
        RecordedVideoPlayFragment p = (RecordedVideoPlayFragment) a.mShownFragment;
        TestSupport.waitFor(() -> getField(p, "simpleExoPlayer") != null && played(p) != null);
        return p;
    }

    private static String played(RecordedVideoPlayFragment p) {
        // Both reads are reflective. A player without a media source yet gives null, which the
        // callers' waits treat as not ready.
        Object source = getField(getField(p, "simpleExoPlayer"), "mediaSource");
        return source == null ? null : ((ExtractorMediaSource) source).uri.getPath();
    }

    private static SelectSongFragment openSongs(MainActivity a) throws Exception {
        a.tvAddSound.performClick();
        // idle(0) runs the fragment transaction posted by the click so mShownFragment and its view
        // exist.
        idle(0);
        SelectSongFragment f = (SelectSongFragment) a.mShownFragment;
        RecyclerView rv = f.getView().findViewById(R.id.rv_song_list);
        // The two-song list is expected before any test step uses rows, since rows read before it
        // loads would be missing.
        TestSupport.waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 2);
        return f;
    }

    /** Sound control, then "select from your phone"; the picker answers with a content Uri of a server song. */
    private TrimSongFragment pickPhoneSong(MainActivity a, String song) throws Exception {
        openSongs(a).getView().findViewById(R.id.tv_select_from_your_phone).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Const.MEDIA_GET_INTENT_SONG_SELECT, pick.requestCode);
        // The Uri ends in the file name's length, so "Long Tone.mp3" gives .../13 and "Short
        // Beep.mp3" gives .../14, and each song gets its own Uri.
        Uri uri = Uri.parse("content://media/external/audio/media/" + song.length());
        // The picked Uri is answered with a stream over the server song's file in songsDir.
        shadowOf(app.getContentResolver()).registerInputStream(uri, new FileInputStream(new File(TestSupport.songsDir, song)));
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
        return waitForTrim(a);
    }

    private static TrimSongFragment waitForTrim(MainActivity a) throws Exception {
        // The view is waited for too, since the fragment can be set before its transaction has
        // created the view that callers search.
        TestSupport.waitFor(() -> a.mShownFragment instanceof TrimSongFragment && a.mShownFragment.getView() != null);
        return (TrimSongFragment) a.mShownFragment;
    }

    /** The row at a position, after a layout pass. */
    private static View row(RecyclerView rv, int position) {
        // The root is measured and laid out at an exact 1080 by 1920 so the RecyclerView binds its
        // rows; without a layout pass findViewHolderForAdapterPosition returns null and the call
        // below throws.
        rv.getRootView().measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.getRootView().layout(0, 0, 1080, 1920);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void idle(long ms) {
        // Advances the paused main looper's clock by the given time and runs every task due, which
        // moves countdowns, players and posted UI work forward.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** What the preview hands VideoPostActivity for a 1 s video of the user, with its thumbnails. */
    private Intent postIntent(String user) throws Exception {
        // One frame from the 1 s video serves as both the short and the big thumbnail; the audio
        // id is a fixed "1".
        File dir = Files.createTempDirectory("post").toFile(), thumb = new File(dir, "t.jpg");
        File video = TestSupport.makeVideo(new File(dir, "v.mp4"), 1);
        TestSupport.ffmpeg("-i", video.getPath(), "-vframes", "1", thumb.getPath());
        return new Intent(app, VideoPostActivity.class).putExtra("final video path for posting", video.getPath())
                .putExtra("final video short thumbnail path for posting", thumb.getPath())
                .putExtra("final video big thumbnail path for posting", thumb.getPath())
                .putExtra("final video audio id", "1").putExtra("user_id", user);
    }

    /** An upload failing (no connection, an error page) is reported, not re-sent, and the post button comes back. */
    @Test
    public void failedPostIsReportedAndCanBeTriedAgain() throws Exception {
        Intent post = postIntent("rec-27f");
        try (TestSupport.Proxy p = new TestSupport.Proxy()) {
            VideoPostActivity v = Robolectric.buildActivity(VideoPostActivity.class, post).setup().get();
            // Two failing answers with status 500 are tried in turn, the first with no body and
            // the second with an HTML page. The toast is reset first so each round has to raise
            // its own toast.
            for (String body : new String[]{null, "<html>x</html>"}) {
                p.answer("video_upload/posts", 500, body);
                ShadowToast.reset();
                v.findViewById(R.id.tv_video_post).performClick();
                TestSupport.waitFor(() -> ShadowToast.showedToast("Something went wrong"));
                // After the toast the upload path must have no further calls, the post button is
                // visible again and the posting overlay is hidden, ready for the next round.
                p.assertSettled("video_upload/posts");
                assertEquals(View.VISIBLE, v.findViewById(R.id.tv_video_post).getVisibility());
                assertEquals(View.INVISIBLE, v.findViewById(R.id.line_posting_video).getVisibility());
            }
        }
    }

    /** A camera denial is asked again on a later resume, not at once nor on the resume that the answer brings. */
    @Test
    public void deniedCameraIsAskedAgainOnALaterResume() {
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // setup() resumes the activity, which asks for both permissions because they are denied.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup();
        PermissionsRequest asked = shadowOf(c.get()).getLastRequestedPermission();
        // Both are answered as denied, as the dialog would answer.
        c.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // The resume that follows the answer must not ask again, so the last request is still the
        // same object.
        c.pause().resume();
        assertSame(asked, shadowOf(c.get()).getLastRequestedPermission());
        // The next resume asks again, giving a new request object.
        c.pause().resume();
        assertNotSame(asked, shadowOf(c.get()).getLastRequestedPermission());
    }

    /**
     * Broken input on the recording screen: a phone song that is an empty file cannot be trimmed;
     * a clip the recorder left empty cannot change speed and stays; an empty gallery video is not
     * previewed; the empty song cannot be laid on the joined clips, which stay; an empty first clip
     * cannot be joined. Each says so.
     */
    @Test
    public void brokenSongClipOrGalleryVideoIsSaidAndNothingIsLost() throws Exception {
        MainActivity a = start("rec-f");
        openSongs(a).getView().findViewById(R.id.tv_select_from_your_phone).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        Uri song = Uri.parse("content://media/external/audio/media/0");
        // The phone song is an empty stream, so a trim file can be made but trimming it fails.
        shadowOf(app.getContentResolver()).registerInputStream(song, new ByteArrayInputStream(new byte[0]));
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(song));
        View trim = waitForTrim(a).getView();
        idle(1000);
        trim.findViewById(R.id.iv_trim_first_poition).performClick();
        idle(2000);
        trim.findViewById(R.id.iv_trim_second_poition).performClick();
        trim.findViewById(R.id.tv_trim_start).performClick();
        failed();
        assertNull(a.mSelectedSongPath);
        assertTrue(a.mShownFragment instanceof TrimSongFragment);
        // After a reset, direct use takes the empty song untrimmed and sets it as the selected
        // song, which the join below then fails to lay on.
        trim.findViewById(R.id.tv_trim_position_reset).performClick();
        trim.findViewById(R.id.tv_direct_use).performClick();
        assertNotNull(a.mSelectedSongPath);

        // At fast speed the test writes nothing into the clip, so the speed change fails: the raw
        // file must stay and no clip is added to the list.
        a.findViewById(R.id.tv_speed_fast).performClick();
        a.tvRecord.performClick();
        // 3100 ms covers the 3 s countdown so the recorder is running when the second click stops
        // it.
        idle(3100);
        a.tvRecord.performClick();
        failed();
        assertTrue(new File(a.mCurrentVideoFileName).exists());
        assertTrue(a.mRecordedVideoFileNames.isEmpty());

        a.findViewById(R.id.tv_gallery).performClick();
        Uri video = Uri.parse("content://media/external/video/media/0");
        shadowOf(app.getContentResolver()).registerInputStream(video, new ByteArrayInputStream(new byte[0]));
        // An empty gallery video is not previewed: after the toast no fragment is shown.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(video));
        failed();
        assertNull(a.mShownFragment);

        a.findViewById(R.id.tv_speed_normal).performClick();
        record(a, 1);
        record(a, 1);
        // Non-empty .mp4 files in the clip folder are counted before Done; after the song fails to
        // join, exactly one more is expected, the joined clips without sound.
        File folder = new File(a.mRecordedVideoFileNames.get(0)).getParentFile();
        int videos = folder.list((d, n) -> n.endsWith(".mp4") && new File(d, n).length() > 0).length;
        a.findViewById(R.id.tv_done).performClick();
        failed();
        assertNull(a.mShownFragment);
        assertEquals(videos + 1, folder.list((d, n) -> n.endsWith(".mp4") && new File(d, n).length() > 0).length);

        MainActivity b = start("rec-f1");
        // A second activity records an empty first clip without a countdown check, then a real 1 s
        // clip; joining them fails and no preview opens.
        b.tvRecord.performClick();
        idle(3100);
        b.tvRecord.performClick();
        record(b, 1);
        b.findViewById(R.id.tv_done).performClick();
        failed();
        assertNull(b.mShownFragment);
    }

    /**
     * A clip whose media data the recorder never wrote (its header only): the preview cannot
     * render an effect (the overlay goes, the post control comes back and a second choice tries
     * again) nor make its thumbnails (no post screen). Each says so.
     */
    @Test
    public void headerOnlyClipCannotTakeAnEffectOrBePosted() throws Exception {
        MainActivity a = start("rec-f2");
        File whole = File.createTempFile("rec-f2", ".mp4");
        // The 2 s clip is copied with +faststart, which puts the moov box right after ftyp and
        // before the media data.
        TestSupport.ffmpeg("-i", TestSupport.makeVideo(File.createTempFile("rec-f2", ".mp4"), 2).getPath(), "-c", "copy", "-movflags", "+faststart", whole.getPath());
        ByteBuffer bytes = ByteBuffer.wrap(Files.readAllBytes(whole.toPath()));
        // MP4 boxes begin with a big-endian 4-byte size, which ByteBuffer reads by default: ftyp
        // is the first box's size and moov the size of the box at that offset. With a 32-byte ftyp
        // and a 900-byte moov, the first 932 bytes are kept and all media data is dropped.
        int ftyp = bytes.getInt(0), moov = bytes.getInt(ftyp);
        a.tvRecord.performClick();
        idle(3100);
        // The header-only bytes are written into the recorder's file while it records, so Done
        // joins this clip as it stands.
        Files.write(new File(a.mCurrentVideoFileName).toPath(), Arrays.copyOf(bytes.array(), ftyp + moov));
        a.tvRecord.performClick();
        a.findViewById(R.id.tv_done).performClick();
        RecordedVideoPlayFragment p = (RecordedVideoPlayFragment) a.mShownFragment;
        TestSupport.waitFor(() -> getField(p, "simpleExoPlayer") != null && played(p) != null);
        String original = played(p);
        View busy = a.findViewById(R.id.line_adding_effect), post = p.getView().findViewById(R.id.tv_video_post);
        // Choosing the same effect twice shows that a failed render leaves the choice open: each
        // time the overlay goes, posting returns and the original keeps playing.
        for (int i = 0; i < 2; i++) {
            row(p.getView().findViewById(R.id.rv_video_effect), 2).performClick();
            assertEquals(View.VISIBLE, busy.getVisibility());
            failed();
            assertNotEquals(View.VISIBLE, busy.getVisibility());
            assertEquals(View.VISIBLE, post.getVisibility());
            assertEquals(original, played(p));
        }
        // Posting fails while making thumbnails, so the short thumbnail name stays null and no
        // post screen starts.
        post.performClick();
        failed();
        assertNull(getField(p, "videoFileShortThumbnailName"));
        assertNull(shadowOf(a).peekNextStartedActivity());
    }

    /** Waits for the failure toast, then clears it for the next step. */
    private static void failed() throws Exception {
        // The reset keeps a stale toast from satisfying the next wait.
        TestSupport.waitFor(() -> "Something went wrong".equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
    }

    @Test
    public void songListAndSearchFailuresAreReportedOnce() throws Exception {
        try (TestSupport.Proxy p = new TestSupport.Proxy()) {
            // The first list load gets an answer with status 0 and no body; its toast must appear
            // once, the path must stay unrepeated and the loading spinner hidden.
            p.answer("song_listing/gets", 0, null);
            MainActivity a = start("rec-22f");
            a.tvAddSound.performClick();
            idle(0);
            View v = a.mShownFragment.getView();
            EditText box = v.findViewById(R.id.et_search_song);
            TestSupport.waitFor(() -> "Something went wrong".equals(ShadowToast.getTextOfLatestToast()));
            p.assertSettled("song_listing/gets");
            assertEquals(View.INVISIBLE, v.findViewById(R.id.progress_load_songs).getVisibility());

            p.answer("song_listing/gets", 500, "<html>x</html>");
            ShadowToast.reset();
            // Clearing the box reloads the whole list. With a 500 error page it fails again, after
            // exactly one more list call.
            int lists = p.count("song_listing/gets");
            box.setText("");
            TestSupport.waitFor(() -> "Something went wrong".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(lists + 1, p.count("song_listing/gets"));

            // Searches fail the same two ways; assertSettled returns the search count so the
            // second failure can be checked as exactly one more call.
            p.answer("songs/search", 0, null);
            ShadowToast.reset();
            box.setText("b");
            TestSupport.waitFor(() -> "Something went wrong".equals(ShadowToast.getTextOfLatestToast()));
            int searches = p.assertSettled("songs/search");
            p.answer("songs/search", 500, "<html>x</html>");
            ShadowToast.reset();
            box.setText("be");
            TestSupport.waitFor(() -> "Something went wrong".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(searches + 1, p.count("songs/search"));
            assertEquals(View.INVISIBLE, v.findViewById(R.id.progress_load_songs).getVisibility());

            // the server is back: a search works although no list ever loaded
            p.answers.remove("songs/search");
            box.setText("beep");
            RecyclerView rv = v.findViewById(R.id.rv_song_list);
            TestSupport.waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 1);
            assertEquals("Short Beep", text(row(rv, 0), R.id.tv_song_title_name));

            // a search that fails leaves no rows shown for the songs it emptied out
            p.answer("songs/search", 0, null);
            ShadowToast.reset();
            box.setText("bee");
            TestSupport.waitFor(() -> "Something went wrong".equals(ShadowToast.getTextOfLatestToast()));
            // After a failed search the list must have no children left from the earlier result.
            idle(100);
            assertEquals(0, rv.getChildCount());
        }
    }

    @Test
    public void searchReplyAfterAListReplyIsShown() throws Exception {
        try (TestSupport.Proxy p = new TestSupport.Proxy()) {
            MainActivity a = start("rec-22s");
            a.tvAddSound.performClick();
            // The transaction is run directly instead of idling the looper, so the first list
            // reply stays queued on the main looper.
            a.getSupportFragmentManager().executePendingTransactions();
            SelectSongFragment f = (SelectSongFragment) a.mShownFragment;
            EditText box = f.getView().findViewById(R.id.et_search_song);
            // the box is cleared while the first list load is pending: the list is loaded again
            box.setText("");
            // Waits up to 30 s of real time for the second list request the cleared box sends,
            // then 500 ms for replies to arrive on the queue.
            long end = System.currentTimeMillis() + 30000;
            while (p.count("song_listing/gets") < 2 && System.currentTimeMillis() < end) Thread.sleep(20);
            Thread.sleep(500);
            // the first list reply opens the search gate; the second one is still to come
            while (getField(f, "searchSongInBackGround") != null && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
            box.setText("beep");
            RecyclerView rv = f.getView().findViewById(R.id.rv_song_list);
            // Exactly one search call must happen, and its one-song result must stay shown after
            // the later list reply.
            TestSupport.waitFor(() -> p.count("songs/search") == 1 && rv.getAdapter().getItemCount() == 1);
            assertEquals("Short Beep", text(row(rv, 0), R.id.tv_song_title_name));
        }
    }

    @Test
    public void closedOrReplacedPlayersAreReleased() throws Exception {
        MainActivity a = start("rec-rel");
        SelectSongFragment f = openSongs(a);
        // Playing row 0 creates the song player; toolbar back must release it.
        row(f.getView().findViewById(R.id.rv_song_list), 0).findViewById(R.id.iv_song_play_pause).performClick();
        Object songPlayer = getField(f, "mSimpleExoPlayer");
        f.getView().findViewById(R.id.iv_toolbar_back).performClick();
        idle(0);
        assertTrue(getField(songPlayer, "released"));

        TrimSongFragment t = pickPhoneSong(a, "Short Beep.mp3");
        SimpleExoPlayer trimPlayer = getField(t, "simpleExoPlayer");
        // The trim player is paused first; closing the trim screen must release it anyway.
        trimPlayer.setPlayWhenReady(false);
        t.getView().findViewById(R.id.iv_toolbar_back).performClick();
        idle(0);
        assertTrue(getField(trimPlayer, "released"));

        RecordedVideoPlayFragment p = recordAndFinish(a);
        Object first = getField(p, "simpleExoPlayer");
        // Play on the preview swaps in a new player: the old one must be released and the new one
        // playing.
        p.getView().findViewById(R.id.iv_video_play).performClick();
        TestSupport.waitFor(() -> getField(p, "simpleExoPlayer") != first);
        assertTrue(getField(first, "released"));
        assertTrue(getField(getField(p, "simpleExoPlayer"), "playWhenReady"));
    }

    @Test
    public void songTrimAndPreviewScreensSurviveRecreation() throws Exception {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("user_id", "rec-re")).setup();
        openSongs(c.get());
        // recreate() destroys the activity and builds a new one from saved state; the restored
        // fragment is found through the fragment manager.
        c.recreate();
        SelectSongFragment f = (SelectSongFragment) shown(c.get());
        RecyclerView rv = f.getView().findViewById(R.id.rv_song_list);
        TestSupport.waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 2);
        // laid out on its own: the restored host keeps its fragment frame hidden
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        // Row 1 opens the trim screen; after another recreation the same audio path and its file
        // name must be shown.
        rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.line_shoot_song).performClick();
        String path = getField(waitForTrim(c.get()), "audioFilePath");
        c.recreate();
        TrimSongFragment t = (TrimSongFragment) shown(c.get());
        assertEquals(path, getField(t, "audioFilePath"));
        assertEquals(new File(path).getName(), text(t.getView(), R.id.tv_trim_song_name));

        ActivityController<MainActivity> c2 = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("user_id", "rec-re")).setup();
        // A second activity checks that the restored preview plays the same video and keeps the
        // user id.
        String video = ((Uri) getField(recordAndFinish(c2.get()), "videoUri")).getPath();
        c2.recreate();
        RecordedVideoPlayFragment p = (RecordedVideoPlayFragment) shown(c2.get());
        TestSupport.waitFor(() -> getField(p, "simpleExoPlayer") != null && played(p) != null);
        assertEquals(video, played(p));
        assertEquals("rec-re", getField(p, "mUserId"));
    }

    @Test
    public void screensClosedWhileTheirWorkIsPending() throws Exception {
        MainActivity a = start("rec-close");
        try (TestSupport.Proxy p = new TestSupport.Proxy()) {
            // The song list request goes out and the screen is closed before it answers; the reply
            // must be counted once and no fragment reopened.
            a.tvAddSound.performClick();
            a.getSupportFragmentManager().executePendingTransactions();
            a.onBackPressed();
            a.getSupportFragmentManager().executePendingTransactions();
            TestSupport.waitFor(() -> p.count("song_listing/gets") == 1);
            p.assertSettled("song_listing/gets");
            assertNull(a.mShownFragment);
        }
        RecordedVideoPlayFragment p = recordAndFinish(a);
        // Posting is started and the activity backed out at once. The thumbnails still finish, and
        // then a second of real time with the looper pumped must start no post screen.
        p.getView().findViewById(R.id.tv_video_post).performClick();
        a.onBackPressed();
        TestSupport.waitFor(() -> getField(p, "videoFileShortThumbnailName") != null
                && new File((String) getField(p, "videoFileShortThumbnailName")).length() > 0);
        for (long end = System.currentTimeMillis() + 1000; System.currentTimeMillis() < end; Thread.sleep(20)) idle(50);
        assertNull(shadowOf(a).peekNextStartedActivity());
    }

    /**
     * Reads the fragment in the main frame from the fragment manager, not from the activity's own
     * field.
     */
    private static androidx.fragment.app.Fragment shown(MainActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.frame_main_fragment);
    }

}
