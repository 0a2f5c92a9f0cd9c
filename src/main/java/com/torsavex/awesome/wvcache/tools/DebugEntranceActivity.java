/*
 * Debug entry screen with two switches, one for offline resource caching and one for API
 * preloading, plus links that open debug pages inside CommonActivity. A click on either switch
 * first asks ReleaseGuard whether changes are blocked, and if so it reverts the switch. Otherwise
 * the toggle method writes the flipped flag to PreferenceStore and reads it back. DebugSettings is
 * updated only when the read-back value differs from its current flag. The switch is reverted when
 * nothing changed.
 */
package com.torsavex.awesome.wvcache.tools;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;

import com.torsavex.awesome.wvcache.WVCacheProxyImpl;
import com.torsavex.awesome.wvcache.tools.base.BaseActivity;
import com.torsavex.awesome.wvcache.tools.float_extension.floatview.DebugSettings;
import explorer.FileExplorerPage;
import debug.pages.PackageListFragment;
import preload.PreloadOptionsPage;
import timing.ResourceTimingPage;
import guard.ReleaseGuard;
import storage.PreferenceStore;

public class DebugEntranceActivity extends BaseActivity {
    /**
     * Writes the negated flag as "true" or "false", then reads it back with the old value as
     * default. For example, with enabled=false it writes "true" and reads "true", so pref=true
     * differs from false; DebugSettings is set and the method returns true. If the read-back still
     * equals the old flag, nothing changes and the method returns false.
     */
    private boolean togglePreloadSwitch() {
        boolean enabled = DebugSettings.getInstance().isPreloadEnabled();
        PreferenceStore.getInstance(this).put("api_preload_enable", String.valueOf(!enabled));
        boolean pref = "true".equals(PreferenceStore.getInstance(this).getString("api_preload_enable", String.valueOf(enabled)));
        if (enabled != pref) {
            DebugSettings.getInstance().setPreloadEnabled(pref);
            return true;
        }
        return false;
    }

    /**
     * Uses the same write-then-read-back check as togglePreloadSwitch. On a real change it also
     * starts caching through startFromDebugTool or stops it through stopByJsBridge.
     */
    private boolean toggleResourceSwitch() {
        boolean enabled = DebugSettings.getInstance().isResourceEnabled();
        PreferenceStore.getInstance(this).put("resource_wvcache_enable", String.valueOf(!enabled));
        boolean pref = "true".equals(PreferenceStore.getInstance(this).getString("resource_wvcache_enable", String.valueOf(enabled)));
        if (enabled != pref) {
            DebugSettings.getInstance().setResourceEnabled(pref);

            if (pref) {
                WVCacheProxyImpl.getInstance().startFromDebugTool();
            } else {
                WVCacheProxyImpl.getInstance().stopByJsBridge();
            }
            return true;
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wvcache_debug_activity_entrance);
        TitleBar titleBar = findViewById(R.id.debugEntranceHeaderLayout);
        titleBar.setOnTitleBarClickListener(new TitleBar.OnTitleBarClickListener() {
            @Override
            public void onBackClick() {
                onBackPressed();
            }

            @Override
            public void onRightClick() {

            }
        });
        final SwitchCompat resourceSwitch = findViewById(R.id.debugResourceSwitch);
        resourceSwitch.setChecked(DebugSettings.getInstance().isResourceEnabled());
        // SwitchCompat flips its checked state before the click listener runs, so this handler
        // sees the new state and must undo it when the change is refused.
        resourceSwitch.setOnClickListener(view -> {

            // While blocked, flip back to the state that was shown before the click.
            if (ReleaseGuard.getInstance().isBlocked()) {
                resourceSwitch.setChecked(!resourceSwitch.isChecked());
                return;
            }

            // Remember the post-click state so it can be inverted if the stored value did not
            // change.
            boolean checked = resourceSwitch.isChecked();
            if (toggleResourceSwitch()) {
                // After a successful toggle the switch state matches the new setting, so the toast
                // reports it directly.
                Toast.makeText(view.getContext(), String.format("资源离线功能：%s", resourceSwitch.isChecked() ? "开启" : "关闭"), Toast.LENGTH_SHORT).show();
            } else {
                resourceSwitch.setChecked(!checked);
            }
        });
        final SwitchCompat preloadSwitch = findViewById(R.id.debugPreloadSwitch);
        preloadSwitch.setChecked(DebugSettings.getInstance().isPreloadEnabled());
        // Same guard, toggle and revert sequence as the resource switch, applied to the preload
        // flag.
        preloadSwitch.setOnClickListener(view -> {

            if (ReleaseGuard.getInstance().isBlocked()) {
                preloadSwitch.setChecked(!preloadSwitch.isChecked());
                return;
            }

            boolean checked = preloadSwitch.isChecked();
            if (togglePreloadSwitch()) {
                Toast.makeText(view.getContext(), String.format("接口预加载功能：%s", preloadSwitch.isChecked() ? "开启" : "关闭"), Toast.LENGTH_SHORT).show();
            } else {
                preloadSwitch.setChecked(!checked);
            }
        });


        // Each entry opens its page class inside CommonActivity through startWith.
        findViewById(R.id.debugResourceHintTv).setOnClickListener(view -> CommonActivity.startWith(view.getContext(), PackageListFragment.class));
        findViewById(R.id.debugResourceTimingTv).setOnClickListener(view -> CommonActivity.startWith(view.getContext(), ResourceTimingPage.class));
        findViewById(R.id.debugPreloadOptionsTv).setOnClickListener(view -> CommonActivity.startWith(view.getContext(), PreloadOptionsPage.class));
        findViewById(R.id.debugFileExplorerTv).setOnClickListener(view -> CommonActivity.startWith(view.getContext(), FileExplorerPage.class));
    }


}
