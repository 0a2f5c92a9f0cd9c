/*
 * Stand-in for the app's upload servers, as routes of the local server: the gray config of a
 * business (/upload/gray), signatures for the files about to be sent (/upload/sign), the file host
 * (/upload/file/, which keeps the bytes PUT to a signed key and serves them), the upload callback
 * (/upload/callback) and the file addresses (/upload/show). Keys are made from the business and the
 * file's name, under the prefix of their kind; private files are served only with a token that
 * /upload/show issued.
 */
package localserver;

import com.alibaba.fastjson.JSONObject;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class UploadServer {
    public static final String FILE_PATH = "/upload/file/";

    private final Map<String, JSONObject> grays = new ConcurrentHashMap<>();
    private final Set<String> signed = ConcurrentHashMap.newKeySet();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private final AtomicInteger counter = new AtomicInteger();

    private UploadServer() {
    }

    /** Adds the routes to the server; a later install replaces them. */
    public static UploadServer install(LocalServer server) {
        UploadServer us = new UploadServer();
        server.route("/upload/gray", req -> ok(us.gray(req.query.get("app_id"))));
        server.route("/upload/sign", req -> {
            JSONObject dict = new JSONObject();
            String appId = req.query.get("app_id");
            String prefix = "1".equals(req.query.get("private")) ? "private/"
                    : us.gray(appId).getBooleanValue("migrated") ? "migrated/"
                    : us.gray(appId).getBooleanValue("uploadToBos") ? "bos/" : "local/";
            for (String name : req.query.getOrDefault("file_names", "").split(",")) {
                if (name.isEmpty()) {
                    continue;
                }
                String key = prefix + appId + "/" + us.counter.incrementAndGet() + "-" + name;
                us.signed.add(key);
                JSONObject entry = new JSONObject();
                entry.put("dbKey", key);
                entry.put("headers", new JSONObject());
                dict.put(name, entry);
            }
            JSONObject data = new JSONObject();
            data.put("method", "PUT");
            data.put("host", server.baseUrl() + FILE_PATH);
            data.put("paramsDict", dict);
            return ok(data);
        });
        server.route(FILE_PATH, req -> {
            String key = req.path.substring(FILE_PATH.length());
            if ("PUT".equals(req.method)) {
                if (!us.signed.contains(key)) {
                    return LocalServer.Response.json(403, "{\"code\":403,\"message\":\"not signed\"}");
                }
                us.files.put(key, req.body);
                JSONObject kept = new JSONObject();
                kept.put("key", key);
                kept.put("md5", md5(req.body));
                return LocalServer.Response.json(200, kept.toJSONString());
            }
            byte[] bytes = us.files.get(key);
            if (bytes == null || key.startsWith("private/") && !us.tokens.contains(req.query.get("token"))) {
                return LocalServer.Response.json(404, "{\"code\":404}");
            }
            return LocalServer.Response.bytes(200, "application/octet-stream", bytes);
        });
        server.route("/upload/callback", req -> us.files.containsKey(req.query.get("key"))
                ? ok(null) : LocalServer.Response.json(200, "{\"code\":404,\"message\":\"no such file\"}"));
        server.route("/upload/show", req -> {
            JSONObject data = new JSONObject();
            for (String key : req.query.getOrDefault("files", "").split(",")) {
                String url = "";
                if (us.files.containsKey(key)) {
                    url = server.baseUrl() + FILE_PATH + key;
                    if (key.startsWith("private/")) {
                        String token = UUID.randomUUID().toString();
                        us.tokens.add(token);
                        url += "?token=" + token;
                    }
                }
                data.put(key, url);
            }
            return ok(data);
        });
        return us;
    }

    /** Sets the gray switches the business gets. */
    public void setGray(String appId, boolean migrated, boolean uploadToBos) {
        JSONObject gray = new JSONObject();
        gray.put("migrated", migrated);
        gray.put("uploadToBos", uploadToBos);
        grays.put(appId, gray);
    }

    /** The bytes kept under key, or null. */
    public byte[] file(String key) {
        return files.get(key);
    }

    private JSONObject gray(String appId) {
        JSONObject gray = grays.get(appId == null ? "" : appId);
        if (gray == null) {
            gray = new JSONObject();
            gray.put("migrated", false);
            gray.put("uploadToBos", false);
        }
        return gray;
    }

    private static LocalServer.Response ok(Object data) {
        return LocalServer.Response.wrapped(200, "ok", data);
    }

    private static String md5(byte[] bytes) throws Exception {
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
    }
}
