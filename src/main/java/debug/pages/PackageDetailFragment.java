/*
 * Shows the resources of one offline package in two tabs: those that were hit and those that never
 * were. onViewCreated calls initTabs, which reads the package name from the arguments and builds
 * two ResourceListFragment children. Each child gets the hint flag and the package name through a
 * Bundle. The children are placed in a ViewPager, and the TabLayout is linked to it for the tab
 * labels. The package name must be read before the children are built, or they receive a null name
 * and show nothing.
 */
package debug.pages;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.torsavex.awesome.wvcache.tools.R;
import com.torsavex.awesome.wvcache.tools.TitleBar;
import com.torsavex.awesome.wvcache.tools.base.BaseFragment;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 当前[离线包]命中[离线资源]fragment
 */
public class PackageDetailFragment extends BaseFragment {
    /**
     * The order here must match the order of fragments in initTabs: the first tab is the hit list
     * (hint true) and the second is the miss list (hint false).
     */
    private static final String[] tabTitles = new String[]{"命中离线", "未命中离线"};
    /**
     * Both lists are handed to TabPagerAdapter by reference, so the adapter reads whatever
     * initTabs puts in them.
     */
    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();
    private String packageName;

    // Tab详细资源列表fragment
    private Fragment createTabFragment(boolean hint) {
        // The keys "IS_HINT" and "OFFLINE_PACKAGE_NAME" must match the keys that
        // ResourceListFragment.onCreate reads, or the child falls back to hit mode with no
        // package.
        Fragment fragment = new ResourceListFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("IS_HINT", hint);
        bundle.putString("OFFLINE_PACKAGE_NAME", this.packageName);
        fragment.setArguments(bundle);
        return fragment;
    }

    // 初始化数据
    private void initTabs() {
        TitleBar titleBar = (TitleBar) findView(R.id.packageDetailHeaderLayout);
        titleBar.setOnTitleBarClickListener(new TitleBar.OnTitleBarClickListener() {
            @Override
            public void onRightClick() {

            }

            @Override
            public void onBackClick() {
                // The title bar's back button uses the same path as the system back key, which
                // finishes this page.
                onBackPressed();
            }
        });
        // This has to run before createTabFragment, because each child copies packageName when it
        // is created.
        if (getArguments() != null) {
            this.packageName = getArguments().getString("OFFLINE_PACKAGE_NAME");
        }
        // Both lists are cleared before they are refilled, so a recreated view ends up with
        // exactly two tabs and not four.
        this.titles.clear();
        this.fragments.clear();
        this.titles.addAll(Arrays.asList(tabTitles));
        this.fragments.add(this.createTabFragment(true));
        this.fragments.add(this.createTabFragment(false));
        ViewPager viewPager = (ViewPager) findView(R.id.packageDetailViewPager);
        // The child fragment manager makes the tab fragments belong to this fragment rather than
        // to the host activity.
        viewPager.setAdapter(new TabPagerAdapter(this.getChildFragmentManager(), this.fragments, this.titles));
        TabLayout tabLayout = (TabLayout) findView(R.id.packageDetailTabLayout);
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    protected boolean onBackPressed() {
        finish();
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.wvcache_debug_fragment_package_tab_detail;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initTabs();
    }

    private static class TabPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments;
        private final List<String> titles;

        public TabPagerAdapter(@NonNull FragmentManager fm, List<Fragment> fragments, List<String> titles) {
            // With this behavior only the visible tab is resumed, and the other tab stays at a
            // lower lifecycle state.
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
            this.fragments = fragments;
            this.titles = titles;
        }

        @Override
        public int getCount() {
            // The page count comes from fragments, so titles must hold at least as many entries
            // for getPageTitle to succeed.
            return this.fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (this.titles == null)
                return null;
            return this.titles.get(position);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            return this.fragments.get(position);
        }
    }
}
