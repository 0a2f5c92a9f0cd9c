/*
 * Stand-in for the Logan log SDK, which no registry serves: written from this app's calls only.
 * It keeps one plain log file a day under the configured path and posts a day's file to a URL.
 */
package com.dianping.logan;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class Logan {

    private static LoganConfig config;
    private static boolean debug;
    private static OnLoganProtocolStatus statusListener;

    private Logan() {
    }

    public static void init(LoganConfig loganConfig) {
        config = loganConfig;
        new File(config.path).mkdirs();
        status("logan_init", 0);
    }

    public static void setDebug(boolean value) {
        debug = value;
    }

    public static void setOnLoganProtocolStatus(OnLoganProtocolStatus listener) {
        statusListener = listener;
    }

    /** Appends one line of the given type to today's file. */
    public static synchronized void w(String log, int type) {
        if (config == null) {
            return;
        }
        File file = new File(config.path, today());
        try (OutputStream out = new FileOutputStream(file, true)) {
            out.write((type + "\t" + System.currentTimeMillis() + "\t" + log + "\n").getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            status("logan_write", -1);
        }
    }

    /** Lines are written straight through, so there is nothing buffered to flush. */
    public static void f() {
    }

    /** Day (yyyy-MM-dd) to size in bytes of every day's file, or null before init. */
    public static Map<String, Long> getAllFilesInfo() {
        if (config == null) {
            return null;
        }
        Map<String, Long> info = new HashMap<>();
        File[] files = new File(config.path).listFiles();
        if (files != null) {
            for (File f : files) {
                info.put(f.getName(), f.length());
            }
        }
        return info;
    }

    /** Posts the file of the given day to url on a background thread; the callback gets the HTTP code and body. */
    public static void s(String url, String date, String appId, String unionId, String deviceId,
                         String buildVersion, String appVersion, SendLogCallback callback) {
        new Thread(() -> {
            int code = -1;
            byte[] data = null;
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/octet-stream");
                conn.setRequestProperty("fileDate", date);
                conn.setRequestProperty("appId", appId);
                conn.setRequestProperty("unionId", unionId);
                conn.setRequestProperty("deviceId", deviceId);
                conn.setRequestProperty("buildVersion", buildVersion);
                conn.setRequestProperty("appVersion", appVersion);
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(Files.readAllBytes(new File(config.path, date).toPath()));
                }
                code = conn.getResponseCode();
                try (InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream()) {
                    data = in == null ? null : in.readAllBytes();
                }
            } catch (IOException e) {
                status("logan_send", -1);
            }
            if (callback != null) {
                callback.onLogSendCompleted(code, data);
            }
        }).start();
    }

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    private static void status(String cmd, int code) {
        if (statusListener != null) {
            statusListener.loganProtocolStatus(cmd, code);
        }
    }
}
