package activityresult;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

/**
 * Starts an activity for a result from a headless fragment (tagged "delegate_activity_result",
 * the tag the app's screens forward results to) and hands an OK result's data, or null for any
 * other result, to the listener once; the fragment then removes itself.
 */
public class FragmentResultLauncher {
    public static final String TAG = "delegate_activity_result";

    public interface ResultListener2 {
        void onActivityResult(int requestCode, @Nullable Intent data);
    }

    private final FragmentActivity activity;
    private final int requestCode;

    public FragmentResultLauncher(FragmentActivity activity, int requestCode) {
        this.activity = activity;
        this.requestCode = requestCode;
    }

    public void startForResult(Intent intent, ResultListener2 listener) {
        FragmentManager manager = activity.getSupportFragmentManager();
        Fragment old = manager.findFragmentByTag(TAG);
        DelegateFragment fragment = new DelegateFragment();
        fragment.requestCode = requestCode;
        fragment.listener = listener;
        if (old != null) {
            manager.beginTransaction().remove(old).commitNow();
        }
        manager.beginTransaction().add(fragment, TAG).commitNow();
        fragment.startActivityForResult(intent, requestCode);
    }

    public static class DelegateFragment extends Fragment {
        int requestCode;
        ResultListener2 listener;

        @Override
        public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            ResultListener2 target = listener;
            // The screens forward every result here as well: only the first one of this request
            // is delivered.
            if (target == null || requestCode != this.requestCode) {
                return;
            }
            listener = null;
            if (isAdded()) {
                getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
            target.onActivityResult(requestCode, resultCode == Activity.RESULT_OK ? data : null);
        }
    }
}
