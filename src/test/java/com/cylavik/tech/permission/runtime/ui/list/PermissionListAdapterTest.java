/*
 * Checks that appendItems places new rows after the existing ones and tells observers the matching
 * insert position and count.
 */
package com.cylavik.tech.permission.runtime.ui.list;

import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import item.PermissionListItem;

@RunWith(RobolectricTestRunner.class)
public class PermissionListAdapterTest {

    @Test
    public void appendedRowsAreInsertedAfterTheRowsThere() {
        PermissionListAdapter adapter = new PermissionListAdapter();
        adapter.prependItems(Collections.singletonList(new PermissionListItem(PermissionListAdapter.TYPE_HEADER, "h", "头部")));
        // The observer is registered after the prepend so that only the append is recorded; with
        // one row already there, two rows insert at start 1.
        final int[] inserted = {-1, -1};
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                inserted[0] = positionStart;
                inserted[1] = itemCount;
            }
        });
        adapter.appendItems(Arrays.asList(
                new PermissionListItem(PermissionListAdapter.TYPE_HEADER, "a", "A"),
                new PermissionListItem(PermissionListAdapter.TYPE_HEADER, "b", "B")));
        assertEquals(1, inserted[0]);
        assertEquals(2, inserted[1]);
        assertEquals("a", adapter.getCode(1));
    }
}
