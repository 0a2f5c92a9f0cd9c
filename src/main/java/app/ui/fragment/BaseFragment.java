/*
 * Fragment base that accepts only a BaseActivity host, keeps typed references to it while
 * attached, and creates a lifecycle provider on each attach.
 */
package app.ui.fragment;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;

import com.cylavik.android.sellcar.base.activity.BaseActivity;
import com.trello.lifecycle2.android.lifecycle.AndroidLifecycle;

import com.trello.rxlifecycle3.LifecycleProvider;

public abstract class BaseFragment extends Fragment {

    private LifecycleProvider<Lifecycle.Event> lifecycleSubject;

    protected BaseActivity activity;

    protected Context context;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any other host throws IllegalArgumentException, so subclasses can rely on activity being
        // non-null between attach and detach.
        if (context instanceof BaseActivity) {
            this.activity = (BaseActivity) context;
            this.context = context;
        } else {
            throw new IllegalArgumentException("BaseFragment must be used in BaseActivity.");
        }
        lifecycleSubject = AndroidLifecycle.createLifecycleProvider(this);
    }

    @Override
    public void onDetach() {
        // References are dropped on detach so the fragment does not keep its former host alive.
        activity = null;
        context = null;
        super.onDetach();
    }


}
