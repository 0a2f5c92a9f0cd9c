package filter;

import android.content.Context;

import com.torsavex.awesome.choosefile.internal.entity.Item;

import result.FilterResult;

/**
 * Checks a picked item: null lets it through, a result rejects it with its message.
 */
public interface ItemFilter {
    FilterResult filter(Context context, Item item);
}
