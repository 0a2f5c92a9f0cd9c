/*
 * Turns a layout resource id into a local number through layoutIds. It then checks the root view's
 * tag against the one expected string and builds the matching binding class. An unknown layout
 * gives null, a known layout with no tag throws RuntimeException, and a wrong tag throws
 * IllegalArgumentException. getLayoutId maps a tag back to the resource id, and the array overload
 * binds only the first root.
 */
package com.torsavex.awesome.uc.ui.cylavik;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.ui.binding.LoginBinding;
import app.ui.binding.LoginMessageBinding;
import app.ui.binding.LoginPhoneBinding;
import app.ui.binding.PolicyBinding;
import app.ui.binding.PolicyDetailBinding;
import app.ui.binding.PolicyItemBinding;
import app.ui.binding.WechatBinding;

/**
 * Maps the uc layouts to their binding classes in app.ui.binding. Layouts it does not know are
 * left to the other mappers.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
    /**
     * Local numbers start at 1 because SparseIntArray.get returns 0 for a missing key, so 0 means
     * the layout is unknown here.
     */
    private static final int LAYOUT_UCLOGINLAYOUT = 1;

    private static final int LAYOUT_UCLOGINRETAINVIEW = 2;

    private static final int LAYOUT_UCQUICKLOGINDIALOG = 3;

    private static final int LAYOUT_UCQUICKLOGINFULL = 4;

    private static final int LAYOUT_UCLOGINBINDLAYOUT = 5;

    private static final int LAYOUT_UCQUICKBIND = 6;

    private static final int LAYOUT_UCLOGINBINDWECHAT = 7;

    /**
     * Capacity 4 is only a starting size; the array grows to hold all seven entries.
     */
    private static final SparseIntArray layoutIds = new SparseIntArray(4);

    static {
        layoutIds.put(R.layout.uc_login_layout, LAYOUT_UCLOGINLAYOUT);
        layoutIds.put(R.layout.uc_login_retain_view, LAYOUT_UCLOGINRETAINVIEW);
        layoutIds.put(R.layout.uc_quick_login_dialog, LAYOUT_UCQUICKLOGINDIALOG);
        layoutIds.put(R.layout.uc_quick_login_full, LAYOUT_UCQUICKLOGINFULL);
        layoutIds.put(R.layout.uc_login_bind_layout, LAYOUT_UCLOGINBINDLAYOUT);
        layoutIds.put(R.layout.uc_quick_bind, LAYOUT_UCQUICKBIND);
        layoutIds.put(R.layout.uc_login_bind_wechat, LAYOUT_UCLOGINBINDWECHAT);
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        // For example, R.layout.uc_quick_bind gives 6. Any id not put above gives 0 and falls
        // through to the null return.
        int localizedLayoutId = layoutIds.get(layoutId);
        if (localizedLayoutId > 0) {
            Object tag = view.getTag();
            if (tag == null) {
                // Checked before the switch, so a known layout whose root has no tag fails here
                // rather than with the per-layout message.
                throw new RuntimeException("view must have a tag");
            }
            switch (localizedLayoutId) {
                case LAYOUT_UCLOGINLAYOUT: {
                    // Each case accepts exactly one tag string. Any other tag throws with the
                    // received value in the message.
                    if ("layout/uc_login_layout_0".equals(tag)) {
                        // Binding class names do not follow the layout names: uc_login_layout
                        // binds to LoginPhoneBinding, and uc_quick_bind binds to PolicyBinding.
                        return new LoginPhoneBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for uc_login_layout is invalid. Received: " + tag);
                }
                case LAYOUT_UCLOGINRETAINVIEW: {
                    if ("layout/uc_login_retain_view_0".equals(tag)) {
                        return new LoginMessageBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for uc_login_retain_view is invalid. Received: " + tag);
                }
                case LAYOUT_UCQUICKLOGINDIALOG: {
                    if ("layout/uc_quick_login_dialog_0".equals(tag)) {
                        return new PolicyDetailBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for uc_quick_login_dialog is invalid. Received: " + tag);
                }
                case LAYOUT_UCQUICKLOGINFULL: {
                    if ("layout/uc_quick_login_full_0".equals(tag)) {
                        return new PolicyItemBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for uc_quick_login_full is invalid. Received: " + tag);
                }
                case LAYOUT_UCLOGINBINDLAYOUT: {
                    if ("layout/uc_login_bind_layout_0".equals(tag)) {
                        return new LoginBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for uc_login_bind_layout is invalid. Received: " + tag);
                }
                case LAYOUT_UCQUICKBIND: {
                    if ("layout/uc_quick_bind_0".equals(tag)) {
                        return new PolicyBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for uc_quick_bind is invalid. Received: " + tag);
                }
                case LAYOUT_UCLOGINBINDWECHAT: {
                    if ("layout/uc_login_bind_wechat_0".equals(tag)) {
                        return new WechatBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for uc_login_bind_wechat is invalid. Received: " + tag);
                }
            }
        }
        // Reached only for an unknown layout, since every value in layoutIds, 1 to 7, has a case
        // that returns or throws.
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        // A null or empty array gives null instead of throwing. Roots after views[0] are not
        // looked at.
        if (views == null || views.length == 0) {
            return null;
        }
        return getDataBinder(bindingComponent, views[0], layoutId);
    }

    @Override
    public int getLayoutId(String tag) {
        // A null tag gives 0, the same as an unknown tag.
        if (tag == null) {
            return 0;
        }
        // These tags must match the strings checked in getDataBinder, and the layouts must match
        // layoutIds, or binding and lookup disagree.
        switch (tag) {
            case "layout/uc_login_layout_0":
                return R.layout.uc_login_layout;
            case "layout/uc_login_retain_view_0":
                return R.layout.uc_login_retain_view;
            case "layout/uc_quick_login_dialog_0":
                return R.layout.uc_quick_login_dialog;
            case "layout/uc_quick_login_full_0":
                return R.layout.uc_quick_login_full;
            case "layout/uc_login_bind_layout_0":
                return R.layout.uc_login_bind_layout;
            case "layout/uc_quick_bind_0":
                return R.layout.uc_quick_bind;
            case "layout/uc_login_bind_wechat_0":
                return R.layout.uc_login_bind_wechat;
            default:
                return 0;
        }
    }
}
