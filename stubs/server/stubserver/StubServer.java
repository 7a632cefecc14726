/*
 * Stand-in for the Alvolin app's server (its mobile_api host, the chat host and the media hosts): a small
 * server on the JDK's HttpServer that answers every call the app makes, as the app's code sends and reads
 * it. Users, sessions, posts and replies, likes, reposts, bookmarks, follows, blocks, reports, stories,
 * adverts, chats, notifications, settings and uploaded files live in memory; each reply is computed from them.
 *
 * Start: java stubs/server/stubserver/StubServer.java <port>      In a test: StubServer.start(0).port()
 * Calls: GET (query) or POST (form or multipart) at /mobile_api/<call>; uploaded files are served back at
 * /upload/... . A reply is {"status":200,"code":200,"message":...,"data":...}; a refusal carries another
 * status and a message the app shows ("Unauthorized Access" for a missing or unknown session_id).
 * Text the app re-decodes from Latin-1 to UTF-8 (post text, chat text, "about") is sent that way.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class StubServer {

    static final String[][] PROFESSIONS = {{"1", "Software Engineer"}, {"2", "Teacher"}, {"3", "Doctor"},
            {"4", "Designer"}, {"5", "Student"}, {"6", "Artist"}, {"7", "Journalist"}, {"8", "Musician"}};
    static final String[] COUNTRIES = {"United States", "United Kingdom", "Canada", "Australia", "India",
            "Germany", "France", "Spain", "Italy", "Brazil"};
    static final String DEFAULT_AVATAR = "upload/photos/d-avatar.png";
    static final long DAY = 24 * 3600 * 1000L;

    static class User {
        int id;
        String username, email, password, fname, lname, gender = "M", about = "", website = "", avatar = DEFAULT_AVATAR, cover = "";
        String professionId = "", countryId = "", pushToken = "";
        String profileVisibility = "everyone", contactPrivacy = "everyone", followPrivacy = "everyone";
        boolean verified, vip, searchVisible = true, allowChat = true;
        long created = System.currentTimeMillis(), seen = created;
        final Set<Integer> following = new LinkedHashSet<>(), requested = new LinkedHashSet<>(), blocked = new LinkedHashSet<>();

        String name() {
            return (fname + " " + lname).trim();
        }
    }

    static class Post {
        int id, userId, threadId;
        String text, type;
        List<String> media;
        long created = System.currentTimeMillis();
        final Set<Integer> likes = new LinkedHashSet<>(), saves = new LinkedHashSet<>(), reposts = new LinkedHashSet<>(), reports = new LinkedHashSet<>();
    }

    /** A repost in a feed: its own id (from the posts' counter, so it sorts among them) and who reposted what. */
    record Repost(int id, int userId, int postId) {
    }

    static class Story {
        int id, userId;
        String src, type, text;
        long created = System.currentTimeMillis();
    }

    static class Msg {
        int id, from, to;
        String text, media;
        boolean seen;
        long created = System.currentTimeMillis();
        final Set<Integer> deletedFor = new HashSet<>();
    }

    static class Notif {
        int id, to, from, postId;
        String subject;
        boolean seen;
        long created = System.currentTimeMillis();
    }

    record Tag(int id, String tag, long created) {
    }

    /** An advert (made by the setup call create_ad): shown atop the first feed page of its advertiser and followers. */
    record Ad(int id, int userId, String company, String description, String cover, String targetUrl, String cta) {
    }

    record Part(String filename, byte[] data) {
    }

    /** A refusal: answered with this status and message. */
    static class Refusal extends RuntimeException {
        final int status;

        Refusal(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** One request: its parameters (query and body), uploaded file parts and the host it came to. */
    static class Req {
        final Map<String, String> p = new HashMap<>();
        final Map<String, Part> files = new HashMap<>();
        String base;

        String get(String key) {
            return p.getOrDefault(key, "");
        }

        int num(String key, int otherwise) {
            try {
                return Integer.parseInt(get(key).trim());
            } catch (NumberFormatException e) {
                return otherwise;
            }
        }
    }

    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "stub-server");
        t.setDaemon(true);
        return t;
    });
    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<String, Integer> sessions = new HashMap<>();
    private final Map<Integer, Post> posts = new LinkedHashMap<>();
    private final List<Repost> reposts = new ArrayList<>();
    private final Map<String, Tag> tags = new LinkedHashMap<>();
    private final List<Story> stories = new ArrayList<>();
    private final List<Ad> ads = new ArrayList<>();
    private final Map<Integer, String> pendingStory = new HashMap<>();
    private final List<Msg> messages = new ArrayList<>();
    private final List<Notif> notifs = new ArrayList<>();
    private final List<Map<String, Object>> reports = new ArrayList<>(), verifyRequests = new ArrayList<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private int userSeq, postSeq, storySeq, msgSeq, notifSeq, tagSeq, fileSeq;

    private StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", ex -> {
            try {
                handle(ex);
            } finally {
                ex.close();
            }
        });
        http.setExecutor(pool);
        BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 96; x++) for (int y = 0; y < 96; y++) image.setRGB(x, y, 0xB0BEC5);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        files.put(DEFAULT_AVATAR, png.toByteArray());
    }

    public static StubServer start(int port) {
        try {
            StubServer server = new StubServer(port);
            server.http.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stand-in server: http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.port() + "/mobile_api/");
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getRawPath();
        try {
            if (path.startsWith("/upload/")) {
                serveFile(ex, path.substring(1));
                return;
            }
            Req r = new Req();
            r.base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
            parseForm(ex.getRequestURI().getRawQuery(), r.p);
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
            if (type.startsWith("multipart/") && boundary.find()) parseMultipart(body, boundary.group(1), r);
            else parseForm(new String(body, StandardCharsets.ISO_8859_1), r.p);
            String call = path.substring(path.lastIndexOf('/') + 1);
            Object reply;
            synchronized (this) {
                try {
                    reply = route(call, r);
                } catch (Refusal e) {
                    reply = fail(e.status, e.getMessage());
                }
            }
            if (reply == null) send(ex, 404, fail(404, "Unknown call: " + call));
            else send(ex, 200, reply);
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, fail(500, "Server error"));
        }
    }

    private static void send(HttpExchange ex, int httpStatus, Object reply) throws IOException {
        byte[] bytes = json(reply).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(httpStatus, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** A stored upload, whole or the byte range asked for (ExoPlayer reads videos in ranges). */
    private void serveFile(HttpExchange ex, String path) throws IOException {
        byte[] data;
        synchronized (this) {
            data = files.get(path);
        }
        if (data == null) {
            send(ex, 404, fail(404, "File not found"));
            return;
        }
        String ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase();
        ex.getResponseHeaders().set("Content-Type", switch (ext) {
            case "png" -> "image/png";
            case "gif" -> "image/gif";
            case "mp4" -> "video/mp4";
            default -> "image/jpeg";
        });
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        int from = 0, to = data.length - 1, status = 200;
        Matcher range = Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(String.valueOf(ex.getRequestHeaders().getFirst("Range")));
        if (range.find() && data.length > 0) {
            from = Math.min(Integer.parseInt(range.group(1)), data.length - 1);
            if (!range.group(2).isEmpty()) to = Math.min(Integer.parseInt(range.group(2)), data.length - 1);
            status = 206;
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
        }
        int length = Math.max(0, to - from + 1);
        ex.sendResponseHeaders(status, length == 0 ? -1 : length);
        if (length > 0) try (OutputStream out = ex.getResponseBody()) {
            out.write(data, from, length);
        }
    }

    /** Query strings and form bodies; the app sends queries unencoded, so raw bytes are read as UTF-8. */
    static void parseForm(String raw, Map<String, String> into) {
        if (raw == null) return;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = decode(eq < 0 ? pair : pair.substring(0, eq));
            if (!key.isEmpty()) into.put(key, eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
    }

    static String decode(String s) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '+') out.write(' ');
            else if (c == '%' && i + 2 < s.length() && Character.digit(s.charAt(i + 1), 16) >= 0 && Character.digit(s.charAt(i + 2), 16) >= 0) {
                out.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 2;
            } else if (c < 256) out.write(c);
            else out.writeBytes(String.valueOf(c).getBytes(StandardCharsets.UTF_8));
        }
        return out.toString(StandardCharsets.UTF_8);
    }

    static void parseMultipart(byte[] body, String boundary, Req r) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        for (int at = indexOf(body, delimiter, 0); at >= 0; ) {
            int start = at + delimiter.length + 2, next = indexOf(body, delimiter, start);
            if (next < 0) break;
            int headersEnd = indexOf(body, blank, start);
            if (headersEnd >= 0 && headersEnd < next) {
                String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
                byte[] content = Arrays.copyOfRange(body, headersEnd + 4, Math.max(headersEnd + 4, next - 2));
                String name = attribute(headers, "name"), filename = attribute(headers, "filename");
                if (name != null && filename == null) r.p.put(name, new String(content, StandardCharsets.UTF_8));
                else if (name != null) r.files.put(name, new Part(filename, content));
            }
            at = next;
        }
    }

    static String attribute(String headers, String key) {
        Matcher m = Pattern.compile("(?i)[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---------------------------------------------------------------- JSON

    static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }

    static String json(Object o) {
        StringBuilder sb = new StringBuilder();
        write(sb, o);
        return sb.toString();
    }

    static void write(StringBuilder sb, Object o) {
        if (o == null) sb.append("null");
        else if (o instanceof Number || o instanceof Boolean) sb.append(o);
        else if (o instanceof Map<?, ?> map) {
            sb.append('{');
            for (Map.Entry<?, ?> e : map.entrySet()) {
                if (sb.charAt(sb.length() - 1) != '{') sb.append(',');
                write(sb, e.getKey().toString());
                sb.append(':');
                write(sb, e.getValue());
            }
            sb.append('}');
        } else if (o instanceof Collection<?> list) {
            sb.append('[');
            for (Object item : list) {
                if (sb.charAt(sb.length() - 1) != '[') sb.append(',');
                write(sb, item);
            }
            sb.append(']');
        } else {
            sb.append('"');
            for (char c : o.toString().toCharArray()) {
                if (c == '"' || c == '\\') sb.append('\\').append(c);
                else if (c < 0x20 || c > 0x7e) sb.append(String.format("\\u%04x", (int) c));
                else sb.append(c);
            }
            sb.append('"');
        }
    }

    static Map<String, Object> ok(String message, Object data) {
        return obj("status", 200, "code", 200, "message", message, "data", data);
    }

    static Map<String, Object> fail(int status, String message) {
        return obj("status", status, "code", status, "message", message, "data", obj());
    }

    static String s(Object o) {
        return String.valueOf(o);
    }

    static String tf(boolean b) {
        return b ? "true" : "false";
    }

    /** UTF-8 text as the Latin-1 characters of its bytes: the app turns it back (new String(getBytes(ISO_8859_1), UTF_8)). */
    static String latin(String text) {
        return new String(text.getBytes(StandardCharsets.UTF_8), StandardCharsets.ISO_8859_1);
    }

    /** Text the app shows with Html.fromHtml after that re-decoding. */
    static String html(String text) {
        return latin(text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\n", "<br>"));
    }

    static String ago(long time) {
        long s = (System.currentTimeMillis() - time) / 1000;
        if (s < 60) return "just now";
        if (s < 3600) return plural(s / 60, "minute");
        if (s < 86400) return plural(s / 3600, "hour");
        return plural(s / 86400, "day");
    }

    static String plural(long n, String unit) {
        return n + " " + unit + (n == 1 ? "" : "s") + " ago";
    }

    static String abs(Req r, String path) {
        return path.isEmpty() || path.startsWith("http") ? path : r.base + path;
    }

    // ---------------------------------------------------------------- lookups

    private User me(Req r) {
        User u = viewer(r);
        if (u == null) throw new Refusal(401, "Unauthorized Access");
        return u;
    }

    /** The signed-in user if the request carries a known session_id, else null. */
    private User viewer(Req r) {
        User u = users.get(sessions.get(r.get("session_id")));
        if (u != null) u.seen = System.currentTimeMillis();
        return u;
    }

    private User user(String id) {
        User u = users.get(Integer.valueOf(id.matches("\\d{1,9}") ? Integer.parseInt(id) : -1));
        if (u == null) throw new Refusal(400, "User not found");
        return u;
    }

    private User byName(String username) {
        return users.values().stream().filter(u -> u.username.equalsIgnoreCase(username.trim())).findFirst().orElse(null);
    }

    private Post post(String id) {
        Post p = posts.get(Integer.valueOf(id.matches("\\d{1,9}") ? Integer.parseInt(id) : -1));
        if (p == null) throw new Refusal(400, "Post not found");
        return p;
    }

    private List<User> followers(User u) {
        return users.values().stream().filter(x -> x.following.contains(u.id)).collect(Collectors.toList());
    }

    private List<Post> postsWhere(Predicate<Post> test) {
        List<Post> list = posts.values().stream().filter(test).collect(Collectors.toList());
        Collections.reverse(list);
        return list;
    }

    private List<Post> replies(Post p) {
        return posts.values().stream().filter(x -> x.threadId == p.id).collect(Collectors.toList());
    }

    private int postCount(User u) {
        return postsWhere(p -> p.userId == u.id && p.threadId == 0).size();
    }

    private static boolean blockedEitherWay(User a, User b) {
        return a.blocked.contains(b.id) || b.blocked.contains(a.id);
    }

    /** The page after the item whose id is the request's offset (all from the start when it is 0). */
    static <T> List<T> after(List<T> list, Function<T, Integer> id, Req r) {
        int offset = r.num("offset", 0), from = 0;
        if (offset != 0) {
            from = list.size();
            for (int i = 0; i < list.size(); i++) if (id.apply(list.get(i)) == offset) from = i + 1;
        }
        return list.subList(Math.min(from, list.size()), Math.min(from + size(r), list.size()));
    }

    /** The page that skips offset items. */
    static <T> List<T> skip(List<T> list, Req r) {
        int from = Math.min(Math.max(0, r.num("offset", 0)), list.size());
        return list.subList(from, Math.min(from + size(r), list.size()));
    }

    static int size(Req r) {
        int size = r.num("page_size", 20);
        return size > 0 ? size : 20;
    }

    private void notice(User to, User from, String subject, int postId) {
        if (to.id == from.id) return;
        Notif n = new Notif();
        n.id = ++notifSeq;
        n.to = to.id;
        n.from = from.id;
        n.subject = subject;
        n.postId = postId;
        notifs.add(n);
    }

    private String store(Part part, String folder, String ext) {
        String name = part.filename() == null ? "" : part.filename();
        if (name.contains(".")) ext = name.substring(name.lastIndexOf('.')).toLowerCase();
        String path = "upload/" + folder + "/" + (++fileSeq) + ext;
        files.put(path, part.data());
        return path;
    }

    // ---------------------------------------------------------------- JSON of stored things

    private Map<String, Object> account(User u, String token, Req r) {
        return obj("user_id", s(u.id), "auth_token", token, "user_name", u.username, "name", u.name(),
                "profile_picture", abs(r, u.avatar), "cover_picture", abs(r, u.cover), "is_verified", u.verified ? "1" : "0",
                "is_vip", u.vip ? "1" : "0", "post_count", s(postCount(u)), "follower_count", s(followers(u).size()),
                "following_count", s(u.following.size()));
    }

    private Map<String, Object> profile(User u, User v, Req r) {
        boolean following = v != null && v.following.contains(u.id);
        Map<String, Object> m = account(u, "", r);
        m.remove("auth_token");
        m.putAll(obj("id", s(u.id), "username", u.username, "first_name", u.fname, "last_name", u.lname,
                "avatar", abs(r, u.avatar), "cover", abs(r, u.cover), "email", u.email, "website", u.website,
                "about_you", latin(u.about), "gender", u.gender, "country", country(u), "country_id", u.countryId,
                "profession", profession(u), "profession_id", u.professionId, "ip_address", "", "language", "English",
                "last_active", s(u.seen / 1000), "member_since", new SimpleDateFormat("MMM yyyy", Locale.US).format(new Date(u.created)),
                "profile_privacy", u.profileVisibility, "allow_chat_message", u.allowChat ? "Y" : "N",
                "is_blocked_visitor", tf(v != null && u.blocked.contains(v.id)), "is_following", tf(following),
                "can_view_profile", tf(v == u || following || u.profileVisibility.equals("everyone")),
                "user", obj("is_blocked_profile", tf(v != null && v.blocked.contains(u.id)), "is_following", tf(following))));
        return m;
    }

    private Map<String, Object> person(User u, User v, Req r) {
        return obj("id", s(u.id), "offset_id", s(u.id), "about", latin(u.about), "followers", s(followers(u).size()),
                "posts", s(postCount(u)), "avatar", abs(r, u.avatar), "last_active", s(u.seen / 1000), "username", u.username,
                "fname", u.fname, "lname", u.lname, "email", u.email, "verified", u.verified ? "1" : "0",
                "follow_privacy", u.followPrivacy, "name", u.name(), "url", r.base + u.username, "is_user", tf(v == u),
                "is_following", tf(v != null && v.following.contains(u.id)), "follow_requested", tf(v != null && v.requested.contains(u.id)));
    }

    private List<Map<String, Object>> people(List<User> list, User v, Req r) {
        return list.stream().map(u -> person(u, v, r)).collect(Collectors.toList());
    }

    private Map<String, Object> owner(User u, Req r) {
        return obj("id", s(u.id), "name", u.name(), "username", u.username, "avatar", abs(r, u.avatar), "verified", u.verified ? "1" : "0");
    }

    private Map<String, Object> flags(Post p, User v) {
        User o = users.get(p.userId);
        boolean mine = v == o, in = v != null;
        return obj("can_delete", tf(mine), "is_owner", tf(mine), "has_liked", tf(in && p.likes.contains(v.id)),
                "has_saved", tf(in && p.saves.contains(v.id)), "has_reposted", tf(in && p.reposts.contains(v.id)),
                "is_blocked", tf(in && v.blocked.contains(o.id)), "is_reported", tf(in && p.reports.contains(v.id)),
                "me_blocked", tf(in && o.blocked.contains(v.id)), "can_see", "true");
    }

    private Map<String, Object> post(Post p, User v, Req r) {
        User o = users.get(p.userId);
        List<Object> media = new ArrayList<>();
        for (int i = 0; i < p.media.size(); i++)
            media.add(obj("id", s(p.id * 100 + i), "pub_id", s(p.id), "type", p.type, "src", p.media.get(i), "json_data", "{}", "time", s(p.created / 1000)));
        List<Object> htags = new ArrayList<>();
        for (String tag : hashtags(p.text)) htags.add(obj("id", s(tags.get(tag).id()), "tag", tags.get(tag).tag()));
        Matcher link = Pattern.compile("https?://\\S+").matcher(p.text);
        Map<String, Object> m = obj("id", s(p.id), "user_id", s(o.id), "thread_id", s(p.threadId), "owner", owner(o, r),
                "type", p.type, "text", html(p.text), "og_image", p.type.equals("image") || p.type.equals("gif") ? abs(r, p.media.get(0)) : "",
                "og_data", p.type.equals("text") && link.find() ? json(obj("url", link.group())) : "{}", "og_text", "",
                "likes_count", s(p.likes.size()), "replys_count", s(replies(p).size()), "reposts_count", s(p.reposts.size()),
                "time", ago(p.created), "htags", htags, "media", media, "url", r.base + "post/" + p.id,
                "profession", profession(o), "post_from", "Alvolin", "is_repost", "false", "advertising", "false");
        m.putAll(flags(p, v));
        return m;
    }

    private List<Map<String, Object>> postList(List<Post> list, User v, Req r) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Post p : list) {
            Map<String, Object> m = post(p, v, r);
            m.put("offset_id", s(p.id));
            out.add(m);
        }
        return out;
    }

    private Map<String, Object> message(Msg m, User v, Req r) {
        return obj("id", m.id, "mediaName", m.media.isEmpty() ? "" : m.media.substring(m.media.lastIndexOf('/') + 1),
                "time", ago(m.created), "seen", m.seen ? "1" : "0", "media_type", m.media.isEmpty() ? "none" : "image",
                "media_file", abs(r, m.media), "message", html(m.text), "owner", m.from == v.id, "side", m.from == v.id ? "right" : "left",
                "deleted_fs1", "0", "deleted_fs2", "0", "sentTo", m.to, "sentBy", m.from);
    }

    private String profession(User u) {
        for (String[] p : PROFESSIONS) if (p[0].equals(u.professionId)) return p[1];
        return "";
    }

    private static String country(User u) {
        int i = u.countryId.matches("\\d{1,3}") ? Integer.parseInt(u.countryId) : 0;
        return i >= 1 && i <= COUNTRIES.length ? COUNTRIES[i - 1] : "";
    }

    static List<String> hashtags(String text) {
        List<String> found = new ArrayList<>();
        Matcher m = Pattern.compile("#(\\w+)", Pattern.UNICODE_CHARACTER_CLASS).matcher(text);
        while (m.find()) if (!found.contains(m.group(1).toLowerCase())) found.add(m.group(1).toLowerCase());
        return found;
    }

    // ---------------------------------------------------------------- calls

    private Object route(String call, Req r) {
        return switch (call) {
            case "login" -> login(r);
            case "register" -> register(r);
            case "profile" -> profileCall(r);
            case "gen_settings" -> genSettings(r);
            case "get_priv_settings" -> privacy(me(r), "Privacy settings");
            case "set_priv_settings" -> setPrivacy(r);
            case "change_password" -> changePassword(r);
            case "delete_account" -> deleteAccount(r);
            case "verify_user" -> verifyUser(r);
            case "avatar" -> avatar(r);
            case "last_active" -> lastActive(r);
            case "get_professions" -> professions();
            case "save_pnotif_token" -> saveToken(r);
            case "getcount" -> count(r);
            case "feeds" -> feeds(r);
            case "profile_posts" -> profilePosts(r);
            case "publish_post" -> publish(r);
            case "upload_post_media" -> uploadPostMedia(r);
            case "thread_data" -> thread(r);
            case "like_post" -> like(r);
            case "publication_repost" -> repost(r);
            case "add_bookmark" -> bookmark(r);
            case "get_bookmarks" -> bookmarks(r);
            case "fetch_likes" -> likes(r);
            case "publication_report" -> reportPost(r);
            case "delete_post" -> deletePost(r);
            case "create_ad" -> createAd(r);
            case "search_posts" -> searchPosts(r);
            case "search_hashtags" -> searchHashtags(r);
            case "get_stories" -> getStories(r);
            case "upload_swift_media" -> uploadStory(r);
            case "publish_swift_media" -> publishStory(r);
            case "delete_swift_media" -> deleteStory(r);
            case "follow" -> follow(r);
            case "profile_report" -> reportProfile(r);
            case "search_people" -> searchPeople(r, true);
            case "search_all_people" -> searchPeople(r, false);
            case "online_followers", "followers" -> followList(r, true);
            case "following" -> followList(r, false);
            case "get_notifications" -> notifications(r);
            case "delete_notifs" -> deleteNotifications(r);
            case "get_chats" -> chats(r);
            case "get_messages" -> getMessages(r);
            case "send_message" -> sendMessage(r);
            case "clear_chat" -> clearChat(r);
            case "delete_message" -> deleteMessage(r);
            default -> null;
        };
    }

    private String newSession(User u) {
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, u.id);
        u.seen = System.currentTimeMillis();
        return token;
    }

    private Object login(Req r) {
        String name = r.get("username").trim();
        User u = users.values().stream().filter(x -> x.username.equalsIgnoreCase(name) || x.email.equalsIgnoreCase(name))
                .findFirst().orElse(null);
        if (u == null || !u.password.equals(r.get("password"))) throw new Refusal(400, "Invalid username or password");
        return ok("Signed in successfully", account(u, newSession(u), r));
    }

    private Object register(Req r) {
        String username = r.get("username").trim(), email = r.get("email").trim();
        if (username.isEmpty() || email.isEmpty() || r.get("password").isEmpty() || r.get("fname").trim().isEmpty())
            throw new Refusal(400, "Please fill all the fields");
        if (!username.matches("[A-Za-z0-9_.]{3,32}"))
            throw new Refusal(400, "Username must be 3 to 32 letters, digits, '.' or '_'");
        if (r.get("password").length() < 6) throw new Refusal(400, "Password must be at least 6 characters");
        if (byName(username) != null) throw new Refusal(400, "Username already exists");
        if (users.values().stream().anyMatch(u -> u.email.equalsIgnoreCase(email))) throw new Refusal(400, "Email already exists");
        User u = new User();
        u.id = ++userSeq;
        u.username = username;
        u.email = email;
        u.password = r.get("password");
        u.fname = r.get("fname").trim();
        u.lname = r.get("lname").trim();
        u.gender = r.get("gender").equals("F") ? "F" : "M";
        u.professionId = r.get("profession_id");
        users.put(u.id, u);
        return ok("Registered successfully", account(u, newSession(u), r));
    }

    private Object profileCall(Req r) {
        User v = viewer(r);  // optional: a username with a space cuts the query before session_id
        User u = r.get("user_id").matches("\\d{1,9}") ? users.get(Integer.parseInt(r.get("user_id"))) : byName(r.get("username"));
        if (u == null) throw new Refusal(400, "User not found");
        return ok("Profile of " + u.username, profile(u, v, r));
    }

    private Object genSettings(Req r) {
        User u = me(r);
        String username = r.p.getOrDefault("username", u.username).trim();
        User other = byName(username);
        if (other != null && other != u) throw new Refusal(400, "Username already exists");
        if (!username.matches("[A-Za-z0-9_.]{3,32}")) throw new Refusal(400, "Username must be 3 to 32 letters, digits, '.' or '_'");
        u.username = username;
        u.fname = r.p.getOrDefault("first_name", u.fname).trim();
        u.lname = r.p.getOrDefault("last_name", u.lname).trim();
        u.about = r.p.getOrDefault("about", u.about).trim();
        u.email = r.p.getOrDefault("email", u.email).trim();
        u.website = r.p.getOrDefault("website", u.website).trim();
        if (u.website.equals("http://")) u.website = "";
        if (r.p.containsKey("gender")) u.gender = r.get("gender").equals("F") ? "F" : "M";
        if (!r.get("country_id").isEmpty()) u.countryId = r.get("country_id");
        if (!r.get("profession").isEmpty()) u.professionId = r.get("profession");
        return ok("Your profile was updated successfully", profile(u, u, r));
    }

    private Object privacy(User u, String message) {
        return ok(message, obj("profile_visibility", u.profileVisibility, "contact_privacy", u.contactPrivacy,
                "follow_privacy", u.followPrivacy, "search_visibility", u.searchVisible, "allow_chat_message", u.allowChat));
    }

    private Object setPrivacy(Req r) {
        User u = me(r);
        u.profileVisibility = r.get("profile_visibility").equals("followers") ? "followers" : "everyone";
        u.contactPrivacy = r.get("contact_privacy").equals("followed") ? "followed" : "everyone";
        u.followPrivacy = r.get("follow_privacy").isEmpty() ? "everyone" : r.get("follow_privacy");
        u.searchVisible = !r.get("search_visibility").equals("N");
        u.allowChat = !r.get("allow_chat_message").equals("N");
        return privacy(u, "Privacy settings saved");
    }

    private Object changePassword(Req r) {
        User u = me(r);
        if (!u.password.equals(r.get("old_password"))) throw new Refusal(400, "Your current password is incorrect");
        if (r.get("new_password").length() < 6) throw new Refusal(400, "Password must be at least 6 characters");
        u.password = r.get("new_password");
        return ok("Your password was changed", List.of());
    }

    private Object deleteAccount(Req r) {
        User u = me(r);
        if (!u.password.equals(r.get("password"))) throw new Refusal(400, "Incorrect password");
        users.remove(u.id);
        sessions.values().removeIf(id -> id == u.id);
        for (User x : users.values()) {
            x.following.remove(u.id);
            x.requested.remove(u.id);
            x.blocked.remove(u.id);
        }
        for (Post p : postsWhere(p -> p.userId == u.id)) removePost(p);
        for (Post p : posts.values()) {
            p.likes.remove(u.id);
            p.saves.remove(u.id);
            p.reposts.remove(u.id);
        }
        reposts.removeIf(x -> x.userId() == u.id);
        stories.removeIf(s -> s.userId == u.id);
        messages.removeIf(m -> m.from == u.id || m.to == u.id);
        notifs.removeIf(n -> n.from == u.id || n.to == u.id);
        return ok("Your account was deleted", List.of());
    }

    private Object verifyUser(Req r) {
        User u = me(r);
        Part video = r.files.get("video_message");
        if (video == null) throw new Refusal(400, "Please choose a video");
        verifyRequests.add(obj("user_id", u.id, "full_name", r.get("full_name"), "text", r.get("text_message"), "video", store(video, "videos", ".mp4")));
        return ok("Your verification request was sent", obj());
    }

    private Object avatar(Req r) {
        User u = me(r);
        Part image = r.files.get("avatar");
        if (image == null) throw new Refusal(400, "Please choose an image");
        u.avatar = store(image, "photos", ".jpg");
        return ok("Your profile picture was updated", obj("avatar_url", abs(r, u.avatar)));
    }

    /** Polled every second or five; an unknown user_id (ProfileActivity sends "null" on the own profile) gets "". */
    private Object lastActive(Req r) {
        User u = users.get(r.num("user_id", -1));
        if (u == null) return ok("User not found", obj("is_online", ""));
        return ok("Last active", obj("is_online", System.currentTimeMillis() - u.seen < 60_000 ? "Online" : ago(u.seen)));
    }

    private Object professions() {
        List<Object> list = new ArrayList<>();
        for (String[] p : PROFESSIONS) list.add(obj("id", p[0], "name", p[1]));
        Map<String, Object> reply = ok("Professions", list);
        reply.put("professions", list);
        return reply;
    }

    private Object saveToken(Req r) {
        me(r).pushToken = r.get("token");
        return ok("Token saved", obj());
    }

    private Object count(Req r) {
        User u = me(r);
        Map<String, Object> reply = ok("Counts", obj());
        reply.put("notifications", s(notifs.stream().filter(n -> n.to == u.id && !n.seen).count()));
        reply.put("messages", s(messages.stream().filter(m -> m.to == u.id && !m.seen && !m.deletedFor.contains(u.id)).count()));
        return reply;
    }

    // ------------------------------------------------ posts

    /** Own and followed users' posts (entries with userId 0) and their reposts, newest first; offset_id is the entry id. */
    private Object feeds(Req r) {
        User u = me(r);
        Predicate<Integer> shown = id -> id == u.id || u.following.contains(id);
        List<Repost> entries = new ArrayList<>();
        for (Post p : posts.values()) if (p.threadId == 0 && shown.test(p.userId)) entries.add(new Repost(p.id, 0, p.id));
        for (Repost x : reposts) if (shown.test(x.userId()) && posts.containsKey(x.postId())) entries.add(x);
        entries.sort((a, b) -> b.id() - a.id());
        List<Object> feed = new ArrayList<>();
        for (Repost x : after(entries, Repost::id, r)) {
            Map<String, Object> m = post(posts.get(x.postId()), u, r);
            m.put("offset_id", s(x.id()));
            if (x.userId() != 0) {
                m.put("is_repost", "true");
                m.put("reposter", owner(users.get(x.userId()), r));
            }
            feed.add(m);
        }
        if (r.num("offset", 0) == 0)
            for (Ad a : ads)
                if (shown.test(a.userId()))
                    feed.add(0, obj("id", s(a.id()), "user_id", s(a.userId()), "owner", owner(users.get(a.userId()), r), "type", "text",
                            "text", "", "og_data", "", "og_text", "", "url", a.targetUrl(), "advertising", "true", "company", a.company(),
                            "description", a.description(), "cover", a.cover(), "target_url", a.targetUrl(), "cta", a.cta()));
        return ok("Feeds", obj("feeds", feed));
    }

    private Object createAd(Req r) {
        Ad a = new Ad(++postSeq, me(r).id, r.get("company"), r.get("description"), r.get("cover"), r.get("target_url"), r.get("cta"));
        ads.add(a);
        return ok("Advert created", obj("id", s(a.id())));
    }

    private Object profilePosts(Req r) {
        User v = viewer(r), u = user(r.get("user_id"));
        List<Post> list = switch (r.get("type")) {
            case "liked" -> postsWhere(p -> p.likes.contains(u.id));
            case "media" -> postsWhere(p -> p.userId == u.id && !p.media.isEmpty());
            default -> postsWhere(p -> p.userId == u.id && p.threadId == 0);
        };
        return ok("Posts", obj("posts", postList(skip(list, r), v, r)));
    }

    private Object publish(Req r) {
        User u = me(r);
        String thread = r.get("thread_id").trim(), text = r.get("post_text").trim(), og = r.get("og_data").trim();
        Post parent = thread.isEmpty() || thread.equals("null") || thread.equals("0") ? null : post(thread);
        List<String> media = new ArrayList<>();
        String type = "text";
        if (!r.get("gif_src").isEmpty()) {
            type = "gif";
            media.add(r.get("gif_src"));
        } else if (!r.get("poll_data").isEmpty()) {
            type = "image";
            Matcher m = Pattern.compile("\"value\"\\s*:\\s*\"([^\"]*)\"").matcher(r.get("poll_data"));
            while (m.find()) media.add(m.group(1).replace("\\/", "/"));
        } else if (files.containsKey(og)) {
            type = og.startsWith("upload/videos/") ? "video" : "image";
            media.add(og);
        }
        if (text.isEmpty() && media.isEmpty()) throw new Refusal(400, "Please write something");
        Post p = new Post();
        p.id = ++postSeq;
        p.userId = u.id;
        p.threadId = parent == null ? 0 : parent.id;
        p.text = text;
        p.type = type;
        p.media = media;
        posts.put(p.id, p);
        for (String tag : hashtags(text)) tags.putIfAbsent(tag, new Tag(++tagSeq, tag, p.created));
        // a reply's notice is about the thread it answers, which a tap on it opens
        if (parent != null) notice(users.get(parent.userId), u, "reply", parent.id);
        Matcher mention = Pattern.compile("@([A-Za-z0-9_.]+)").matcher(text);
        while (mention.find()) {
            User named = byName(mention.group(1));
            if (named != null) notice(named, u, "mention", p.id);
        }
        return ok(parent == null ? "Your post was published" : "Your reply was published", post(p, u, r));
    }

    private Object uploadPostMedia(Req r) {
        me(r);
        Part file = r.files.get("file");
        if (file == null) throw new Refusal(400, "Please choose a file");
        boolean video = r.get("type").equals("video");
        String path = store(file, video ? "videos" : "photos", video ? ".mp4" : ".jpg");
        return ok("File uploaded", obj("url", path, "source", path));
    }

    private Object thread(Req r) {
        User v = viewer(r);
        Post root = post(r.get("thread_id"));
        List<Object> next = new ArrayList<>();
        for (Post reply : replies(root)) {
            Map<String, Object> m = post(reply, v, r);
            m.put("replys", replies(reply).stream().map(x -> post(x, v, r)).collect(Collectors.toList()));
            next.add(m);
        }
        return ok("Thread", obj("post", post(root, v, r), "next", next));
    }

    private Object like(Req r) {
        User u = me(r);
        Post p = post(r.get("post_id"));
        boolean liked = p.likes.add(u.id);
        if (liked) notice(users.get(p.userId), u, "like", p.id);
        else p.likes.remove(u.id);
        return ok(liked ? "Post liked" : "Like removed", obj("like", liked, "likes_count", s(p.likes.size())));
    }

    private Object repost(Req r) {
        User u = me(r);
        Post p = post(r.get("post_id"));
        boolean reposted = p.reposts.add(u.id);
        if (reposted) reposts.add(new Repost(++postSeq, u.id, p.id));
        else {
            p.reposts.remove(u.id);
            reposts.removeIf(x -> x.userId() == u.id && x.postId() == p.id);
        }
        return ok(reposted ? "Post reposted" : "Repost removed", obj("repost", reposted));
    }

    private Object bookmark(Req r) {
        User u = me(r);
        Post p = post(r.get("post_id"));
        boolean saved = p.saves.add(u.id);
        if (!saved) p.saves.remove(u.id);
        return ok(saved ? "Post bookmarked" : "Bookmark removed", obj("bookmark", saved));
    }

    /** BookmarkActivity reads the post's flags from its owner object, so they are put there too. */
    @SuppressWarnings("unchecked")
    private Object bookmarks(Req r) {
        User u = me(r);
        List<Object> list = new ArrayList<>();
        for (Post p : skip(postsWhere(p -> p.saves.contains(u.id)), r)) {
            Map<String, Object> m = post(p, u, r);
            ((Map<String, Object>) m.get("owner")).putAll(flags(p, u));
            list.add(m);
        }
        return ok("Bookmarks", list);
    }

    private Object likes(Req r) {
        User v = me(r);
        Post p = post(r.get("post_id"));
        List<User> likers = p.likes.stream().map(users::get).collect(Collectors.toList());
        return ok(likers.size() == 1 ? "1 like" : likers.size() + " likes", people(likers, v, r));
    }

    private Object reportPost(Req r) {
        User u = me(r);
        Post p = post(r.get("post_id"));
        p.reports.add(u.id);
        reports.add(obj("post_id", p.id, "by", u.id, "reason", r.get("reason"), "comment", r.get("comment")));
        return ok("The post was reported", obj("report", true));
    }

    private Object deletePost(Req r) {
        User u = me(r);
        Post p = post(r.get("post_id"));
        if (p.userId != u.id) throw new Refusal(400, "You can only delete your own posts");
        removePost(p);
        return ok("The post was deleted", obj());
    }

    private void removePost(Post p) {
        for (Post reply : replies(p)) removePost(reply);
        posts.remove(p.id);
        reposts.removeIf(x -> x.postId() == p.id);
        notifs.removeIf(n -> n.postId == p.id);
    }

    private Object searchPosts(Req r) {
        User v = me(r);
        String q = r.get("query").trim().replaceFirst("^#", "").toLowerCase();
        return ok("Posts", postList(after(postsWhere(p -> p.text.toLowerCase().contains(q)), p -> p.id, r), v, r));
    }

    private Object searchHashtags(Req r) {
        String q = r.get("query").trim().replaceFirst("^#", "").toLowerCase();
        Map<String, Long> counts = new HashMap<>();
        for (Post p : posts.values()) for (String tag : hashtags(p.text)) counts.merge(tag, 1L, Long::sum);
        List<Tag> list = tags.values().stream().filter(t -> counts.containsKey(t.tag()) && t.tag().contains(q))
                .sorted(Comparator.comparing((Tag t) -> -counts.get(t.tag())).thenComparing(Tag::id)).collect(Collectors.toList());
        List<Object> data = new ArrayList<>();
        // "hashtag" has no '#': a tapped Trending row puts it unencoded into the search_posts URL.
        for (Tag t : after(list, Tag::id, r))
            data.add(obj("id", s(t.id()), "tag", t.tag(), "hashtag", t.tag(), "posts", s(counts.get(t.tag())),
                    "total", s(counts.get(t.tag())), "time", s(t.created() / 1000), "url", r.base + "hashtag/" + t.tag()));
        return ok("Hashtags", data);
    }

    // ------------------------------------------------ stories

    private Object getStories(Req r) {
        User u = me(r);
        stories.removeIf(s -> System.currentTimeMillis() - s.created > DAY);
        List<User> owners = new ArrayList<>(List.of(u));
        for (int id : u.following) owners.add(users.get(id));
        List<Object> data = new ArrayList<>();
        for (User o : owners) {
            List<Object> swift = new ArrayList<>();
            for (Story s : stories)
                if (s.userId == o.id)
                    swift.add(obj("swid", s(s.id), "time", ago(s.created), "type", s.type, "status", "1", "exp_time", (int) ((s.created + DAY) / 1000),
                            "text", s.text, "seen", 0, "media", obj("source", abs(r, s.src), "src", abs(r, s.src))));
            if (!swift.isEmpty())
                data.add(obj("id", o.id, "username", o.username, "fname", o.fname, "lname", o.lname, "avatar", abs(r, o.avatar),
                        "name", o.name(), "url", r.base + o.username, "is_user", o == u, "swift", swift));
        }
        return ok("Stories", data);
    }

    private Object uploadStory(Req r) {
        User u = me(r);
        Part file = r.files.get("file");
        if (file == null) throw new Refusal(400, "Please choose a video");
        boolean video = !r.get("type").equals("image");
        pendingStory.put(u.id, store(file, video ? "videos" : "photos", video ? ".mp4" : ".jpg"));
        return ok("Story uploaded", obj("source", abs(r, pendingStory.get(u.id))));
    }

    private Object publishStory(Req r) {
        User u = me(r);
        String src = pendingStory.remove(u.id);
        if (src == null) throw new Refusal(400, "Please upload a story first");
        Story s = new Story();
        s.id = ++storySeq;
        s.userId = u.id;
        s.src = src;
        s.type = src.endsWith(".mp4") ? "video" : "image";
        s.text = r.get("swift_text");
        stories.add(s);
        return ok("Story published", obj("swid", s(s.id)));
    }

    private Object deleteStory(Req r) {
        User u = me(r);
        if (!stories.removeIf(s -> s(s.id).equals(r.get("swid")) && s.userId == u.id)) throw new Refusal(400, "Story not found");
        return ok("Story deleted", obj());
    }

    // ------------------------------------------------ people

    private Object follow(Req r) {
        User u = me(r), other = user(r.get("user_id"));
        if (other == u) throw new Refusal(400, "You can not follow yourself");
        if (blockedEitherWay(u, other)) throw new Refusal(400, "You can not follow this user");
        String message;
        if (u.following.remove(other.id)) message = "You unfollowed " + other.username;
        else if (u.requested.remove(other.id)) message = "Follow request cancelled";
        else if (!other.followPrivacy.equals("everyone")) {
            u.requested.add(other.id);
            notice(other, u, "follow_request", 0);
            message = "Subscription request sent successfully";
        } else {
            u.following.add(other.id);
            notice(other, u, "subscribe", 0);
            message = "You are now following " + other.username;
        }
        return ok(message, obj("follow", u.following.contains(other.id)));
    }

    private Object reportProfile(Req r) {
        User u = me(r), other = user(r.get("user_id"));
        if (other == u) throw new Refusal(400, "You can not report yourself");
        switch (r.get("reason")) {
            case "7" -> {
                u.blocked.add(other.id);
                u.following.remove(other.id);
                other.following.remove(u.id);
                return ok(other.username + " is blocked", obj("block", true));
            }
            case "8" -> {
                u.blocked.remove(other.id);
                return ok(other.username + " is unblocked", obj("block", false));
            }
            default -> {
                reports.add(obj("user_id", other.id, "by", u.id, "reason", r.get("reason"), "comment", r.get("comment")));
                return ok("The profile was reported", obj("report", true));
            }
        }
    }

    /** search_people suggests people to follow; search_all_people finds anyone by name. */
    private Object searchPeople(Req r, boolean suggestions) {
        User v = me(r);
        String q = r.get("query").trim().replaceFirst("^@", "").toLowerCase();
        List<User> list = users.values().stream().filter(u -> u != v && u.searchVisible && !u.blocked.contains(v.id)
                && !(suggestions && v.following.contains(u.id))
                && (u.username.toLowerCase().contains(q) || u.name().toLowerCase().contains(q))).collect(Collectors.toList());
        return ok(list.isEmpty() ? "No people found" : "People", people(after(list, u -> u.id, r), v, r));
    }

    /** online_followers and followers: who follows user_id; following: whom user_id follows. */
    private Object followList(Req r, boolean followers) {
        User v = me(r), u = r.get("user_id").isEmpty() ? v : user(r.get("user_id"));
        List<User> list = followers ? followers(u) : u.following.stream().map(users::get).collect(Collectors.toList());
        return ok(followers ? "Followers" : "Following", people(after(list, x -> x.id, r), v, r));
    }

    // ------------------------------------------------ notifications

    private Object notifications(Req r) {
        User u = me(r);
        boolean mentions = r.get("type").equals("mentions");
        List<Notif> list = notifs.stream().filter(n -> n.to == u.id && n.subject.equals("mention") == mentions).collect(Collectors.toList());
        Collections.reverse(list);
        List<Object> data = new ArrayList<>();
        for (Notif n : after(list, n -> n.id, r)) {
            User from = users.get(n.from);
            Map<String, Object> m = obj("id", s(n.id), "notifier_id", s(n.from), "recipient_id", s(n.to), "status", n.seen ? "1" : "0",
                    "subject", n.subject, "entry_id", s(n.postId), "json", "{}", "time", ago(n.created), "username", from.username,
                    "avatar", abs(r, from.avatar), "verified", from.verified ? "1" : "0", "name", from.name(),
                    "url", n.postId == 0 ? r.base + from.username : r.base + "post/" + n.postId);
            if (n.postId == 0) m.put("user_id", s(n.from));
            else m.put("post_id", s(n.postId));
            data.add(m);
            n.seen = true;
        }
        return ok(data.isEmpty() ? "No data found" : "Notifications", data);
    }

    /** Deletes the notification "id", or all of the user's notifications when no id is given. */
    private Object deleteNotifications(Req r) {
        User u = me(r);
        notifs.removeIf(n -> n.to == u.id && (r.get("id").isEmpty() || s(n.id).equals(r.get("id"))));
        return ok("Notifications deleted", List.of());
    }

    // ------------------------------------------------ chat

    private List<Msg> conversation(User a, int b) {
        return messages.stream().filter(m -> !m.deletedFor.contains(a.id)
                && (m.from == a.id && m.to == b || m.from == b && m.to == a.id)).collect(Collectors.toList());
    }

    private Object chats(Req r) {
        User u = me(r);
        Map<Integer, Msg> last = new LinkedHashMap<>();
        for (Msg m : messages)
            if (!m.deletedFor.contains(u.id) && (m.from == u.id || m.to == u.id)) {
                int other = m.from == u.id ? m.to : m.from;
                last.remove(other);
                last.put(other, m);
            }
        List<Object> data = new ArrayList<>();
        for (Map.Entry<Integer, Msg> e : last.entrySet()) {
            User o = users.get(e.getKey());
            Msg m = e.getValue();
            long unread = conversation(u, o.id).stream().filter(x -> x.to == u.id && !x.seen).count();
            data.add(0, obj("chat_id", o.id, "user_id", o.id, "name", o.name(), "username", o.username, "avatar", abs(r, o.avatar),
                    "verified", o.verified ? "1" : "0", "last_message", m.text.isEmpty() ? "Image" : html(m.text), "time", ago(m.created),
                    "new_messages", s(unread), "chat_url", r.base + "messages/" + o.username));
        }
        return ok("Chats", data);
    }

    /** The last page_size messages with user_id after offset_up, oldest first; the other's messages become seen. */
    private Object getMessages(Req r) {
        User u = me(r), other = user(r.get("user_id"));
        int after = r.num("offset_up", 0);
        List<Msg> list = conversation(u, other.id).stream().filter(m -> m.id > after).collect(Collectors.toList());
        list = list.subList(Math.max(0, list.size() - size(r)), list.size());
        List<Object> data = new ArrayList<>();
        for (Msg m : list) {
            data.add(message(m, u, r));
            if (m.to == u.id) m.seen = true;
        }
        return ok("Messages", data);
    }

    private Object sendMessage(Req r) {
        User u = me(r), other = user(r.get("user_id"));
        if (blockedEitherWay(u, other) || !other.allowChat || other.contactPrivacy.equals("followed") && !other.following.contains(u.id))
            throw new Refusal(400, other.username + " does not accept your messages");
        Msg m = new Msg();
        m.text = r.get("message").trim();
        m.media = r.files.containsKey("image") ? store(r.files.get("image"), "photos", ".jpg") : r.get("gif_src").trim();
        if (m.text.isEmpty() && m.media.isEmpty()) throw new Refusal(400, "Please write a message");
        m.id = ++msgSeq;
        m.from = u.id;
        m.to = other.id;
        messages.add(m);
        return ok("Message sent", message(m, u, r));
    }

    private Object clearChat(Req r) {
        User u = me(r);
        for (Msg m : conversation(u, user(r.get("user_id")).id)) m.deletedFor.add(u.id);
        return ok("Chat cleared", obj());
    }

    private Object deleteMessage(Req r) {
        User u = me(r);
        Msg m = messages.stream().filter(x -> s(x.id).equals(r.get("message_id")) && (x.from == u.id || x.to == u.id))
                .findFirst().orElseThrow(() -> new Refusal(400, "Message not found"));
        m.deletedFor.add(u.id);
        return ok("Message deleted", obj());
    }
}
