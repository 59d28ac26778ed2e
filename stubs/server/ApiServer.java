package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Stands in for the app's REST server (ApiClient.BASE_URL): answers every ApiInterface call under
 * /api/ (always HTTP 200 with JSON), keeps users, devices, videos, likes, comments and counts in
 * memory, stores uploads in --data and serves them at /files/NAME, and lists the audio files of
 * --songs (served at /songs/NAME). JDK only; listens on the loopback address.
 * java stubs/server/ApiServer.java --port 8080 --data DIR --songs DIR [--version 10] [--app-url URL]
 */
public class ApiServer {
    static class User { String id, name, desc, photo, active, created; }

    static class Video {
        String id, user, desc, file, big, small;
        int like, comment, download, share;
        Set<String> likers = new HashSet<>();
        List<String[]> comments = new ArrayList<>();
    }

    final File data, songs;
    final String version, appUrl;
    final Map<String, String> devices = new HashMap<>();
    final Map<String, User> users = new HashMap<>();
    final List<Video> videos = new ArrayList<>();
    final Map<String, Integer> uses = new HashMap<>(), durations = new HashMap<>();
    int ids, files;

    ApiServer(File data, File songs, String version, String appUrl) {
        this.data = data; this.songs = songs; this.version = version; this.appUrl = appUrl;
        data.mkdirs();
    }

    public static void main(String[] args) throws IOException {
        System.out.println("ApiServer on http://127.0.0.1:" + start(args).getAddress().getPort() + "/api/");
    }

    /** Starts the server (--port 0 takes a free port) and returns it; stop it with stop(0). */
    public static HttpServer start(String... args) throws IOException {
        Map<String, String> o = new HashMap<>();
        for (int i = 0; i + 1 < args.length; i += 2) o.put(args[i], args[i + 1]);
        ApiServer s = new ApiServer(new File(o.getOrDefault("--data", "data")), new File(o.getOrDefault("--songs", "songs")),
                o.getOrDefault("--version", "10"), o.getOrDefault("--app-url", "https://app-site.example/appzakas.apk"));
        HttpServer h = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(o.getOrDefault("--port", "8080"))), 0);
        h.createContext("/api/", s::api);
        h.createContext("/files/", e -> file(e, s.data));
        h.createContext("/songs/", e -> file(e, s.songs));
        h.setExecutor(Executors.newCachedThreadPool(r -> { Thread t = new Thread(r); t.setDaemon(true); return t; }));
        h.start();
        return h;
    }

    void api(HttpExchange e) throws IOException {
        Map<String, String> f = new HashMap<>();
        Map<String, byte[]> up = new HashMap<>();
        byte[] b = e.getRequestBody().readAllBytes();
        String type = String.valueOf(e.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("multipart/")) multipart(b, type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"), f, up);
        else for (String kv : new String(b, UTF_8).split("&"))
            if (kv.indexOf('=') > 0) f.put(URLDecoder.decode(kv.substring(0, kv.indexOf('=')), UTF_8), URLDecoder.decode(kv.substring(kv.indexOf('=') + 1), UTF_8));
        Object r;
        try {
            synchronized (this) { r = call(e.getRequestURI().getPath().substring(5), f, up, "http://" + e.getRequestHeaders().getFirst("Host")); }
        } catch (Exception x) {
            r = map("status", false, "success", false, "message", String.valueOf(x));
        }
        send(e, 200, "application/json; charset=utf-8", json(r).getBytes(UTF_8));
    }

    Object call(String p, Map<String, String> f, Map<String, byte[]> up, String base) throws IOException {
        String today = LocalDate.now().toString(), uid = f.get("user_id");
        User u = users.get(uid);
        Video v = null;
        for (Video x : videos) if (x.id.equals(f.get("video_id"))) v = x;
        Object noVideo = map("status", false, "message", "Video not found");
        List<Object> l = new ArrayList<>();
        switch (p) {
            case "vendor/register":
                boolean isNew = devices.putIfAbsent(f.get("vendor_id"), today) == null;
                return map("success", isNew, "message", isNew ? "successfully" : "vendor is already exists...");
            case "vendor_date/active":
                devices.put(f.get("vendor_id"), today);
                return map("status", true, "message", "Date updated");
            case "user_date/update":
                if (u != null) u.active = today;
                return map("status", true, "message", "Date updated");
            case "user/login":
                u = users.get(f.get("userid"));
                isNew = u == null;
                if (isNew) {
                    u = new User();
                    u.id = f.get("userid");
                    u.created = today;
                    users.put(u.id, u);
                }
                u.name = f.getOrDefault("username", u.name);
                u.active = today;
                return map("status", true, "message", isNew ? "user created successfully" : "successfully", "user_data",
                        map("user_id", u.id, "user_name", u.name, "user_desc", u.desc, "total_video", count(u.id, false),
                                "total_like", count(u.id, true), "photo_url", url(base, u.photo),
                                "last_active_date", u.active, "account_create_date", u.created));
            case "user_profile/update":
                if (u == null) return map("success", false, "message", "User not found");
                if (up.containsKey("multipart_image")) u.photo = save(f, up, "multipart_image");
                u.name = f.getOrDefault("user_name", u.name);
                u.desc = f.getOrDefault("user_desc", u.desc);
                return map("success", true, "message", "Profile updated");
            case "user_video/gets":
                for (Video x : newest()) if (Objects.equals(x.user, uid)) l.add(video(x, base));
                return map("status", u != null, "message", u != null ? "successfully" : "User not found", "user_info", u == null ? null :
                        map("userid", u.id, "username", u.name, "user_desc", u.desc, "totalvideo", count(u.id, false),
                                "totallike", count(u.id, true), "photo_url", url(base, u.photo)), "video", l);
            // Every call (whatever its "boolean" paging flag) gets all videos, newest first.
            case "video_likes/gets":
                for (Video x : newest()) l.add(video(x, base));
                return map("status", !l.isEmpty(), "message", l.isEmpty() ? "No video" : "successfully", "video_list", l);
            case "video_upload/posts":
                v = new Video();
                v.id = String.valueOf(++ids);
                v.user = uid;
                v.desc = f.get("short_desc_video");
                v.file = save(f, up, "multipart_video");
                v.big = save(f, up, "multipart_video_big_thumbnail");
                v.small = save(f, up, "multipart_video_short_thumbnail");
                videos.add(v);
                if (f.get("audio_id") != null && new File(songs, f.get("audio_id")).isFile()) uses.merge(f.get("audio_id"), 1, Integer::sum);
                return map("status", true, "message", "Video uploaded", "video", video(v, base));
            case "likes/video":
                if (v == null) return noVideo;
                if (!v.likers.add(uid)) return map("status", false, "message", "Already liked");
                v.like++;
                return map("status", true, "message", "Liked");
            case "comment/video":
                if (v == null) return noVideo;
                v.comments.add(new String[]{uid, f.get("comment_message")});
                v.comment++;
                return map("status", true, "message", "Commented");
            case "comment_listing/gets":
                if (v == null) return map("status", false, "message", "Video not found", "comments", l);
                for (String[] c : v.comments) {
                    User cu = users.get(c[0]);
                    l.add(map("comment_text", c[1], "user_name", cu == null ? null : cu.name, "profile_url", cu == null ? null : url(base, cu.photo)));
                }
                return map("status", true, "message", "successfully", "comments", l);
            case "share/video":
                if (v == null) return noVideo;
                v.share++;
                return map("status", true, "message", "Shared");
            case "download/video":
                if (v == null) return noVideo;
                v.download++;
                return map("status", true, "message", "Downloaded");
            case "video_delete/data":
                if (v == null) return noVideo;
                if (!Objects.equals(v.user, uid)) return map("status", false, "message", "Not your video");
                videos.remove(v);
                for (String n : new String[]{v.file, v.big, v.small}) if (n != null) Files.deleteIfExists(new File(data, n).toPath());
                return map("status", true, "message", "Video deleted");
            case "song_listing/gets":
            case "songs/search":
                String q = f.getOrDefault("song_short_name", "").toLowerCase();
                File[] all = songs.listFiles();
                if (all != null) Arrays.sort(all);
                for (File s : all == null ? new File[0] : all) {
                    String n = s.getName(), name = n.substring(0, Math.max(n.lastIndexOf('.'), 0)), cover = null;
                    if (!n.matches("(?i).+\\.(mp3|m4a|aac|wav|ogg|opus|amr|flac)") || !name.toLowerCase().contains(q)) continue;
                    for (String c : new String[]{".jpg", ".png"}) if (new File(songs, name + c).isFile()) cover = base + "/songs/" + enc(name + c);
                    l.add(map("audio_id", n, "audio_name", name, "duration", durations.computeIfAbsent(n, k -> seconds(s)),
                            "audio_url", base + "/songs/" + enc(n), "audio_image_url", cover,
                            "audio_formet", n.substring(n.lastIndexOf('.') + 1), "audio_use_count", uses.getOrDefault(n, 0)));
                }
                return map("status", !l.isEmpty(), "message", l.isEmpty() ? "No song" : "successfully", "audio_clips", l);
            case "version/check":
                return map("status", true, "message", "successfully", "version", version, "app_url", appUrl);
            default:
                return map("status", false, "success", false, "message", "Unknown call");
        }
    }

    List<Video> newest() {
        List<Video> l = new ArrayList<>(videos);
        Collections.reverse(l);
        return l;
    }

    int count(String user, boolean likes) {
        int n = 0;
        for (Video x : videos) if (Objects.equals(x.user, user)) n += likes ? x.like : 1;
        return n;
    }

    Map<String, Object> video(Video v, String base) {
        User u = users.get(v.user);
        return map("username", u == null ? null : u.name, "video_id", v.id, "user_id", v.user, "profile_url", u == null ? null : url(base, u.photo),
                "video_url", url(base, v.file), "video_big_thumbnail", url(base, v.big), "video_short_thumbnail", url(base, v.small),
                "video_desc", v.desc, "like", v.like, "comment", v.comment, "download", v.download, "share", v.share);
    }

    String save(Map<String, String> f, Map<String, byte[]> up, String part) throws IOException {
        if (!up.containsKey(part)) return null;
        String n = ++files + "_" + f.get(part).replaceAll("[^\\w.-]", "_");
        Files.write(new File(data, n).toPath(), up.get(part));
        return n;
    }

    static String url(String base, String name) {
        return name == null ? null : base + "/files/" + name;
    }

    static String enc(String s) {
        return URLEncoder.encode(s, UTF_8).replace("+", "%20");
    }

    static int seconds(File f) {
        try {
            Process p = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0", f.getPath())
                    .redirectError(ProcessBuilder.Redirect.DISCARD).start();
            return (int) Double.parseDouble(new String(p.getInputStream().readAllBytes()).trim());
        } catch (Exception e) {
            return 0;
        }
    }

    static void file(HttpExchange e, File dir) throws IOException {
        String n = e.getRequestURI().getPath().replaceFirst("^/\\w+/", "");
        File fl = new File(dir, n);
        if (n.contains("/") || !fl.isFile()) {
            send(e, 404, "text/plain", "Not found".getBytes(UTF_8));
            return;
        }
        e.getResponseHeaders().set("Content-Type", Objects.requireNonNullElse(URLConnection.guessContentTypeFromName(n), "application/octet-stream"));
        e.sendResponseHeaders(200, fl.length());
        try (OutputStream o = e.getResponseBody()) { Files.copy(fl.toPath(), o); }
    }

    static void send(HttpExchange e, int code, String type, byte[] b) throws IOException {
        e.getResponseHeaders().set("Content-Type", type);
        e.sendResponseHeaders(code, b.length);
        try (OutputStream o = e.getResponseBody()) { o.write(b); }
    }

    /** Text parts go to f by name; file parts put their file name in f and their bytes in up. */
    static void multipart(byte[] b, String boundary, Map<String, String> f, Map<String, byte[]> up) {
        byte[] d = ("\r\n--" + boundary).getBytes(ISO_8859_1);
        for (int i = find(b, Arrays.copyOfRange(d, 2, d.length), 0) - 2; i >= -2; ) {
            int s = i + d.length, h = find(b, "\r\n\r\n".getBytes(ISO_8859_1), s), end = h < 0 ? -1 : find(b, d, h);
            if (s + 1 >= b.length || b[s] == '-' || end < 0) break;
            String head = new String(b, s, h - s, UTF_8);
            byte[] body = Arrays.copyOfRange(b, h + 4, end);
            Matcher n = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(head), fn = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            String name = n.find() ? n.group(1) : "", file = fn.find() ? fn.group(1) : null;
            f.put(name, file != null ? file : new String(body, UTF_8));
            if (file != null) up.put(name, body);
            i = end;
        }
    }

    static int find(byte[] b, byte[] p, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= b.length - p.length; i++) {
            for (int j = 0; j < p.length; j++) if (b[i + j] != p[j]) continue outer;
            return i;
        }
        return -1;
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static String json(Object o) {
        if (o instanceof String) {
            StringBuilder s = new StringBuilder("\"");
            for (char c : ((String) o).toCharArray()) s.append(c == '"' || c == '\\' ? "\\" + c : c < 32 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
            return s.append('"').toString();
        }
        StringJoiner j = new StringJoiner(",", o instanceof Map ? "{" : "[", o instanceof Map ? "}" : "]");
        if (o instanceof Map) ((Map<?, ?>) o).forEach((k, v) -> j.add(json(k) + ":" + json(v)));
        else if (o instanceof List) for (Object x : (List<?>) o) j.add(json(x));
        else return String.valueOf(o);
        return j.toString();
    }
}
