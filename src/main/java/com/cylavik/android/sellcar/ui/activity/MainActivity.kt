/*
 * Hosts the home screen as a tab bar built from MainTabConfig, where each tab shows a
 * WebViewFragment that loads that tab's url into the tabcontent container. initView builds the
 * tabs and shows the starting tab. Later selections, whether by touch or by EventBus events, pass
 * through the tab listener into showFragment. showFragment hides every attached fragment, then
 * shows the one tagged with the tab index or creates a new one. onCreate sets up the binding
 * before initView and registers with EventBus, which onDestroy undoes, and leaving by back needs
 * two presses within 1500 ms.
 */
package com.cylavik.android.sellcar.ui.activity

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import com.google.android.material.tabs.TabLayout
import com.cylavik.android.sellcar.R
import com.cylavik.android.sellcar.base.activity.BaseActivity
import com.cylavik.android.sellcar.base.event.SwitchMainTabEvent
import analytics.AnalyticsTracker
import databinding.ActivityMainBinding
import databinding.TabItemBinding
import event.ShowTabEvent
import event.PageNameEvent
import event.TabChangeEvent
import startup.ActivityInitializer
import tab.MainTabConfig
import app.util.LogUtil
import app.util.ToastUtils
import app.webview.WebViewFragment
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 首页分发
 */
class MainActivity : BaseActivity() {
    private lateinit var mBinding: ActivityMainBinding
    /**
     * Index of the tab that is selected and shown when initView runs; 0 by default.
     */
    var tabIndex: Int = 0
    /**
     * Position of the tab last selected; -1 until initView runs.
     */
    private var mSelectedIndex = -1
    /**
     * Passed to showFragment for the first tab, so its fragment is added under its index tag and
     * can be found and reused later.
     */
    private var mUseCache = true
    val tabLayout: TabLayout
        get() = mBinding.tabLayout
    var mLaunchTime: Long = System.currentTimeMillis()
    /**
     * The time of the last back press that showed the toast; 0 until then, so the first press
     * always shows it.
     */
    private var mLastBackTime: Long = 0

    /**
     * Inflates one tab's custom view with the title and icon at that index; the decor view only
     * supplies layout params, and attachToRoot is false, so the TabLayout attaches the returned
     * root.
     */
    private fun getTabItemView(index: Int): View {
        val binding: TabItemBinding = DataBindingUtil.inflate(layoutInflater, R.layout.layout_tab_item_view, window.decorView as ViewGroup, false)
        binding.title.text = MainTabConfig.getTitle(index)
        binding.icon.setImageResource(MainTabConfig.getIcon(index))

        return binding.root
    }

    private fun initView() {
        val binding = mBinding;
        // Clearing tabs and listeners first lets initView run again without duplicate tabs or
        // callbacks.
        binding.tabLayout.removeAllTabs()
        binding.tabLayout.clearOnTabSelectedListeners()

        for (i in 0 until MainTabConfig.getTabs().size) {
            val tab = binding.tabLayout.newTab()
            tab.customView = getTabItemView(i)
            binding.tabLayout.addTab(tab, if (i == tabIndex) true else false)
        }

        // The listener is attached after the tabs are added, so selecting the tab at tabIndex
        // during addTab fires nothing and the first fragment is shown once, by the explicit call
        // below.
        binding.tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                mSelectedIndex = binding.tabLayout.selectedTabPosition
                // Selections always pass true, so a tab's fragment is reused once it exists.
                showFragment(mSelectedIndex, true)
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })

        showFragment(tabIndex, mUseCache)
        mSelectedIndex = tabIndex
    }

    /**
     * With isNeedCache, the fragment tagged with the index string, e.g. "2", is shown if it
     * exists; otherwise a new WebViewFragment gets the tab's url, a hidden title bar and
     * args_is_main_page true only for index 0. With caching it is added beside the hidden
     * fragments; without, replace removes those in the container.
     */
    private fun showFragment(index: Int, isNeedCache: Boolean = false) {
        AnalyticsTracker.getInstance().trackTab(index, "");//统计
        EventBus.getDefault().post(ShowTabEvent(index))
        val fragment: Fragment?
        if (isNeedCache)
            fragment = supportFragmentManager.findFragmentByTag(index.toString())
         else
            fragment = null
        try {
            val transaction = supportFragmentManager.beginTransaction()
            val fragments = supportFragmentManager.fragments
            // Every attached fragment is hidden first, so at most the chosen one is visible after
            // commit.
            for (f in fragments) {
                transaction.hide(f)
            }
            if (fragment != null) {
                transaction.show(fragment)
            } else {

                val webviewFragment = WebViewFragment()
                val bundle = Bundle()
                bundle.putString("url", MainTabConfig.getUrl(index))
                bundle.putBoolean("hideTitleBar", true)
                bundle.putBoolean("args_is_main_page", index == 0)
                webviewFragment.arguments = bundle

                if (isNeedCache)
                    transaction.add(R.id.tabcontent, webviewFragment, index.toString())
                 else
                    transaction.replace(R.id.tabcontent, webviewFragment, index.toString())

            }
            // commit is asynchronous, so a lookup by tag straight after this call may not find the
            // new fragment yet.
            transaction.commit()
        } catch (e: InstantiationException) {
            // A failure before commit is only logged at debug level, and the whole transaction is
            // dropped.
            LogUtil.debug("showFragment error:%s", Log.getStackTraceString(e))
        } catch (e: IllegalAccessException) {
            LogUtil.debug("showFragment error:%s", Log.getStackTraceString(e))
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun changeTab(changeTabEvent: SwitchMainTabEvent) {
        // An index that is no tab's changes nothing.
        val tab = mBinding.tabLayout.getTabAt(changeTabEvent.index) ?: return
        mBinding.tabLayout.selectTab(tab)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results are passed on to the fragment tagged "delegate_activity_result" when one is
        // attached; with none, nothing more happens.
        val fragment = supportFragmentManager.findFragmentByTag("delegate_activity_result")
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onBackPressed() {
        // Example: with mLastBackTime 9000, a press at 10000 ms calls exit() because 10500 is not
        // below 10000; a press at 11000 ms shows the toast again and restarts the window.
        if (mLastBackTime + 1500 < System.currentTimeMillis()) {
            mLastBackTime = System.currentTimeMillis()
            ToastUtils.show("再次点击即可退出")
        } else {
            exit()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // mBinding must be assigned here, before initView reads it.
        mBinding = DataBindingUtil.setContentView(this@MainActivity, R.layout.activity_main)

        initView()

        // Registered after initView, so tab events posted before this point are not delivered
        // here.
        EventBus.getDefault().register(this@MainActivity)

        ActivityInitializer.init(this@MainActivity)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun onResume() {
        super.onResume()
        // Posted on every resume, including each return from another screen.
        EventBus.getDefault().post(PageNameEvent("home"))//event bus
    }

    /**
     * Unlike the SwitchMainTabEvent handler, this one calls exit(1) after selecting; an unknown
     * index returns before both.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun changeTab(event: TabChangeEvent) {
        val tab = mBinding.tabLayout.getTabAt(event.index) ?: return
        mBinding.tabLayout.selectTab(tab)
        exit(1)
    }

}
