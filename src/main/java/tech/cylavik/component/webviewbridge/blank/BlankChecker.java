package tech.cylavik.component.webviewbridge.blank;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.TextUtils;
import android.webkit.WebView;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Blank-page detection for the web views; impl receives each detection result.
 */
public class BlankChecker {
    public static Reporter impl;

    public interface Reporter {
        void report(Map<Object, Object> message);
    }

    /** Longest side of the scaled screenshot that is examined. */
    private static final int SAMPLE_SIZE = 64;

    /**
     * Takes a screenshot of the web view on its UI thread and reports the page as blank when the
     * screenshot holds fewer distinct colours than the config's blankThreshold. Nothing is
     * detected when the page has changed since url was loaded or the host is gone.
     */
    public static void detectBlank(final String url, String curUrl, final WebView webView, final BlankConfig config) {
        if (webView == null || config == null || !TextUtils.equals(url, curUrl)) {
            return;
        }
        webView.post(new Runnable() {
            @Override
            public void run() {
                if (!config.isHostValid() || webView.getWidth() <= 0 || webView.getHeight() <= 0) {
                    return;
                }
                long start = System.currentTimeMillis();
                int colors = countColors(webView);
                if (colors >= config.getBlankThreshold()) {
                    return;
                }
                Map<Object, Object> message = new HashMap<>();
                message.put("url", url);
                message.put("code", 1);
                message.put("message", "blank page, colors:" + colors);
                message.put("detectStartTime", start);
                message.put("detectMethod", "screenshot");
                message.put("detectResult", "blank");
                message.put("detectEndTime", System.currentTimeMillis());
                Reporter reporter = impl;
                if (reporter != null) {
                    reporter.report(message);
                }
            }
        });
    }

    private static int countColors(WebView webView) {
        float scale = Math.min(1f, (float) SAMPLE_SIZE / Math.max(webView.getWidth(), webView.getHeight()));
        int w = Math.max(1, (int) (webView.getWidth() * scale));
        int h = Math.max(1, (int) (webView.getHeight() * scale));
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        canvas.scale(scale, scale);
        webView.draw(canvas);
        Set<Integer> colors = new HashSet<>();
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                colors.add(bitmap.getPixel(x, y));
            }
        }
        bitmap.recycle();
        return colors.size();
    }
}
