/*
 * Stand-in for the remote drama API, which can't be had here: a small HTTP server on this machine
 * that answers the SDK's POST calls from stubs/src/server/resources/drama-data.json. It listens on
 * the ports of both hosts ("P" and "S") in stub-settings.properties, checks the appId and sign of
 * every request, and keeps users, tokens, watch progress and logs in memory. The example and the
 * tests start it inside their own JVM.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class DramaApiServer {
    private static DramaApiServer running;

    /**
     * Every request answered, as "port path", e.g. "18431 SdkVideoCenter/getVideoDramaInfo".
     */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    /**
     * The view and activity logs recorded per user id, e.g. "saveUserVideoLogs 101 2".
     */
    public final Map<String, List<String>> logs = new ConcurrentHashMap<>();
    /** The "report" header of the request answered last, as sent (hex AES text), or null without one. */
    public volatile String lastReport;

    private final Properties settings = new Properties();
    private final JSONObject data;
    private final Map<String, String> userByAppUser = new HashMap<>();
    private final Map<String, String> userByToken = new HashMap<>();
    /** Per user: vid to the episode last reported, the latest report last. */
    private final Map<String, LinkedHashMap<Integer, Integer>> progress = new HashMap<>();

    /**
     * Starts the server once per JVM class loader and returns it; later calls return the same one.
     */
    public static synchronized DramaApiServer start() throws IOException {
        if (running == null) {
            running = new DramaApiServer();
        }
        return running;
    }

    private DramaApiServer() throws IOException {
        try (InputStream in = DramaApiServer.class.getResourceAsStream("/stub-settings.properties")) {
            settings.load(in);
        }
        try (InputStream in = DramaApiServer.class.getResourceAsStream("/drama-data.json")) {
            data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException("drama-data.json is not valid JSON", e);
        }
        for (String host : new String[]{"P", "S"}) {
            int port = new URL(settings.getProperty(host)).getPort();
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            server.createContext("/", this::serve);
            server.start();
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        JSONObject reply;
        try (InputStream in = exchange.getRequestBody()) {
            JSONObject body = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            reply = answer(path, body, exchange.getRequestHeaders().getFirst("token"));
        } catch (Exception e) {
            reply = error(4000, "bad request: " + e.getMessage());
        }
        lastReport = exchange.getRequestHeaders().getFirst("report");
        requests.add(exchange.getLocalAddress().getPort() + " " + path);
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private synchronized JSONObject answer(String path, JSONObject body, String token) throws Exception {
        JSONObject app = find(data.getJSONArray("apps"), "appId", body.optString("appId"));
        if (app == null) {
            return error(4001, "appId is invalid");
        }
        if (!sign(body, app.getString("secret")).equals(body.optString("sign"))) {
            return error(4002, "sign is invalid");
        }
        String language = body.optString("language");
        int page = body.optInt("page", 1);
        int pageSize = body.optInt("pageSize", 0);
        String user = token == null ? null : userByToken.get(token);
        switch (path) {
            case "SdkUser/init":
                return init(app, body);
            case "SdkVideoCenter/getVideoBlock":
                return page(filter("blocks", item -> inLanguage(item, language)), 1, 0);
            case "SdkVideoCenter/getTagsList":
                return page(filter("tags", item -> inLanguage(item, language)), 1, 0);
            case "SdkVideoCenter/getVideoList": {
                JSONObject block = find(data.getJSONArray("blocks"), "blockId", body.optString("blockId"));
                List<Integer> vids = block == null ? new ArrayList<>() : ints(block.getJSONArray("vids").join(","));
                return dramaPage(vids, language, page, pageSize);
            }
            case "SdkVideoCenter/videoIdSearch":
                return dramaPage(ints(body.optString("vid")), language, 1, 0);
            case "SdkVideoCenter/videoTagsSearch": {
                List<Integer> tagIds = ints(body.optString("tagId"));
                return page(dramaList(filter("dramas", drama -> inLanguage(drama, language)
                        && !Collections.disjoint(tagIds, ints(drama.getJSONArray("tags").join(","))))), page, pageSize);
            }
            case "SdkVideoCenter/videoSearch":
                return search(body, language, page, pageSize);
            case "SdkVideoCenter/getVideoDramaInfo":
                return episodes(app, body.optInt("vid"), body.optInt("dramaNum", 1));
            case "SdkVideoCenter/getVideoDramaList": {
                Map<Integer, Integer> watched = user == null ? null : progress.get(user);
                Integer last = watched == null ? null : watched.get(body.optInt("vid"));
                return episodes(app, body.optInt("vid"), last == null ? 1 : last);
            }
            default:
                break;
        }
        if (!path.startsWith("SdkUser")) {
            return error(4040, "no such call: " + path);
        }
        if (user == null) {
            return error(4003, "token is invalid");
        }
        LinkedHashMap<Integer, Integer> watched = progress.computeIfAbsent(user, u -> new LinkedHashMap<>());
        switch (path) {
            case "SdkUser/saveVideoProgress":
                watched.remove(body.optInt("vid"));
                watched.put(body.optInt("vid"), body.optInt("dramaNum"));
                return success(new JSONObject());
            case "SdkUser/getVideoHistory": {
                List<JSONObject> list = new ArrayList<>();
                for (Map.Entry<Integer, Integer> entry : watched.entrySet()) {
                    JSONObject drama = find(data.getJSONArray("dramas"), "vid", entry.getKey() + "");
                    if (drama != null) {
                        list.add(0, dramaJson(drama).put("dramaNum", entry.getValue()));
                    }
                }
                return page(list, page, pageSize);
            }
            case "SdkUser/saveUserVideoLogs":
                return log(user, "saveUserVideoLogs " + body.optInt("vid") + " " + body.optInt("dramaNum"));
            case "SdkUserLogs/saveUserActiveLogs":
                return log(user, "saveUserActiveLogs");
            default:
                return error(4040, "no such call: " + path);
        }
    }

    /** The same user for the same app and appUserId (or uuid when there is none), a new token each time. */
    private JSONObject init(JSONObject app, JSONObject body) throws JSONException {
        String appUser = app.getString("appId") + "/" + body.optString("appUserId", body.optString("uuid"));
        String user = userByAppUser.computeIfAbsent(appUser, key -> String.valueOf(10001 + userByAppUser.size()));
        String token = UUID.randomUUID().toString();
        userByToken.put(token, user);
        return success(new JSONObject().put("token", token).put("userId", user));
    }

    /**
     * Name contains the text (any case); sort 1 gives the highest vid first; tagSearch above 0 keeps
     * dramas with that tag; langSearch 1 keeps dubbed dramas and 2 those in their original voice.
     */
    private JSONObject search(JSONObject body, String language, int page, int pageSize) throws JSONException {
        String name = body.optString("name").toLowerCase();
        int tag = body.optInt("tagSearch");
        int langSearch = body.optInt("langSearch");
        List<JSONObject> dramas = filter("dramas", drama -> inLanguage(drama, language)
                && drama.getString("name").toLowerCase().contains(name)
                && (tag <= 0 || ints(drama.getJSONArray("tags").join(",")).contains(tag))
                && (langSearch != 1 || drama.getInt("isDubbing") == 1)
                && (langSearch != 2 || drama.getInt("isDubbing") == 0));
        if (body.optInt("sort") == 1) {
            dramas.sort((a, b) -> b.optInt("vid") - a.optInt("vid"));
        }
        return page(dramaList(dramas), page, pageSize);
    }

    private JSONObject dramaPage(List<Integer> vids, String language, int page, int pageSize) throws JSONException {
        List<JSONObject> dramas = new ArrayList<>();
        for (int vid : vids) {
            JSONObject drama = find(data.getJSONArray("dramas"), "vid", vid + "");
            if (drama != null && inLanguage(drama, language)) {
                dramas.add(drama);
            }
        }
        return page(dramaList(dramas), page, pageSize);
    }

    /**
     * All episodes of one drama and the drama itself, each as hex AES-CBC text of its JSON, with
     * dramaNum the given episode and the app's package and testPackage.
     */
    private JSONObject episodes(JSONObject app, int vid, int dramaNum) throws Exception {
        JSONObject drama = find(data.getJSONArray("dramas"), "vid", vid + "");
        if (drama == null) {
            return error(4004, "video not found: " + vid);
        }
        JSONArray list = new JSONArray();
        // The end of the next UTC day (in seconds), so that replies within one day carry the same signs.
        long expireTime = (System.currentTimeMillis() / 1000 / 86400 + 2) * 86400;
        JSONArray episodes = drama.getJSONArray("episodes");
        for (int i = 0; i < episodes.length(); i++) {
            JSONObject episode = episodes.getJSONObject(i);
            String fileId = episode.getString("fileId");
            list.put(new JSONObject().put("vid", vid).put("dramaNum", episode.getInt("dramaNum"))
                    .put("fileId", fileId).put("language", drama.getString("language"))
                    .put("expireTime", expireTime)
                    .put("playerSign", md5(fileId + "&" + expireTime + "&" + app.getString("secret"))));
        }
        JSONObject videoInfo = dramaJson(drama).put("dramaNum", dramaNum)
                .put("package", app.getString("package")).put("testPackage", app.getString("testPackage"));
        return success(new JSONObject().put("list", encrypt(list.toString())).put("videoInfo", encrypt(videoInfo.toString())));
    }

    private JSONObject log(String user, String entry) {
        logs.computeIfAbsent(user, u -> Collections.synchronizedList(new ArrayList<>())).add(entry);
        return success(new JSONObject());
    }

    private List<JSONObject> dramaList(List<JSONObject> dramas) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject drama : dramas) {
            list.add(dramaJson(drama));
        }
        return list;
    }

    /** A drama as the list calls give it, with its tags under the names the SDK reads; one with no tags has no tagInfos. */
    private JSONObject dramaJson(JSONObject drama) throws JSONException {
        JSONArray tagInfos = new JSONArray();
        for (int tagId : ints(drama.getJSONArray("tags").join(","))) {
            JSONObject tag = find(data.getJSONArray("tags"), "tagId", tagId + "");
            tagInfos.put(new JSONObject().put("tagId", tagId).put("tagName", tag.getString("tagName"))
                    .put("tagLanguage", tag.getString("language")).put("typeId", tag.getInt("tagTypeId")));
        }
        JSONObject json = new JSONObject();
        for (String key : new String[]{"vid", "name", "description", "language", "cover", "coverHor", "isDubbing"}) {
            json.put(key, drama.get(key));
        }
        return json.put("dramaCount", drama.getJSONArray("episodes").length()).put("tagInfos", tagInfos.length() > 0 ? tagInfos : null);
    }

    private static boolean inLanguage(JSONObject item, String language) {
        return language.isEmpty() || language.equals(item.optString("language"));
    }

    private interface Check {
        boolean check(JSONObject item) throws JSONException;
    }

    private List<JSONObject> filter(String table, Check check) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        JSONArray items = data.getJSONArray(table);
        for (int i = 0; i < items.length(); i++) {
            if (check.check(items.getJSONObject(i))) {
                found.add(items.getJSONObject(i));
            }
        }
        return found;
    }

    private static JSONObject find(JSONArray items, String key, String value) throws JSONException {
        for (int i = 0; i < items.length(); i++) {
            if (items.getJSONObject(i).optString(key).equals(value)) {
                return items.getJSONObject(i);
            }
        }
        return null;
    }

    /** "3,7" gives [3, 7]; parts that are not numbers are left out. */
    private static List<Integer> ints(String joined) {
        List<Integer> ints = new ArrayList<>();
        for (String part : joined.split(",")) {
            try {
                ints.add(Integer.parseInt(part.trim()));
            } catch (NumberFormatException ignored) {
            }
        }
        return ints;
    }

    /** One page (from 1) of the items as data.list, and data.count of all; pageSize 0 or less gives all. */
    private static JSONObject page(List<JSONObject> items, int page, int pageSize) throws JSONException {
        int from = pageSize > 0 ? Math.min(items.size(), Math.max(0, page - 1) * pageSize) : 0;
        int to = pageSize > 0 ? Math.min(items.size(), from + pageSize) : items.size();
        return success(new JSONObject().put("list", new JSONArray(items.subList(from, to))).put("count", items.size()));
    }

    private static JSONObject success(JSONObject payload) {
        try {
            return new JSONObject().put("code", 0).put("message", "success").put("data", payload);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject error(int code, String message) {
        try {
            return new JSONObject().put("code", code).put("message", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** MD5 of the key-sorted key=value pairs but sign, joined by "&", followed by the secret. */
    private static String sign(JSONObject body, String secret) throws Exception {
        TreeMap<String, String> params = new TreeMap<>();
        for (Iterator<String> keys = body.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (!key.equals("sign")) {
                params.put(key, body.getString(key));
            }
        }
        StringBuilder joined = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            joined.append(joined.length() > 0 ? "&" : "").append(entry.getKey()).append("=").append(entry.getValue());
        }
        return md5(joined + secret);
    }

    private static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /** AES-CBC of the UTF-8 text, NUL-padded to whole blocks, as upper-case hex. */
    private String encrypt(String text) throws Exception {
        byte[] plain = text.getBytes(StandardCharsets.UTF_8);
        byte[] padded = new byte[(plain.length + 15) / 16 * 16];
        System.arraycopy(plain, 0, padded, 0, plain.length);
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE,
                new SecretKeySpec(settings.getProperty("B").getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(settings.getProperty("C").getBytes(StandardCharsets.UTF_8)));
        StringBuilder hex = new StringBuilder();
        for (byte b : cipher.doFinal(padded)) {
            hex.append(String.format("%02X", b));
        }
        return hex.toString();
    }
}
