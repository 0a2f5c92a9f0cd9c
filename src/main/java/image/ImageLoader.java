/*
 * Fetches an image over HTTP on a shared two-thread pool, decodes it with BitmapFactory and posts
 * it to the main thread to set on the view. Each with call gives a fresh builder, and load stores
 * the url that into then reads.
 */
package image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads a network image into an ImageView: with(context).load(url).into(view). The image is
 * fetched off the main thread and set on it; a failed load leaves the view as it is.
 */
public final class ImageLoader {

    /**
     * Shared by every loader, so at most two downloads run at once and the rest wait in the queue.
     */
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2);
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private String url;

    private ImageLoader() {
    }

    public static ImageLoader with(Context context) {
        return new ImageLoader();
    }

    public ImageLoader load(String url) {
        this.url = url;
        return this;
    }

    public void into(ImageView view) {
        // The url is copied before the task is queued, so a later load call on the same builder
        // does not change this request.
        final String source = url;
        EXECUTOR.execute(() -> {
            Bitmap bitmap = fetch(source);
            if (bitmap != null) {
                MAIN.post(() -> view.setImageBitmap(bitmap));
            }
        });
    }

    private static Bitmap fetch(String source) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(source).openConnection();
            // Connect and read each time out after ten seconds. A timeout, a bad url or an
            // undecodable body all give null, and the view is left unchanged.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            try (InputStream in = connection.getInputStream()) {
                return BitmapFactory.decodeStream(in);
            }
        } catch (Exception e) {
            return null;
        } finally {
            // disconnect runs whether the decode succeeded or threw.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
