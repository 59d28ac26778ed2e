/*
 * Drives the splash and dashboard activities under Robolectric against the server TestSupport
 * starts. It checks device registration, the once-a-day activity report, Google and Facebook
 * login, first-login profile set-up, and how failures of each are reported. Each test seeds the
 * three preference files the app reads (vendor_Pref, Login_Pref and the active-date file), builds
 * an activity, then inspects started intents, toasts, fragments and data read back from the
 * server. Sign-in and photo-pick screens are answered by taking the intent the app started and
 * feeding a result back through answer. Some tests route calls through a TestSupport.Proxy made by
 * proxy, and tearDown undoes the proxy, URL, client and SDK_INT changes a test made.
 */
package com.zaldevik.appzakas;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.widget.EditText;

import org.robolectric.RuntimeEnvironment;

import com.zaldevik.appzakas.fragments.LoginFragment;
import com.zaldevik.appzakas.fragments.UserAdditionalInfoSelectFragment;
import com.zaldevik.appzakas.retrofitFunctanalities.ApiClient;
import com.zaldevik.appzakas.retrofitFunctanalities.callBackClasses.CallUserInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.text.DateFormat;
import java.time.Duration;
import java.util.Collections;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LaunchAndLoginTest {

    /**
     * The Robolectric application, shared by the helpers for preferences and started-activity
     * checks.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Captured after the server starts, so tearDown can put back the base URL a proxy may have
     * replaced.
     */
    private String serverUrl;
    /**
     * At most one proxy is live at a time: proxy() closes the previous one before making a new
     * one.
     */
    private TestSupport.Proxy proxy;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        // Read after startServer, so this holds the URL in effect once the shared server is up.
        serverUrl = System.getProperty("appzakas.base.url");
    }

    @After
    public void tearDown() {
        // The proxy is closed before the URL is restored, so the next test never reaches this
        // test's proxy.
        if (proxy != null) proxy.close();
        System.setProperty("appzakas.base.url", serverUrl);
        // Cleared together with the URL property, as every URL switch in these tests does, so the
        // next test does not start with this test's client.
        ApiClient.retrofit = null;
        // Some tests lower SDK_INT to 28 to take the older-platform paths; this puts back the
        // value the rest of the suite expects.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
    }

    @Test
    public void firstLaunchRegistersTheDevice() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The splash should register this id and store it as vendor_id, as the assertion on
        // vendor_Pref below checks.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        SplashLoginActivity activity = Robolectric.buildActivity(SplashLoginActivity.class).setup().get();
        // Waits, without consuming it, until the splash starts its next screen;
        // getNextStartedActivity then takes it off the queue.
        TestSupport.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(DashBoardActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("device-1", app.getSharedPreferences("vendor_Pref", Context.MODE_PRIVATE).getString("vendor_id", null));
        // The default is true, so the check fails if the extra is missing rather than passing by
        // default.
        assertFalse(next.getBooleanExtra("login_status", true));
    }

    @Test
    public void dailyActiveReport() throws Exception {
        // The same formatter the stored date is compared against, so the "same day" case stores
        // exactly today's string.
        String today = DateFormat.getDateInstance().format(new Date());
        // Four runs: vendor or logged-in user, each with today's date stored or a different
        // string.
        for (boolean user : new boolean[]{false, true}) {
            for (boolean sameDay : new boolean[]{true, false}) {
                // vendor_status is !user, so in each run only one of the two preference flags is
                // true.
                prefs("vendor_Pref").edit().putBoolean("vendor_status", !user).putString("vendor_id", "daily-vendor").commit();
                prefs("Login_Pref").edit().putBoolean("login_status", user).putString("user_id", "daily-user").commit();
                // Any string that differs from today's formatted date counts as "not today" and
                // should trigger one report call.
                prefs("vendor user active file").edit().putString("vendor user active date", sameDay ? today : "00-00-00").commit();
                // A fresh pass-through proxy per run, so calls holds only this run's paths.
                List<String> calls = proxy(false);
                long start = SystemClock.uptimeMillis();
                Robolectric.buildActivity(SplashLoginActivity.class).setup();
                // In three of the four runs (same day, or vendor only), nothing may be started
                // before 2900 ms after start; the user-on-a-new-day run skips this check.
                if (sameDay || !user) {
                    // Advances the main looper's clock to start plus 2900 ms, minus the time the
                    // build already used.
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(start + 2900 - SystemClock.uptimeMillis()));
                    assertNull(shadowOf(app).peekNextStartedActivity());
                }
                Intent next = nextStarted();
                assertEquals(DashBoardActivity.class.getName(), next.getComponent().getClassName());
                // The default is !user, so a missing extra always fails.
                assertEquals(user, next.getBooleanExtra("login_status", !user));
                assertEquals(user ? "daily-user" : "daily-vendor", next.getStringExtra("user_id"));
                // After every run the stored date is today, whether or not a report was sent.
                assertEquals(today, prefs("vendor user active file").getString("vendor user active date", null));
                // Worked case: user true, sameDay false gives exactly ["user_date/update"]; user
                // false, sameDay false gives ["vendor_date/active"]; same day gives no calls.
                assertEquals(sameDay ? Collections.emptyList() : Collections.singletonList(user ? "user_date/update" : "vendor_date/active"), calls);
            }
        }
    }

    @Test
    public void googleLoginFromPlusTab() throws Exception {
        // Seeds the vendor state, opens the dashboard and taps the tab, which must show
        // LoginFragment.
        DashBoardActivity activity = openLogin(R.id.line_plus, "google-vendor");
        activity.findViewById(R.id.cv_google_login).performClick();
        // Consumes the sign-in intent the card started, checks its action, and returns account
        // extras as the sign-in result.
        answer(activity, "com.google.android.gms.auth.SIGN_IN", Activity.RESULT_OK, account("google-1", "Gina"));
        assertLoggedIn(activity, "google-1", "Gina");
    }

    @Test
    public void facebookLoginFromProfileTab() throws Exception {
        DashBoardActivity activity = openLogin(R.id.line_profile, "facebook-vendor");
        activity.findViewById(R.id.cv_facebook_login).performClick();
        answer(activity, "com.facebook.LOGIN", Activity.RESULT_OK, account("facebook-1", "Fay"));
        assertLoggedIn(activity, "facebook-1", "Fay");
    }

    @Test
    public void profileCompletedAfterFirstLoginBelowApi29() throws Exception {
        // Lowers SDK_INT to 28 and logs in for the first time, ending on the profile set-up
        // fragment.
        DashBoardActivity activity = firstLogin("profile-vendor", "profile-1", "Pat");
        // Saving with neither photo nor bio is refused with a toast before anything is sent.
        activity.findViewById(R.id.tv_save_profile_changes).performClick();
        assertEquals("select Image, Short Bio", ShadowToast.getTextOfLatestToast());

        pickPhoto(activity, photo());
        // The picked photo has been compressed once this toast appears.
        TestSupport.waitFor(() -> PICKED.equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) activity.findViewById(R.id.et_change_name)).setText("Pat Doe");
        ((EditText) activity.findViewById(R.id.et_change_description)).setText("Short bio");
        activity.findViewById(R.id.tv_save_profile_changes).performClick();
        TestSupport.waitFor(() -> "profile update Successfully".equals(ShadowToast.getTextOfLatestToast()));
        // A completed profile sends the app back to the splash and closes the dashboard.
        assertEquals(SplashLoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // Reads the saved profile straight from the server, bypassing the app.
        CallUserInfo info = TestSupport.api().getOneUserAllThing("profile-1").execute().body().getUserInfo();
        assertEquals("Pat Doe", info.getUserName());
        assertEquals("Short bio", info.getUserDesc());
        // TestSupport.probe reads the stored photo's height; the 64x48 source comes back at height
        // 720.
        assertEquals("720", TestSupport.probe(info.getProfilePhotoUrl(), "stream=height"));
    }

    @Test
    public void alreadyRegisteredDeviceStillProceeds() throws Exception {
        // The id is registered through the API first, so the splash's own registration meets an id
        // that is already known.
        TestSupport.api().vendorRegisteration("device-2").execute();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-2");
        Robolectric.buildActivity(SplashLoginActivity.class).setup();
        assertEquals(DashBoardActivity.class.getName(), nextStarted().getComponent().getClassName());
        // The device is still marked registered and keeps its id even though the server already
        // had it.
        assertTrue(prefs("vendor_Pref").getBoolean("vendor_status", false));
        assertEquals("device-2", prefs("vendor_Pref").getString("vendor_id", null));
    }

    @Test
    public void refusedOrCancelledLoginLeavesUserLoggedOut() throws Exception {
        prefs("vendor_Pref").edit().putBoolean("vendor_status", true).putString("vendor_id", "refused-vendor").commit();
        DashBoardActivity activity = dashboard("refused-vendor");
        // Every call made after this point is refused by the proxy with a status-false reply.
        List<String> calls = proxy(true);
        activity.findViewById(R.id.line_plus).performClick();
        // Runs the tab's fragment transaction so the login card exists before it is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.cv_google_login).performClick();
        answer(activity, "com.google.android.gms.auth.SIGN_IN", Activity.RESULT_OK, account("refused-1", "Rae"));
        TestSupport.waitFor(() -> "Something went wrong".equals(ShadowToast.getTextOfLatestToast()));
        // Exactly one login call was made for the refused Google sign-in, and it was not retried.
        assertEquals(Collections.singletonList("user/login"), calls);
        activity.findViewById(R.id.cv_facebook_login).performClick();
        // A cancelled Facebook screen gives no account data, so the app shows a toast and sends
        // nothing.
        answer(activity, "com.facebook.LOGIN", Activity.RESULT_CANCELED, null);
        assertEquals("! Not login successfully try again", ShadowToast.getTextOfLatestToast());
        // Both failed logins leave the vendor state in place and start no new screen.
        assertFalse(prefs("Login_Pref").getBoolean("login_status", false));
        assertEquals("refused-vendor", prefs("vendor_Pref").getString("vendor_id", null));
        assertNull(shadowOf(app).peekNextStartedActivity());
    }

    private SharedPreferences prefs(String name) {
        return app.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private Intent nextStarted() throws InterruptedException {
        // Waits for a start with peek, then consumes it with getNext, so each call takes exactly
        // one intent.
        TestSupport.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    private static Intent account(String id, String name) {
        // The extras the answered sign-in result carries: the account id and display name.
        return new Intent().putExtra("id", id).putExtra("name", name);
    }

    /** The dashboard as the splash opens it for a device that is not logged in. */
    private DashBoardActivity dashboard(String vendorId) {
        // Opened as the splash would open it for a registered device that is not logged in:
        // login_status false and the vendor id as user_id.
        Intent intent = new Intent(app, DashBoardActivity.class).putExtra("login_status", false).putExtra("user_id", vendorId);
        DashBoardActivity activity = Robolectric.buildActivity(DashBoardActivity.class, intent).setup().get();
        // Drains the tasks queued by setup before clearing, so no start made during setup is left
        // queued.
        shadowOf(Looper.getMainLooper()).idle();
        // Discards starts made while the dashboard set up, so later checks see only what the test
        // triggers.
        shadowOf(app).clearNextStartedActivities();
        return activity;
    }

    private DashBoardActivity openLogin(int tab, String vendorId) {
        prefs("vendor_Pref").edit().putBoolean("vendor_status", true).putString("vendor_id", vendorId).commit();
        DashBoardActivity activity = dashboard(vendorId);
        // The tab click posts a fragment change, so the looper is idled before asserting the
        // fragment.
        activity.findViewById(tab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frame_login) instanceof LoginFragment);
        return activity;
    }

    /** Answers the sign-in or picker screen the app just started for a result. */
    private void answer(Activity activity, String action, int resultCode, Intent data) {
        // Consumes the next started intent, so the screen must be the last one the app started.
        Intent sent = shadowOf(app).getNextStartedActivity();
        assertEquals(action, sent.getAction());
        // Delivers the result to the activity as the answer to that exact request.
        shadowOf(activity).receiveResult(sent, resultCode, data);
    }

    private void assertLoggedIn(DashBoardActivity activity, String userId, String name) throws Exception {
        TestSupport.waitFor(() -> "login successfully".equals(ShadowToast.getTextOfLatestToast()));
        // On success, login state is stored and vendor state is cleared: vendor_status false (the
        // default is true, so a missing value fails) and vendor_id removed.
        assertTrue(prefs("Login_Pref").getBoolean("login_status", false));
        assertEquals(userId, prefs("Login_Pref").getString("user_id", null));
        assertFalse(prefs("vendor_Pref").getBoolean("vendor_status", true));
        assertNull(prefs("vendor_Pref").getString("vendor_id", null));
        // A successful login sends the app back to the splash and closes the dashboard.
        assertEquals(SplashLoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // The display name sent in the sign-in result must reach the server.
        assertEquals(name, TestSupport.api().getOneUserAllThing(userId).execute().body().getUserInfo().getUserName());
    }

    /** Points the app at a proxy recording each call; it passes calls on, or refuses them with status false. */
    private List<String> proxy(boolean refuse) throws Exception {
        // Only one proxy at a time; the earlier one is closed so it stops taking calls.
        if (proxy != null) proxy.close();
        proxy = new TestSupport.Proxy();
        // "*" applies the refusal to every path, with HTTP 200 but status false in the body.
        if (refuse) proxy.answer("*", 200, "{\"status\":false,\"success\":false,\"message\":\"x\"}");
        // The live list the proxy appends to, so callers see calls made after this returns.
        return proxy.calls;
    }

    /** The set-up screen's toast for a photo that was picked and compressed. */
    private static final String PICKED = "if photo not select try another photo from another folder";
    /**
     * Counts picks so each pick gets its own content URI and cursor; the first pick uses
     * .../photo/1.
     */
    private int picks;

    /** Below API 29, a first Google login from the "+" tab, up to the profile set-up screen. */
    private DashBoardActivity firstLogin(String vendorId, String userId, String name) throws Exception {
        // tearDown puts SDK_INT back after the test.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        DashBoardActivity activity = openLogin(R.id.line_plus, vendorId);
        activity.findViewById(R.id.cv_google_login).performClick();
        answer(activity, "com.google.android.gms.auth.SIGN_IN", Activity.RESULT_OK, account(userId, name));
        // Login is complete once the set-up fragment replaces LoginFragment in frame_login.
        TestSupport.waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.frame_login) instanceof UserAdditionalInfoSelectFragment);
        return activity;
    }

    /** A 64x48 photo. */
    private static File photo() throws Exception {
        // A fresh temp directory per call, so photos from separate calls never share a path.
        File photo = new File(Files.createTempDirectory("ta-photo").toFile(), "photo.jpg");
        TestSupport.ffmpeg("-f", "lavfi", "-i", "color=c=red:size=64x48", "-frames:v", "1", photo.getPath());
        return photo;
    }

    /** Picks the file (null: a media store row with no path) on the set-up screen. */
    private void pickPhoto(DashBoardActivity activity, File file) {
        Uri uri = Uri.parse("content://com.zaldevik.test/photo/" + ++picks);
        // A null file gives a media-store row whose path is null.
        shadowOf(app.getContentResolver()).setCursor(uri, TestSupport.pathCursor(file == null ? null : file.getPath()));
        activity.findViewById(R.id.tv_edit_profile_photo).performClick();
        answer(activity, Intent.ACTION_PICK, Activity.RESULT_OK, new Intent().setData(uri));
    }

    /** Each splash call, failing (no connection, an error page, an empty error): a toast, the splash stays, nothing is re-sent. */
    @Test
    public void failedSplashCallsAreReportedNotResent() throws Exception {
        // Used when the path under test is vendor/register, where neither preference flag is set.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-fail");
        // Nine runs: three splash calls, each answered with HTTP 500 and three kinds of body.
        for (String path : new String[]{"vendor/register", "user_date/update", "vendor_date/active"}) {
            for (String body : new String[]{null, "<html>x</html>", ""}) {
                // Chooses which call the splash makes: vendor_status only for vendor_date/active,
                // login_status only for user_date/update, neither for vendor/register.
                prefs("vendor_Pref").edit().putBoolean("vendor_status", path.equals("vendor_date/active")).putString("vendor_id", "fail-vendor").commit();
                prefs("Login_Pref").edit().putBoolean("login_status", path.equals("user_date/update")).putString("user_id", "fail-user").commit();
                // A stored date that is not today, so the daily report call is made.
                prefs("vendor user active file").edit().putString("vendor user active date", "00-00-00").commit();
                proxy(false);
                proxy.answer(path, 500, body);
                // Cleared so showedToast can only match a toast from this run.
                ShadowToast.reset();
                Robolectric.buildActivity(SplashLoginActivity.class).setup();
                TestSupport.waitFor(() -> ShadowToast.showedToast("Something went wrong"));
                proxy.assertSettled(path);
                // A failed call must not advance to the dashboard.
                assertNull(shadowOf(app).peekNextStartedActivity());
            }
        }
    }

    @Test
    public void loginFailuresAreReportedOnce() throws Exception {
        proxy(false);
        // The first failure is answered with status 0 and no body.
        proxy.answer("user/login", 0, null);
        DashBoardActivity activity = openLogin(R.id.line_plus, "failing-vendor");
        activity.findViewById(R.id.cv_google_login).performClick();
        answer(activity, "com.google.android.gms.auth.SIGN_IN", Activity.RESULT_OK, account("failing-1", "Fin"));
        TestSupport.waitFor(() -> "Something went wrong".equals(ShadowToast.getTextOfLatestToast()));
        // assertSettled returns the call count for user/login once calls stop, used as the base
        // for the second attempt.
        int calls = proxy.assertSettled("user/login");

        proxy.answer("user/login", 500, "<html>x</html>");
        ShadowToast.reset();
        activity.findViewById(R.id.cv_google_login).performClick();
        answer(activity, "com.google.android.gms.auth.SIGN_IN", Activity.RESULT_OK, account("failing-1", "Fin"));
        TestSupport.waitFor(() -> "Something went wrong".equals(ShadowToast.getTextOfLatestToast()));
        // The second failure adds exactly one call, so the HTML error page was not retried.
        assertEquals(calls + 1, proxy.count("user/login"));
        assertFalse(prefs("Login_Pref").getBoolean("login_status", false));
        assertEquals("failing-vendor", prefs("vendor_Pref").getString("vendor_id", null));
    }

    /**
     * Below API 29, the set-up screen: a pick with no file path, or of an unreadable photo after a
     * good one, is said and leaves no photo to send; an update that fails (no connection, an error
     * page) is said once and the screen stays.
     */
    @Test
    public void profileSetupFailuresAreReported() throws Exception {
        // A pass-through proxy before login, so later paths can be given failing answers.
        proxy(false);
        DashBoardActivity activity = firstLogin("setup-vendor", "setup-1", "Sam");
        pickPhoto(activity, null);
        // A row without a path is refused at once, with no background work to wait for.
        assertEquals("Select Photo", ShadowToast.getTextOfLatestToast());
        File photo = photo();
        pickPhoto(activity, photo);
        TestSupport.waitFor(() -> PICKED.equals(ShadowToast.getTextOfLatestToast()));
        // An empty temp file cannot be read as a photo.
        pickPhoto(activity, File.createTempFile("ta-photo", ".jpg"));
        TestSupport.waitFor(() -> "Something went wrong".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) activity.findViewById(R.id.et_change_description)).setText("Short bio");
        activity.findViewById(R.id.tv_save_profile_changes).performClick();
        // The unreadable pick dropped the good photo picked before it, so saving with a bio is
        // still refused.
        assertEquals("select Image, Short Bio", ShadowToast.getTextOfLatestToast());
        // Nothing was uploaded, so the server still has no photo for this user.
        assertNull(TestSupport.api().getOneUserAllThing("setup-1").execute().body().getUserInfo().getProfilePhotoUrl());

        pickPhoto(activity, photo);
        TestSupport.waitFor(() -> PICKED.equals(ShadowToast.getTextOfLatestToast()));
        // The update is answered with status 0 and no body.
        proxy.answer("user_profile/update", 0, null);
        activity.findViewById(R.id.tv_save_profile_changes).performClick();
        TestSupport.waitFor(() -> "profile update UnSuccessFul".equals(ShadowToast.getTextOfLatestToast()));
        // Base count for update calls, so the next failure can be shown to cost exactly one more.
        int calls = proxy.assertSettled("user_profile/update");
        proxy.answer("user_profile/update", 500, "<html>x</html>");
        ShadowToast.reset();
        activity.findViewById(R.id.tv_save_profile_changes).performClick();
        TestSupport.waitFor(() -> "profile update UnSuccessFul".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(calls + 1, proxy.count("user_profile/update"));
        // A failed update keeps the set-up screen open.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void profileSetupSurvivesRecreation() throws Exception {
        // The steps of firstLogin, done through a kept controller so the activity can be
        // recreated.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        prefs("vendor_Pref").edit().putBoolean("vendor_status", true).putString("vendor_id", "again-vendor").commit();
        ActivityController<DashBoardActivity> c = Robolectric.buildActivity(DashBoardActivity.class,
                new Intent(app, DashBoardActivity.class).putExtra("login_status", false).putExtra("user_id", "again-vendor")).setup();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(app).clearNextStartedActivities();
        c.get().findViewById(R.id.line_plus).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        c.get().findViewById(R.id.cv_google_login).performClick();
        answer(c.get(), "com.google.android.gms.auth.SIGN_IN", Activity.RESULT_OK, account("again-1", "Abe"));
        TestSupport.waitFor(() -> c.get().getSupportFragmentManager().findFragmentById(R.id.frame_login) instanceof UserAdditionalInfoSelectFragment);
        // Recreates the activity; the set-up fragment must come back with the same user id.
        c.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        Object restored = c.get().getSupportFragmentManager().findFragmentById(R.id.frame_login);
        assertTrue(restored instanceof UserAdditionalInfoSelectFragment);
        // mUserId is read by reflection and must still hold the logged-in account's id.
        assertEquals("again-1", ReflectionHelpers.getField(restored, "mUserId"));
    }

}
