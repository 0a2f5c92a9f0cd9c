/*
 * Implements the ImageLoader operations with Glide, each building a RequestOptions and loading
 * into an ImageView. Every method passes its two int parameters to override as the target size.
 * They differ in what is decoded (default, GIF or bitmap), whether placeholder and error drawables
 * are set, and whether the image is fitted inside or cropped to fill.
 */
package image.glide;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;

import imageloader.ImageLoader;

public class GlideImageLoader implements ImageLoader {
    @Override
    public void loadImage(Context context, int placeholder, int drawable,
            ImageView imageView, Uri uri) {
        // High priority asks Glide to schedule this load ahead of normal ones. fitCenter scales
        // the whole image to fit within the override box.
        RequestOptions requestOptions = new RequestOptions()
                .override(placeholder, drawable)
                .priority(Priority.HIGH)
                .fitCenter();
        Glide.with(context)
                .load(uri)
                .apply(requestOptions)
                .into(imageView);
    }

    @Override
    public void loadImageFallback(Context context, int placeholder, int drawable, ImageView imageView, Uri uri) {
        RequestOptions requestOptions = new RequestOptions()
                .override(placeholder, drawable)
                .priority(Priority.HIGH)
                .fitCenter();
        // Uses the same options as loadImage, but asGif requests a GIF drawable, so the source is
        // decoded as an animated GIF.
        Glide.with(context).asGif()
                .load(uri)
                .apply(requestOptions)
                .into(imageView);
    }

    @Override
    public void loadUrlImage(Context context, int placeholder, int drawable,
            String url, ImageView imageView, Drawable errorMsg) {
        // The same drawable serves as the placeholder while loading and as the error image on
        // failure.
        RequestOptions requestOptions = new RequestOptions()
                .override(placeholder, drawable)
                .priority(Priority.HIGH)
                .placeholder(errorMsg)
                .error(errorMsg)
                .fitCenter();
        Glide.with(context)
                .load(url)
                .apply(requestOptions)
                .into(imageView);
    }

    /**
     * Like the other methods, placeholder and drawable are the target width and height in pixels.
     */
    @Override
    public void loadDrawableImage(Context context, int placeholder, int drawable, Drawable defaultDrawable,
            ImageView imageView, Uri uri) {
        // centerCrop fills the target box and trims the overflow, unlike the fitCenter used by the
        // other loaders.
        RequestOptions requestOptions = new RequestOptions()
                .placeholder(defaultDrawable)
                .override(placeholder, drawable)
                .centerCrop();
        Glide.with(context).asBitmap()
                .load(uri)
                .apply(requestOptions)
                .into(imageView);
    }

    @Override
    public void loadDrawableFallbackImage(Context context, int placeholder, int drawable, Drawable defaultDrawable, ImageView imageView, Uri uri) {
        // Delegates unchanged, so the fallback variant behaves exactly like loadDrawableImage.
        loadDrawableImage(context, placeholder, drawable, defaultDrawable, imageView, uri);
    }
}
