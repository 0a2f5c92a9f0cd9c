/*
 * Stand-in for the app's version server and the APK download host, as routes of the local server:
 * a version check is answered from the latest version it keeps (set by the test or the run), and
 * the APKs it keeps are downloaded from it.
 */
package localserver;

import com.alibaba.fastjson.JSONObject;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class UpgradeServer {

    public static final String CHECK_PATH = "/upgrade/version/check";
    private static final String APK_PATH = "/upgrade/apk/";

    private final LocalServer server;
    private final Map<String, byte[]> apks = new ConcurrentHashMap<>();
    private volatile JSONObject latest;

    private UpgradeServer(LocalServer server) {
        this.server = server;
    }

    /** Adds the routes to the server; a later install replaces them. */
    public static UpgradeServer install(LocalServer server) {
        UpgradeServer us = new UpgradeServer(server);
        server.route(CHECK_PATH, req -> {
            JSONObject latest = us.latest;
            JSONObject data = new JSONObject();
            if (latest != null) {
                data.putAll(latest);
            }
            data.put("needUpgrade", latest != null
                    && compare(req.query.get("build_version"), latest.getString("versionName")) < 0);
            return LocalServer.Response.wrapped(200, "ok", data);
        });
        server.route(APK_PATH, req -> {
            byte[] apk = us.apks.get(req.path.substring(APK_PATH.length()));
            return apk == null ? LocalServer.Response.json(404, "{\"code\":404}")
                    : LocalServer.Response.bytes(200, "application/vnd.android.package-archive", apk);
        });
        return us;
    }

    /**
     * Keeps the APK and makes it the latest version; returns the version the checks answer with
     * (its checksum is the APK's MD5), which the caller may change.
     */
    public JSONObject setLatest(String versionName, int versionCode, boolean forceUpdate, byte[] apk) throws Exception {
        String name = "app-" + versionName + ".apk";
        apks.put(name, apk);
        JSONObject version = new JSONObject();
        version.put("versionName", versionName);
        version.put("versionCode", versionCode);
        version.put("forceUpdate", forceUpdate);
        version.put("description", "版本 " + versionName);
        version.put("downloadUrl", server.baseUrl() + APK_PATH + name);
        version.put("fileSize", apk.length);
        version.put("checksum", String.format("%032x",
                new BigInteger(1, MessageDigest.getInstance("MD5").digest(apk))));
        latest = version;
        return version;
    }

    /** Compares dotted version names part by part as numbers; a missing part counts as 0. */
    static int compare(String a, String b) {
        String[] x = a == null ? new String[0] : a.split("\\.");
        String[] y = b == null ? new String[0] : b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(part(x, i), part(y, i));
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private static int part(String[] parts, int i) {
        try {
            return i < parts.length ? Integer.parseInt(parts[i].trim()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
