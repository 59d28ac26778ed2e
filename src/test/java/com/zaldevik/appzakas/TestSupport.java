package com.zaldevik.appzakas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.MatrixCursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.sun.net.httpserver.HttpServer;
import com.zaldevik.appzakas.retrofitFunctanalities.ApiClient;
import com.zaldevik.appzakas.retrofitFunctanalities.ApiInterface;
import com.zaldevik.appzakas.retrofitFunctanalities.callBackClasses.CallVideoGetUpload;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import server.ApiServer;

/** Shared by the tests: the replacement server, media made by ffmpeg, and waiting on the main looper. */
final class TestSupport {

    /**
     * Robolectric's retriever knows only what tests add; the device one reads the file, so ffprobe
     * does. Registered for every test in robolectric.properties.
     */
    @Implements(MediaMetadataRetriever.class)
    public static class ProbingRetriever extends ShadowMediaMetadataRetriever {
        @Implementation
        @Override
        protected void setDataSource(String path) {
            addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "" + (long) (1000 * seconds(new File(path))));
            super.setDataSource(path);
        }
    }

    static HttpServer server;
    static File dataDir, songsDir;

    /**
     * Starts the replacement server once per run (unless appzakas.base.url names one already) and
     * points the app at it. Retrofit delivers callbacks on the main looper only on Dalvik, as on a
     * device, so the VM name says so.
     */
    static void startServer() throws Exception {
        System.setProperty("java.vm.name", "Dalvik");
        if (server == null && System.getProperty("appzakas.base.url") == null) {
            dataDir = Files.createTempDirectory("zaldevik-data").toFile();
            songsDir = Files.createTempDirectory("zaldevik-songs").toFile();
            ffmpeg("-f", "lavfi", "-i", "sine=frequency=440:duration=40", new File(songsDir, "Long Tone.mp3").getPath());
            ffmpeg("-f", "lavfi", "-i", "sine=frequency=660:duration=5", new File(songsDir, "Short Beep.mp3").getPath());
            server = ApiServer.start("--port", "0", "--data", dataDir.getPath(), "--songs", songsDir.getPath());
            System.setProperty("appzakas.base.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/api/");
        }
        ApiClient.retrofit = null;
        // FileProvider keeps the folders of the first app that asked; each test's app has its own.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    static ApiInterface api() {
        return ApiClient.getApiClient().create(ApiInterface.class);
    }

    /** Runs Debian's ffmpeg; fails the test when it fails. */
    static void ffmpeg(String... args) throws Exception {
        List<String> cmd = new ArrayList<>(Arrays.asList("ffmpeg", "-y", "-loglevel", "error"));
        cmd.addAll(Arrays.asList(args));
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes());
        if (p.waitFor() != 0) throw new AssertionError("ffmpeg failed: " + out);
    }

    /** What ffprobe reports of a file or URL, e.g. entries "stream=height". */
    static String probe(String path, String entries) {
        try {
            Process p = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", entries, "-of", "csv=p=0", path).start();
            String out = new String(p.getInputStream().readAllBytes());
            p.waitFor();
            return out.trim();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static double seconds(File f) {
        return Double.parseDouble(probe(f.getPath(), "format=duration"));
    }

    /** Uploads a video for a user as VideoPostActivity does, without thumbnails. */
    static CallVideoGetUpload upload(String user, String description, File video) throws Exception {
        return api().videoUploading(RequestBody.create(MultipartBody.FORM, user), null, RequestBody.create(MultipartBody.FORM, description),
                MultipartBody.Part.createFormData("multipart_video", video.getName(), RequestBody.create(MediaType.parse("video/mp4"), video)),
                null, null).execute().body().getVideo();
    }

    /** Logs a user in; with a bio, also gives them a photo and that bio as EditProfileActivity sends them. */
    static String user(String id, String bio) throws Exception {
        api().userLogin(id, "Name " + id, "dev-" + id).execute();
        if (bio != null) {
            File jpg = File.createTempFile("tc-", ".jpg");
            ffmpeg("-f", "lavfi", "-i", "color=c=red:s=16x16", "-frames:v", "1", jpg.getPath());
            api().updateProfile(form(id), MultipartBody.Part.createFormData("multipart_image", jpg.getName(),
                    RequestBody.create(MediaType.parse("image/jpeg"), jpg)), form("Name " + id), form(bio)).execute();
        }
        return id;
    }

    private static RequestBody form(String s) {
        return RequestBody.create(MultipartBody.FORM, s);
    }

    /** A short video with sound. */
    static File makeVideo(File file, int seconds) throws Exception {
        file.getParentFile().mkdirs();
        ffmpeg("-f", "lavfi", "-i", "testsrc=size=160x120:rate=10:duration=" + seconds,
                "-f", "lavfi", "-i", "sine=frequency=500:duration=" + seconds,
                "-c:v", "libx264", "-pix_fmt", "yuv420p", "-c:a", "aac", "-shortest", file.getPath());
        return file;
    }

    /**
     * Runs the main looper, with its clock moving on, until the condition holds (server replies,
     * ffmpeg runs and delayed posts arrive there).
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            Thread.sleep(20);
        }
    }

    /** What a share's ACTION_SEND hands the target: its stream, a content URI it may read, read back. */
    static byte[] sharedBytes(Intent send) throws IOException {
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(stream)) {
            return in.readAllBytes();
        }
    }

    /** A picked file as the media store answers for it: one row whose DATA column holds the path. */
    static BaseCursor pathCursor(String path) {
        MatrixCursor m = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
        m.addRow(new Object[]{path});
        return cursor(m);
    }

    /** A provider's rows in the form that ShadowContentResolver.setCursor takes. */
    static BaseCursor cursor(MatrixCursor m) {
        return new BaseCursor() {
            @Override public int getColumnIndex(String column) { return m.getColumnIndex(column); }
            @Override public int getColumnIndexOrThrow(String column) { return m.getColumnIndexOrThrow(column); }
            @Override public boolean moveToFirst() { return m.moveToFirst(); }
            @Override public String getString(int column) { return m.getString(column); }
            @Override public void close() { m.close(); }
        };
    }

    /**
     * A local server in front of the replacement server, which the app is pointed at until close.
     * It records each call's path and passes the call on, unless the path ("*" for all) has an
     * answer: a status and body, or a null body to drop the connection as an unreachable server.
     */
    static final class Proxy implements AutoCloseable {
        final List<String> calls = new CopyOnWriteArrayList<>();
        final Map<String, Object[]> answers = new ConcurrentHashMap<>();
        private final String target = System.getProperty("appzakas.base.url");
        private final HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);

        Proxy() throws IOException {
            http.createContext("/api/", e -> {
                String path = e.getRequestURI().getPath().substring(5);
                calls.add(path);
                Object[] answer = answers.getOrDefault(path, answers.get("*"));
                byte[] body = e.getRequestBody().readAllBytes();
                if (answer != null && answer[1] == null) {
                    throw new IOException("dropped");
                }
                int status = 200;
                byte[] out;
                if (answer != null) {
                    status = (Integer) answer[0];
                    out = ((String) answer[1]).getBytes();
                } else {
                    HttpURLConnection c = (HttpURLConnection) new URL(target + path).openConnection();
                    c.setRequestMethod(e.getRequestMethod());
                    if (body.length > 0) {
                        c.setDoOutput(true);
                        c.setRequestProperty("Content-Type", e.getRequestHeaders().getFirst("Content-Type"));
                        c.getOutputStream().write(body);
                    }
                    status = c.getResponseCode();
                    out = (status < 400 ? c.getInputStream() : c.getErrorStream()).readAllBytes();
                }
                e.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
                e.getResponseBody().write(out);
                e.close();
            });
            http.start();
            System.setProperty("appzakas.base.url", "http://127.0.0.1:" + http.getAddress().getPort() + "/api/");
            ApiClient.retrofit = null;
        }

        Proxy answer(String path, int status, String body) {
            answers.put(path, new Object[]{status, body});
            return this;
        }

        int count(String path) {
            return Collections.frequency(calls, path);
        }

        /** Waits for the toast, then checks that the calls to path stop while the app runs on. */
        void failedOnce(String path, String toast) throws InterruptedException {
            waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
            assertSettled(path);
        }

        /** The calls to path so far, unchanged while the app runs on (an endless re-send adds more). */
        int assertSettled(String path) throws InterruptedException {
            settle();
            int calls = count(path);
            assertTrue(calls > 0);
            settle();
            assertEquals(calls, count(path));
            return calls;
        }

        /** Two seconds of the main looper's time, and half a second of real time for replies. */
        private static void settle() throws InterruptedException {
            for (int i = 0; i < 20; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(25);
            }
        }

        @Override
        public void close() {
            http.stop(0);
            System.setProperty("appzakas.base.url", target);
            ApiClient.retrofit = null;
        }
    }

    private TestSupport() {
    }
}
