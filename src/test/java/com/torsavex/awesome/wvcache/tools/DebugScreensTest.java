/*
 * A Robolectric test of the debug screens. It installs and hits package "dbg", then toggles the
 * entrance's resource switch off and on against WVCacheProxyImpl.isEnabled. It then clicks each
 * entry, follows the started intent into a CommonActivity, and checks which fragment fills
 * android.R.id.content. On the package-list page it goes on to open the dbg package's detail,
 * checking its two-page pager and its resource list. Robolectric neither lays out views nor runs
 * posted work by itself, so the helpers size RecyclerViews by hand and idle the main looper.
 */
package com.torsavex.awesome.wvcache.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.torsavex.awesome.wvcache.DebugTestAccess;
import com.torsavex.awesome.wvcache.WVCacheProxyImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import debug.pages.PackageDetailFragment;
import debug.pages.PackageListFragment;
import explorer.FileExplorerPage;
import preload.PreloadOptionsPage;
import timing.ResourceTimingPage;

@RunWith(RobolectricTestRunner.class)
public class DebugScreensTest {

    /**
     * setup() drives the activity through create, start and resume. Idling then runs posted
     * main-looper work such as fragment transactions, so the page's fragment is attached before
     * the caller looks it up.
     */
    private static CommonActivity open(Intent intent) {
        CommonActivity activity = Robolectric.buildActivity(CommonActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static RecyclerView laidOut(View root, int id) {
        RecyclerView rv = root.findViewById(id);
        // Without an explicit measure and layout, no rows are bound and
        // findViewHolderForAdapterPosition returns null. The 1080x4000 size gives room for every
        // row the test expects.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        return rv;
    }

    @Test
    public void entranceOpensSwitchesPackageListResourceListsAndToolPages() throws Exception {
        DebugTestAccess.installAndHit("dbg");
        DebugEntranceActivity entrance = Robolectric.buildActivity(DebugEntranceActivity.class).setup().get();

        SwitchCompat resource = entrance.findViewById(R.id.debugResourceSwitch);
        // The first click turns the proxy off and the second turns it back on, leaving it enabled
        // for what follows.
        resource.performClick();
        assertFalse(WVCacheProxyImpl.getInstance().isEnabled());
        resource.performClick();
        assertTrue(WVCacheProxyImpl.getInstance().isEnabled());

        // entries and pages are parallel lists: clicking entries[i] must show a fragment of class
        // pages[i].
        List<Integer> entries = Arrays.asList(R.id.debugResourceHintTv, R.id.debugResourceTimingTv, R.id.debugPreloadOptionsTv, R.id.debugFileExplorerTv);
        List<Class<?>> pages = Arrays.asList(PackageListFragment.class, ResourceTimingPage.class, PreloadOptionsPage.class, FileExplorerPage.class);
        for (int i = 0; i < entries.size(); i++) {
            entrance.findViewById(entries.get(i)).performClick();
            // The shadow only records the started intent; open builds and runs the activity for
            // it.
            Intent intent = shadowOf(entrance).getNextStartedActivity();
            CommonActivity page = open(intent);
            Fragment shown = page.getSupportFragmentManager().findFragmentById(android.R.id.content);
            assertEquals(pages.get(i), shown.getClass());
            TextView content = shown.requireView().findViewById(R.id.debugPageContentTv);
            // Only pages that have this text view are checked, and on those it must not be empty.
            if (content != null) {
                assertFalse(content.getText().toString().isEmpty());
            }
            // Index 0 is the package list, the only page whose detail is followed.
            if (i == 0) {
                openPackageDetail(page, shown.requireView());
            }
        }
    }

    private static void openPackageDetail(CommonActivity page, View list) {
        RecyclerView rv = laidOut(list, R.id.packageListRecyclerView);
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(i);
            // Clicks every row whose title ends in " dbg", the package installed at the start. The
            // holders exist because laidOut bound all the rows.
            if (((TextView) holder.itemView.findViewById(R.id.itemPackageListTitleTv)).getText().toString().endsWith(" dbg")) {
                holder.itemView.performClick();
            }
        }
        // Runs the fragment change posted by the row click before the content fragment is read.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment detail = page.getSupportFragmentManager().findFragmentById(android.R.id.content);
        assertEquals(PackageDetailFragment.class, detail.getClass());
        ViewPager pager = detail.requireView().findViewById(R.id.packageDetailViewPager);
        assertEquals(2, pager.getAdapter().getCount());
        // The first child fragment is the pager's first page; it must list exactly one resource,
        // and that row must be bound.
        Fragment hits = detail.getChildFragmentManager().getFragments().get(0);
        RecyclerView resources = laidOut(hits.requireView(), R.id.resourceListRecyclerView);
        assertEquals(1, resources.getAdapter().getItemCount());
        assertNotNull(resources.findViewHolderForAdapterPosition(0));
    }
}
