package videocompress;

import android.content.Context;

import java.util.List;

/**
 * Compresses a batch of files, returning one path per source, in order.
 */
public interface CompressStrategy {
    List<String> compress(Context context, List<String> sourceFiles);
}
