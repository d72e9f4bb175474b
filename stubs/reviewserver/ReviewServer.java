/*
 * Replacement, on 127.0.0.1, for the review service and the push arrival-stats endpoint that the
 * app talks to (neither can be had here). It answers every act that BeldelinReviewHttp sends, under
 * /review/, keeping reviews, replies, likes, pins, hidden flags, reports and read messages in
 * memory; it keeps each arrival record POSTed to /stats; and it serves the image files of
 * images/ under /images/. seed.json may add pinned or hidden reviews at start ({base} in it
 * stands for this server's address). A reply is
 * {"retcode":0,"retmsg":"ok","data":...}; an unknown token, an unknown act or a missing field gets
 * a non-zero retcode.
 */
package reviewserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class ReviewServer {

    static class User {
        String uid, uname, iconUrl, ext, ext1, ext2, appId;
    }

    static class Review {
        int id, parentId;
        String itemId, userId, userName, iconUrl, text, date, ext = "", ext1 = "", ext2 = "", appId = "";
        final Set<String> likes = new HashSet<>();
        boolean top, hide, deleted;
    }

    static class Failure extends Exception {
        final int code;

        Failure(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private final HttpServer server;
    private final Map<String, User> users = new HashMap<>();
    private final Map<Integer, Review> reviews = new LinkedHashMap<>();
    private final List<Map<String, String>> reports = new ArrayList<>();
    private final List<String> arrivals = new ArrayList<>();
    /**
     * The replies each user id has read.
     */
    private final Map<String, Set<Integer>> read = new HashMap<>();
    private int nextId = 1;

    private ReviewServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/review/", this::handleReview);
        server.createContext("/stats", this::handleStats);
        server.createContext("/images/", this::handleImage);
    }

    /**
     * Starts a server on the port (0 for any free one), with the reviews of seed.json.
     */
    public static ReviewServer start(int port) throws IOException {
        ReviewServer reviewServer = new ReviewServer(port);
        reviewServer.seed(read(ReviewServer.class.getResourceAsStream("seed.json")).replace("{base}", reviewServer.baseUrl()));
        reviewServer.server.start();
        return reviewServer;
    }

    public void stop() {
        server.stop(0);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public String reviewUrl() {
        return baseUrl() + "review/";
    }

    public String statsUrl() {
        return baseUrl() + "stats";
    }

    public synchronized List<String> arrivals() {
        return new ArrayList<>(arrivals);
    }

    public synchronized List<Map<String, String>> reports() {
        return new ArrayList<>(reports);
    }

    private void seed(String json) {
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                Review review = newReview(o.getString("item_id"), o.optInt("parent_id"), o.getString("user_id"),
                        o.getString("user_name"), o.optString("icon_url"), o.getString("reply_text"));
                review.ext = o.optString("ext");
                review.top = o.optBoolean("top");
                review.hide = o.optBoolean("hide");
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException("bad seed.json: " + e);
        }
    }

    private synchronized void handleStats(HttpExchange exchange) throws IOException {
        arrivals.add(read(exchange.getRequestBody()));
        send(exchange, 200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
    }

    private void handleImage(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/images/".length());
        InputStream in = name.matches("[A-Za-z0-9_]+\\.png") ? ReviewServer.class.getResourceAsStream("images/" + name) : null;
        if (in == null) {
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        send(exchange, 200, "image/png", out.toByteArray());
    }

    private synchronized void handleReview(HttpExchange exchange) throws IOException {
        Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
        Map<String, String> form = parse(read(exchange.getRequestBody()));
        JSONObject reply = new JSONObject();
        try {
            try {
                Object data = answer(query.get("act"), form);
                reply.put("retcode", 0).put("retmsg", "ok").put("data", data);
            } catch (Failure f) {
                reply.put("retcode", f.code).put("retmsg", f.getMessage());
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        send(exchange, 200, "application/json", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    private Object answer(String act, Map<String, String> p) throws Failure, JSONException {
        if (act == null) {
            throw new Failure(1, "missing act");
        }
        switch (act) {
            case "review.init": {
                User user = new User();
                user.uid = need(p, "uid");
                user.uname = need(p, "uname");
                user.appId = need(p, "app_id");
                need(p, "app_key");
                user.iconUrl = p.getOrDefault("icon_url", "");
                user.ext = p.getOrDefault("ext", "");
                user.ext1 = p.getOrDefault("ext1", "");
                user.ext2 = p.getOrDefault("ext2", "");
                String token = UUID.randomUUID().toString();
                users.put(token, user);
                return token;
            }
            case "review.add": {
                User user = user(p);
                int parent = Integer.parseInt(p.getOrDefault("reply_id", "0").isEmpty() ? "0" : p.get("reply_id"));
                if (parent != 0) {
                    review(String.valueOf(parent));
                }
                Review review = newReview(need(p, "item_id"), parent, user.uid, user.uname, user.iconUrl, need(p, "reply_text"));
                review.ext = user.ext;
                review.ext1 = user.ext1;
                review.ext2 = user.ext2;
                review.appId = user.appId;
                return new JSONObject().put("insert_id", String.valueOf(review.id));
            }
            case "review.getlistcount":
                return new JSONObject().put("total", list(need(p, "item_id"), 0, "new").size());
            case "review.getlist": {
                String uid = p.containsKey("token") && users.containsKey(p.get("token")) ? users.get(p.get("token")).uid : "";
                String sort = need(p, "sorttype");
                if (!sort.equals("new") && !sort.equals("hot")) {
                    throw new Failure(2, "unknown sorttype");
                }
                String itemId = need(p, "item_id");
                int parent = Integer.parseInt(need(p, "parent_id"));
                int childSize = Integer.parseInt(p.getOrDefault("child_pagesize", "2"));
                List<Review> all = list(itemId, parent, sort);
                JSONArray page = new JSONArray();
                for (Review r : page(all, p)) {
                    page.put(entry(r, uid, childSize, false));
                }
                JSONObject data = new JSONObject().put("list", page).put("total", all.size());
                if (parent == 0) {
                    JSONArray top = new JSONArray();
                    for (Review r : all) {
                        if (r.top) {
                            top.put(entry(r, uid, childSize, false));
                        }
                    }
                    data.put("toplist", top);
                }
                return data;
            }
            case "review.setlike": {
                User user = user(p);
                Review review = review(need(p, "reply_id"));
                if ("1".equals(need(p, "islike"))) {
                    review.likes.add(user.uid);
                } else {
                    review.likes.remove(user.uid);
                }
                return new JSONObject().put("like", review.likes.size());
            }
            case "review.delete": {
                User user = user(p);
                Review review = review(need(p, "reply_id"));
                if (!review.userId.equals(user.uid)) {
                    throw new Failure(3, "not your review");
                }
                review.deleted = true;
                return "";
            }
            case "review.sendreport": {
                user(p);
                review(need(p, "reply_id"));
                need(p, "report_type");
                need(p, "info");
                reports.add(new HashMap<>(p));
                return "";
            }
            case "review.newmessagecount": {
                User user = user(p);
                String itemId = need(p, "item_id");
                int unread = 0;
                for (Review r : received(user, itemId)) {
                    if (!read.computeIfAbsent(user.uid, k -> new HashSet<>()).contains(r.id)) {
                        unread++;
                    }
                }
                return new JSONObject().put("total", unread).put("item_id", itemId);
            }
            case "review.readmessage": {
                User user = user(p);
                for (Review r : received(user, need(p, "item_id"))) {
                    read.computeIfAbsent(user.uid, k -> new HashSet<>()).add(r.id);
                }
                return "";
            }
            case "review.message": {
                User user = user(p);
                String itemId = need(p, "item_id");
                int childSize = Integer.parseInt(p.getOrDefault("child_pagesize", "2"));
                List<Review> all = new ArrayList<>();
                if ("0".equals(need(p, "isreply"))) {
                    for (Review r : reviews.values()) {
                        if (!r.deleted && r.itemId.equals(itemId) && r.userId.equals(user.uid)) {
                            all.add(r);
                        }
                    }
                    Collections.reverse(all);
                } else {
                    all = received(user, itemId);
                }
                JSONArray list = new JSONArray();
                for (Review r : page(all, p)) {
                    list.put(entry(r, user.uid, childSize, true));
                }
                int size = Math.max(1, Integer.parseInt(need(p, "pagesize")));
                return new JSONObject().put("list", list).put("curpage", Integer.parseInt(need(p, "page")))
                        .put("pagenum", (all.size() + size - 1) / size);
            }
            default:
                throw new Failure(1, "unknown act " + act);
        }
    }

    private Review newReview(String itemId, int parentId, String userId, String userName, String iconUrl, String text) {
        Review review = new Review();
        review.id = nextId++;
        review.itemId = itemId;
        review.parentId = parentId;
        review.userId = userId;
        review.userName = userName;
        review.iconUrl = iconUrl;
        review.text = text;
        review.date = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date());
        reviews.put(review.id, review);
        return review;
    }

    /**
     * The live reviews of an item under a parent (0: top level), newest first, or most liked
     * first for "hot".
     */
    private List<Review> list(String itemId, int parentId, String sort) {
        List<Review> all = new ArrayList<>();
        for (Review r : reviews.values()) {
            if (!r.deleted && r.itemId.equals(itemId) && r.parentId == parentId) {
                all.add(r);
            }
        }
        Comparator<Review> newest = (a, b) -> b.id - a.id;
        all.sort("hot".equals(sort) ? Comparator.<Review>comparingInt(r -> -r.likes.size()).thenComparing(newest) : newest);
        return all;
    }

    /**
     * Replies by others to the user's reviews in the item, newest first.
     */
    private List<Review> received(User user, String itemId) {
        List<Review> all = new ArrayList<>();
        for (Review r : reviews.values()) {
            Review parent = reviews.get(r.parentId);
            if (!r.deleted && r.itemId.equals(itemId) && parent != null && parent.userId.equals(user.uid)
                    && !r.userId.equals(user.uid)) {
                all.add(r);
            }
        }
        Collections.reverse(all);
        return all;
    }

    private List<Review> page(List<Review> all, Map<String, String> p) throws Failure {
        int page = Math.max(1, Integer.parseInt(need(p, "page")));
        int size = Math.max(1, Integer.parseInt(need(p, "pagesize")));
        int from = Math.min(all.size(), (page - 1) * size);
        return all.subList(from, Math.min(all.size(), from + size));
    }

    private JSONObject entry(Review r, String uid, int childSize, boolean message) throws JSONException {
        List<Review> children = list(r.itemId, r.id, "new");
        JSONArray childList = new JSONArray();
        // The preview leaves hidden replies out; the thread's own list flags them.
        for (Review child : children) {
            if (!child.hide && childList.length() < childSize) {
                childList.put(entry(child, uid, 0, message));
            }
        }
        JSONObject o = new JSONObject()
                .put("reply_id", String.valueOf(r.id)).put("parent_id", String.valueOf(r.parentId))
                .put("item_id", r.itemId).put("user_id", r.userId).put("user_name", r.userName)
                .put("icon_url", r.iconUrl).put("reply_text", r.text).put("date_add", r.date)
                .put("like", r.likes.size()).put("user_like", r.likes.contains(uid) ? 1 : 0)
                .put("hide", r.hide ? 1 : 0).put("ext", r.ext).put("ext1", r.ext1).put("ext2", r.ext2)
                .put("have_child", children.isEmpty() ? 0 : 1)
                .put("childs", new JSONObject().put("total", children.size()).put("list", childList));
        if (message) {
            Review parent = reviews.get(r.parentId);
            o.put("level", 0).put("is_show", r.hide ? 0 : 1).put("app_id", r.appId)
                    .put("to_user_id", parent == null ? "" : parent.userId);
            if (parent != null && !parent.deleted) {
                o.put("parent_info", entry(parent, uid, 0, true).put("have_child", 0));
            }
        }
        return o;
    }

    private User user(Map<String, String> p) throws Failure {
        User user = users.get(p.get("token"));
        if (user == null) {
            throw new Failure(401, "unknown token");
        }
        return user;
    }

    private Review review(String id) throws Failure {
        Review review;
        try {
            review = reviews.get(Integer.parseInt(id));
        } catch (NumberFormatException e) {
            review = null;
        }
        if (review == null || review.deleted) {
            throw new Failure(404, "no review " + id);
        }
        return review;
    }

    private static String need(Map<String, String> p, String key) throws Failure {
        String value = p.get(key);
        if (value == null || value.isEmpty()) {
            throw new Failure(400, "missing " + key);
        }
        return value;
    }

    private static Map<String, String> parse(String encoded) {
        Map<String, String> map = new HashMap<>();
        if (encoded == null) {
            return map;
        }
        for (String pair : encoded.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString(StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
