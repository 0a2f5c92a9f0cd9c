package app.diagnostics;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import com.torsavex.awesome.choosefile.config.MimeType;

import picker.PickerConfig;
import picker.PickerManager;

/**
 * Picks images for the page's actions through the one picker.
 */
public final class ImagePicker {
    private ImagePicker() {
    }

    /**
     * Up to maxCount images; showCamera goes to the picker's config. The picker has no crop step, so
     * crop is not applied; every page action asks for none (the system's picker neither crops nor
     * offers the camera).
     */
    public static void pickImages(Activity activity, int maxCount, boolean crop, boolean showCamera,
                                  PickerManager.PickCallback callback) {
        PickerManager.setConfig(new PickerConfig.PickerConfigBuilder()
                .choose(MimeType.ofImage())
                .maxSelectable(maxCount)
                .capture(showCamera)
                .imageEngine(new PicassoImageLoader())
                .build());
        PickerManager.getInstance().pick(activity, callback);
    }

    /** Shows a thumbnail from its Uri. */
    public static class PicassoImageLoader implements PickerConfig.ImageEngine {
        @Override
        public void loadThumbnail(Context context, ImageView imageView, Uri uri) {
            imageView.setImageURI(uri);
        }
    }
}
