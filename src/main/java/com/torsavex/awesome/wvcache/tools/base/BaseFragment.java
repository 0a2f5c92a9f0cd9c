package com.torsavex.awesome.wvcache.tools.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

/**
 * A debug page built from one layout.
 */
public abstract class BaseFragment extends DebugContentPage {

    protected abstract int getLayoutId();

    /**
     * The back key or the title bar's back; true when handled.
     */
    protected boolean onBackPressed() {
        return false;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    protected View findView(int id) {
        return getView() == null ? null : getView().findViewById(id);
    }

    /**
     * Goes back to the previous page, or closes the screen on the first one.
     */
    public void finish() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        if (activity.getSupportFragmentManager().getBackStackEntryCount() > 0) {
            activity.getSupportFragmentManager().popBackStack();
        } else {
            activity.finish();
        }
    }

    public void startFragment(Class<? extends DebugContentPage> clazz, Bundle args) {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).showContent(clazz, args);
        }
    }
}
