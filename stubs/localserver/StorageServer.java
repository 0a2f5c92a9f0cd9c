/*
 * Stand-in for the storage servers the downloader talks to, as routes of the local server: the
 * file-help server (a private URL for a kept private file), the token server (a key pair for a
 * request signed with the app's keys) and the storage itself, which serves a private file only
 * through its private URL and a token file only to a request signed with an issued key.
 */
package localserver;

import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class StorageServer {

    public static final String FILE_HELP_PATH = "/fileHelp/getUrl";
    public static final String TOKEN_PATH = "/api/token/create";
    private static final String PRIVATE_PATH = "/storage/private/";
    private static final String SIGNED_PATH = "/storage/spectre/";

    private final LocalServer server;
    /** Private files by name, and the key their private URL carries. */
    private final Map<String, byte[]> privateFiles = new ConcurrentHashMap<>();
    private final Map<String, String> privateKeys = new ConcurrentHashMap<>();
    private final Map<String, byte[]> signedFiles = new ConcurrentHashMap<>();
    /** Secret keys by access key: the app's own pair and every pair issued as a token. */
    private final Map<String, String> keys = new ConcurrentHashMap<>();

    private StorageServer(LocalServer server) {
        this.server = server;
    }

    /** Adds the routes; token requests must be signed with the app's key pair. */
    public static StorageServer install(LocalServer server, String appAccessKey, String appSecretKey) {
        StorageServer ss = new StorageServer(server);
        ss.keys.put(appAccessKey, appSecretKey);
        server.route(FILE_HELP_PATH, req -> {
            String origin = req.form().get("originUrl");
            String name = origin == null ? null : origin.substring(origin.lastIndexOf('/') + 1);
            JSONObject body = new JSONObject();
            if (name == null || !ss.privateFiles.containsKey(name)) {
                body.put("code", 404);
                body.put("message", "no such file");
            } else {
                JSONObject data = new JSONObject();
                data.put("url", server.baseUrl() + PRIVATE_PATH + name + "?key=" + ss.privateKeys.get(name));
                body.put("code", 200);
                body.put("data", data);
            }
            return LocalServer.Response.json(200, body.toJSONString());
        });
        server.route(PRIVATE_PATH, req -> {
            String name = req.path.substring(PRIVATE_PATH.length());
            byte[] file = ss.privateFiles.get(name);
            if (file == null || !ss.privateKeys.get(name).equals(req.query.get("key"))) {
                return LocalServer.Response.json(403, "{\"code\":403}");
            }
            return LocalServer.Response.bytes(200, "application/octet-stream", file);
        });
        server.route(TOKEN_PATH, req -> {
            Map<String, String> params = new TreeMap<>(req.query);
            params.putAll(req.form());
            if (!ss.signedBy(req, req.headers.get("content-type"), params)) {
                return LocalServer.Response.json(403, "{\"code\":403}");
            }
            JSONObject token = new JSONObject();
            String accessKey = UUID.randomUUID().toString();
            token.put("accessKey", accessKey);
            token.put("secretKey", UUID.randomUUID().toString());
            token.put("tokenExpireTime", Long.parseLong(params.get("expired_at")));
            ss.keys.put(accessKey, token.getString("secretKey"));
            return LocalServer.Response.json(200, token.toJSONString());
        });
        server.route(SIGNED_PATH, req -> {
            byte[] file = ss.signedFiles.get(req.path.substring(SIGNED_PATH.length()));
            if (file == null || !ss.signedBy(req, "", new TreeMap<>(req.query))) {
                return LocalServer.Response.json(403, "{\"code\":403}");
            }
            return LocalServer.Response.bytes(200, "application/octet-stream", file);
        });
        return ss;
    }

    /** Keeps a private file; returns its origin URL, which serves nothing by itself. */
    public String putPrivateFile(String name, byte[] data) {
        privateFiles.put(name, data);
        privateKeys.put(name, UUID.randomUUID().toString());
        return server.baseUrl() + PRIVATE_PATH + name;
    }

    /** Keeps a file served only to requests signed with an issued token; returns its URL. */
    public String putSignedFile(String name, byte[] data) {
        signedFiles.put(name, data);
        return server.baseUrl() + SIGNED_PATH + name;
    }

    /**
     * Checks "Authorization: accessKey:signature", the signature being HMAC-SHA1 (URL-safe Base64)
     * with the key's secret over "METHOD\n\nCONTENT-TYPE\nPATH[?k=v&...]" (parameters sorted).
     */
    private boolean signedBy(LocalServer.Request req, String contentType, Map<String, String> params) throws Exception {
        String auth = req.headers.get("authorization");
        int colon = auth == null ? -1 : auth.indexOf(':');
        String secret = colon < 0 ? null : keys.get(auth.substring(0, colon));
        if (secret == null) {
            return false;
        }
        StringBuilder toSign = new StringBuilder(req.method).append("\n\n")
                .append(contentType == null ? "" : contentType).append("\n").append(req.path);
        String sep = "?";
        for (Map.Entry<String, String> e : params.entrySet()) {
            toSign.append(sep).append(e.getKey()).append('=').append(e.getValue());
            sep = "&";
        }
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        String expected = Base64.getUrlEncoder().encodeToString(mac.doFinal(toSign.toString().getBytes(StandardCharsets.UTF_8)));
        return expected.equals(auth.substring(colon + 1));
    }
}
