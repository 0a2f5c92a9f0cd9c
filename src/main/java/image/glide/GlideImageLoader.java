package image.glide;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;

import imageloader.ImageLoader;
import r1.c_2;

public class GlideImageLoader implements ImageLoader {
    /**
     * Glide's override takes the placeholder and drawable arguments as the target width and height
     * in pixels, not as resource ids.
     */
    @Override
    public void loadImage(Context context, int placeholder, int drawable,
            ImageView imageView, Uri uri) {
        RequestOptions requestOptions = new RequestOptions()
                .override(placeholder, drawable)
                .priority(Priority.HIGH)
                .l();
        c_2.t(context)
                .q(uri)
                .a(requestOptions)
                .l(imageView);
    }

    /**
     * Uses the same size and priority as loadImage; only the request chain differs.
     */
    @Override
    public void loadImageFallback(Context context, int placeholder, int drawable, ImageView imageView, Uri uri) {
        RequestOptions requestOptions = new RequestOptions()
                .override(placeholder, drawable)
                .priority(Priority.HIGH)
                .l();
        c_2.t(context).m()
                .n(uri)
                .a(requestOptions)
                .l(imageView);
    }

    /**
     * Loads from a URL string. errorMsg is a drawable, not message text.
     */
    @Override
    public void loadUrlImage(Context context, int placeholder, int drawable,
            String url, ImageView imageView, Drawable errorMsg) {
        RequestOptions requestOptions = new RequestOptions()
                .override(placeholder, drawable)
                .priority(Priority.HIGH)
                .V(errorMsg)
                .k(errorMsg)
                .l();
        c_2.t(context)
                .s(url)
                .a(requestOptions)
                .l(imageView);
    }

    /**
     * placeholder serves as both width and height, giving a square target of that many pixels.
     */
    @Override
    public void loadDrawableImage(Context context, int placeholder, Drawable defaultDrawable,
            ImageView imageView, Uri uri) {
        RequestOptions requestOptions = new RequestOptions()
                .V(defaultDrawable)
                .override(placeholder, placeholder)
                .d();
        c_2.t(context).k()
                .n(uri)
                .a(requestOptions)
                .l(imageView);
    }

    /**
     * Builds exactly the same request as loadDrawableImage.
     */
    @Override
    public void loadDrawableFallbackImage(Context context, int placeholder, Drawable defaultDrawable, ImageView imageView, Uri uri) {
        RequestOptions requestOptions = new RequestOptions()
                .V(defaultDrawable)
                .override(placeholder, placeholder)
                .d();
        c_2.t(context).k()
                .n(uri)
                .a(requestOptions)
                .l(imageView);
    }
}
