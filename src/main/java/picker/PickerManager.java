/*
 * Runs a system content pick under the config most recently passed to setConfig and reports
 * through a PickCallback. pick builds an ACTION_GET_CONTENT intent from that config and launches
 * it through a FragmentResultLauncher. onPicked gathers the returned uris, caps them at
 * maxSelectable, describes each one as an Item for the config's filters and resolves it to a file
 * path. The callback gets either one onError for the first failure or one onResult with every
 * path. The singleton also holds a video duration limit, which setConfig clears.
 */
package picker;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.torsavex.awesome.choosefile.config.MimeType;
import com.torsavex.awesome.choosefile.internal.entity.Item;

import java.util.ArrayList;
import java.util.List;

import activityresult.FragmentResultLauncher;
import app.diagnostics.UriPathUtils;
import filter.ItemFilter;
import result.FilterResult;

/**
 * Picks media with the system's picker under the config set last: the picked items pass the
 * config's filters and come back as file paths, or the pick ends with one error.
 */
public class PickerManager {
    /**
     * Request code handed to FragmentResultLauncher for the pick.
     */
    public static final int REQUEST_PICK = 0x71;
    public static final int ERROR_CANCELLED = -1;
    public static final int ERROR_NO_PATH = -2;
    public static final int ERROR_NO_ACTIVITY = -3;

    public interface PickCallback {
        void onError(int code, String msg);

        void onResult(boolean fromCamera, List<String> paths);
    }

    private static final PickerManager INSTANCE = new PickerManager();
    /**
     * Shared by all callers. Until setConfig replaces it, this is a builder-default config: one
     * item, any type, no filters.
     */
    private static PickerConfig config = new PickerConfig.PickerConfigBuilder().build();

    private int maxDurationSeconds;

    public static PickerManager getInstance() {
        return INSTANCE;
    }

    public static void setConfig(PickerConfig pickerConfig) {
        config = pickerConfig;
        // Because the limit is cleared here, setMaxDuration must be called after setConfig or its
        // limit is lost.
        INSTANCE.maxDurationSeconds = 0;
    }

    /**
     * With limit on, the picker is asked to offer videos of at most this many seconds; the
     * config's filters still decide.
     */
    public void setMaxDuration(int seconds, boolean limit) {
        // Turning the limit off and passing zero or negative seconds both leave no value above 0,
        // and pick adds no duration extra then.
        maxDurationSeconds = limit ? seconds : 0;
    }

    public void pick(Activity activity, PickCallback callback) {
        // FragmentResultLauncher needs a FragmentActivity, so any other activity ends the pick at
        // once with ERROR_NO_ACTIVITY.
        if (!(activity instanceof FragmentActivity)) {
            callback.onError(ERROR_NO_ACTIVITY, "无法打开相册");
            return;
        }
        // Captured so that a setConfig call while the picker is open does not change how this
        // pick's result is checked.
        final PickerConfig pickConfig = config;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(intentType(pickConfig));
        if (!pickConfig.mimeTypes.isEmpty()) {
            List<String> names = new ArrayList<>();
            for (MimeType type : pickConfig.mimeTypes) {
                names.add(type.toString());
            }
            intent.putExtra(Intent.EXTRA_MIME_TYPES, names.toArray(new String[0]));
        }
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, pickConfig.maxSelectable > 1);
        if (maxDurationSeconds > 0) {
            intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, maxDurationSeconds);
        }
        new FragmentResultLauncher((FragmentActivity) activity, REQUEST_PICK)
                .startForResult(intent, (requestCode, data) -> onPicked(activity, pickConfig, data, callback));
    }

    private static String intentType(PickerConfig pickConfig) {
        String prefix = null;
        for (MimeType type : pickConfig.mimeTypes) {
            String major = type.toString().substring(0, type.toString().indexOf('/'));
            if (prefix != null && !prefix.equals(major)) {
                return "*/*";
            }
            prefix = major;
        }
        return prefix == null ? "*/*" : prefix + "/*";
    }

    private static void onPicked(Activity activity, PickerConfig pickConfig, Intent data, PickCallback callback) {
        List<Uri> uris = new ArrayList<>();
        // A multi-select result arrives as ClipData, and a single item may arrive only through
        // getData. A null intent or no uri counts as a cancel.
        if (data != null) {
            ClipData clip = data.getClipData();
            if (clip != null) {
                for (int i = 0; i < clip.getItemCount(); i++) {
                    uris.add(clip.getItemAt(i).getUri());
                }
            } else if (data.getData() != null) {
                uris.add(data.getData());
            }
        }
        if (uris.isEmpty()) {
            callback.onError(ERROR_CANCELLED, "取消选择");
            return;
        }
        List<String> paths = new ArrayList<>();
        // Extra uris are dropped without notice: with a maximum of 3 and 5 picked, only the first
        // 3 are checked and returned.
        for (Uri uri : uris.subList(0, Math.min(uris.size(), pickConfig.maxSelectable))) {
            Item item = describe(activity, uri);
            for (ItemFilter filter : pickConfig.filters) {
                FilterResult rejected = filter.filter(activity, item);
                // The first rejecting filter ends the whole pick with its code and message, and
                // paths already gathered are not reported.
                if (rejected != null) {
                    callback.onError(rejected.code, rejected.message);
                    return;
                }
            }
            String path = UriPathUtils.getPath(activity, uri);
            if (TextUtils.isEmpty(path)) {
                callback.onError(ERROR_NO_PATH, "获取文件路径失败");
                return;
            }
            paths.add(path);
        }
        // fromCamera is false for every result of this path.
        callback.onResult(false, paths);
    }

    /**
     * Reads size and duration from the first row of a query on the uri. A missing column, a null
     * or empty cursor, or any exception leaves that value at 0, so filters see 0 rather than a
     * failure. The type comes from the content resolver and can be null.
     */
    private static Item describe(Context context, Uri uri) {
        long size = 0;
        long duration = 0;
        try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
                int durationIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DURATION);
                size = sizeIndex < 0 ? 0 : cursor.getLong(sizeIndex);
                duration = durationIndex < 0 ? 0 : cursor.getLong(durationIndex);
            }
        } catch (Exception ignore) {
        }
        return new Item(uri, context.getContentResolver().getType(uri), size, duration);
    }
}
