/*
 * Holds what a media pick may return and how a picker grid would be drawn. A PickerConfigBuilder
 * starts from its defaults and collects values, and build copies them into the final fields of a
 * new PickerConfig. Filters are not set through the builder: they are added to the built config
 * with addFilter. The fields are package-private, so PickerManager in the same package reads them
 * directly.
 */
package picker;

import android.content.Context;
import android.widget.ImageView;

import com.torsavex.awesome.choosefile.config.MimeType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import filter.ItemFilter;

/**
 * What a pick may return: the media types, how many items, and the filters every item has to
 * pass. The grid settings (countable, single media type, orientation, span count, thumbnail scale,
 * image engine, theme, camera entry) are kept for a picker screen that draws its own grid; the
 * system's picker, which PickerManager opens, draws its own.
 */
public class PickerConfig {

    /** Loads a thumbnail into the picker's grid. */
    public interface ImageEngine {
        void loadThumbnail(Context context, ImageView imageView, android.net.Uri uri);
    }

    final Set<MimeType> mimeTypes;
    final int maxSelectable;
    final boolean countable;
    final boolean showSingleMediaType;
    final boolean capture;
    final int orientation;
    final int spanCount;
    final float thumbnailScale;
    final ImageEngine imageEngine;
    final int themeId;
    /**
     * Filled only through addFilter after build, in the order filters were added. PickerManager
     * tries them in that order and stops at the first rejection.
     */
    final List<ItemFilter> filters = new ArrayList<>();

    private PickerConfig(PickerConfigBuilder builder) {
        mimeTypes = builder.mimeTypes;
        maxSelectable = builder.maxSelectable;
        countable = builder.countable;
        showSingleMediaType = builder.showSingleMediaType;
        capture = builder.capture;
        orientation = builder.orientation;
        spanCount = builder.spanCount;
        thumbnailScale = builder.thumbnailScale;
        imageEngine = builder.imageEngine;
        themeId = builder.themeId;
    }

    /**
     * Appends with no duplicate check, so a filter added twice runs twice.
     */
    public void addFilter(ItemFilter filter) {
        filters.add(filter);
    }

    public static class PickerConfigBuilder {
        private Set<MimeType> mimeTypes = Collections.emptySet();
        private int maxSelectable = 1;
        private boolean countable;
        private boolean showSingleMediaType;
        private boolean capture;
        private int orientation = -1;
        private int spanCount = 3;
        private float thumbnailScale = 0.5f;
        private ImageEngine imageEngine;
        private int themeId;

        /** An empty set allows every type. */
        public PickerConfigBuilder choose(Set<MimeType> mimeTypes) {
            this.mimeTypes = mimeTypes;
            return this;
        }

        public PickerConfigBuilder maxSelectable(int maxSelectable) {
            // Values below 1 are raised to 1, so 0 or -5 mean a single pick. PickerManager asks
            // for multiple selection only when this is above 1, and it cuts the returned uris to
            // this many.
            this.maxSelectable = Math.max(1, maxSelectable);
            return this;
        }

        public PickerConfigBuilder countable(boolean countable) {
            this.countable = countable;
            return this;
        }

        public PickerConfigBuilder showSingleMediaType(boolean showSingleMediaType) {
            this.showSingleMediaType = showSingleMediaType;
            return this;
        }

        public PickerConfigBuilder capture(boolean capture) {
            this.capture = capture;
            return this;
        }

        public PickerConfigBuilder restrictOrientation(int orientation) {
            this.orientation = orientation;
            return this;
        }

        public PickerConfigBuilder spanCount(int spanCount) {
            this.spanCount = spanCount;
            return this;
        }

        public PickerConfigBuilder thumbnailScale(float thumbnailScale) {
            this.thumbnailScale = thumbnailScale;
            return this;
        }

        public PickerConfigBuilder imageEngine(ImageEngine imageEngine) {
            this.imageEngine = imageEngine;
            return this;
        }

        public PickerConfigBuilder theme(int themeId) {
            this.themeId = themeId;
            return this;
        }

        public PickerConfig build() {
            // Each build makes a config with an empty filter list, so filters added to an earlier
            // config do not carry over.
            return new PickerConfig(this);
        }
    }
}
