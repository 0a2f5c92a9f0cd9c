/*
 * Requests one runtime permission at a time and then acts on its real state. requestPermission
 * hands the permission and its refusal tip to PermissionRequester. Whichever callback fires, a
 * SettingsObserver subscribed to a one-item Observable rechecks the permission. It then runs the
 * caller's callback if the permission is granted, or shows a dialog that leads to the app's system
 * settings if not. getPermissionTip supplies the text for both the request and that dialog, and
 * SafeObserver passes values on only while its subscription is live.
 */
package permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.cylavik.im.ui.R;
import com.cylavik.im.ui.base.widget.CustomAlertDialog;
import com.cylavik.tech.permission.runtime.PermissionModel;

import app.util.AppContextHolder;
import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * 管理敏感权限
 */
public class PermissionHelper {

    /**
     * Runs once the permission is confirmed granted; a SecurityException thrown here is caught and
     * printed by SettingsObserver, not propagated.
     */
    public interface PermissionCallback {
        /**
         * 权限已授予
         */
        void onGranted() throws SecurityException;
    }

    /**
     * Holder idiom: the instance is created when getInstance first touches this class, and JVM
     * class initialisation runs only once, so every caller shares one helper.
     */
    private static class InstanceHolder {
        private static PermissionHelper instance = new PermissionHelper();
    }

    public static PermissionHelper getInstance() {
        return InstanceHolder.instance;
    }

    private PermissionHelper() {
    }

    /**
     * 获取权限
     *
     * @param activity   上下文activity
     * @param callback   授权后的回调
     * @param permission 要申请的权限
     */
    public void requestPermission(Activity activity, PermissionCallback callback, String permission) {
        try {
            // A plain Activity, a null callback or a null or empty permission returns silently
            // with nothing requested; the FragmentActivity check also guards the cast below.
            if (!(activity instanceof FragmentActivity) || callback == null || TextUtils.isEmpty(permission)) {
                return;
            }
            // Either way the observer checks the live state: granted runs the callback, else the
            // settings dialog shows.
            final Observable<String> answer = Observable.just(permission);
            // Both callbacks ignore their arguments (granted, others, denied) and subscribe a
            // fresh observer, so the outcome reported by PermissionRequester does not pick the
            // branch.
            PermissionRequester.with((FragmentActivity) activity)
                    .withPermissions(new PermissionModel(permission, null, getPermissionTip(permission, activity)))
                    .setCallbacks(granted -> answer.subscribe(new SettingsObserver(this, activity, permission, callback)),
                            (others, denied) -> answer.subscribe(new SettingsObserver(this, activity, permission, callback)));
        } catch (Exception e) {
            // Any exception thrown while setting up the request is printed and swallowed rather
            // than rethrown to the caller.
            e.printStackTrace();
        }
    }

    /**
     * 文件读写权限授权
     */
    public boolean isStoragePermissionGranted() {
        return isPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public boolean isPermissionGranted(String permission) {
        // Uses the application context, so no activity is needed; when no context is held, the
        // result is false rather than an exception.
        Context context = AppContextHolder.INSTANCE.getAppContext();
        return context != null && ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * OK opens this app's system details page, cancel stays; either finishes the activity only
     * when finishCurr is true.
     */
    final void showSettingsDialog(final Activity activity, final String dialogText, final boolean finishCurr) {
        final CustomAlertDialog dialog = new CustomAlertDialog(activity, CustomAlertDialog.Style.TWO_BUTTON);
        dialog.setContentText(dialogText);
        dialog.setOkText(R.string.ok_settings);
        dialog.setOkListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismissDialog();
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // Builds a URI of the form package:<this app's package name>, which the
                // details-settings action uses to open this app's page.
                Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                intent.setData(uri);
                if (activity != null) {
                    activity.startActivity(intent);
                    if (finishCurr) {
                        activity.finish();
                    }
                }
            }
        });
        dialog.setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismissDialog();
                // In the SettingsObserver flow finishCurr is false, so both buttons only dismiss
                // the dialog.
                if (activity != null && finishCurr) {
                    // 没有拿到权限，应该关闭当前activity
                    activity.finishAffinity();
                }
            }
        });
        dialog.showDialog();

    }

    final String getPermissionTip(String permission, Activity activity) {
        // Switching on a String means a null permission would throw; requestPermission rejects
        // empty input before this is reached. For example, READ_CONTACTS and WRITE_CONTACTS both
        // map to the contacts tip, while an unlisted permission such as BLUETOOTH_CONNECT falls to
        // the generic refusal tip.
        switch (permission) {
            case Manifest.permission.ACCESS_FINE_LOCATION:
            case Manifest.permission.ACCESS_COARSE_LOCATION:
                return activity.getString(R.string.permission_refuse_location_tip);
            case Manifest.permission.READ_CONTACTS:
            case Manifest.permission.WRITE_CONTACTS:
                return activity.getString(R.string.permission_refuse_contacts_tip);
            case Manifest.permission.READ_CALENDAR:
            case Manifest.permission.WRITE_CALENDAR:
                return activity.getString(R.string.permission_refuse_calendar_tip);
            case Manifest.permission.CAMERA:
                return activity.getString(R.string.permission_refuse_camera_tip);
            case Manifest.permission.READ_EXTERNAL_STORAGE:
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                return activity.getString(R.string.permission_refuse_sd_tip);
            case Manifest.permission.RECORD_AUDIO:
                return activity.getString(R.string.permission_refuse_audio_tip);
            case Manifest.permission.READ_PHONE_STATE:
                return activity.getString(R.string.permission_refuse_phone_tip);
            case Manifest.permission.CALL_PHONE:
                return activity.getString(R.string.permission_refuse_call_phone_tip);
            default:
                return activity.getString(R.string.permission_message_refuse_tip);
        }
    }

    /**
     * SafeObserver 又上一层抽象衍生来，防止在observer中过多if
     */
    abstract class SafeObserver<T> implements Observer<T> {
        private Disposable disposable;

        @Override
        public void onNext(T value) {
            // Observable.just calls onSubscribe before onNext, so the single permission string
            // does reach onValue.
            if (disposable != null && !disposable.isDisposed()) {
                onValue(value);
            }
        }

        @Override
        public void onComplete() {
            // Completion disposes the subscription, so no later value can reach onValue.
            if (disposable != null && !disposable.isDisposed()) {
                disposable.dispose();
            }
        }

        @Override
        public void onSubscribe(Disposable d) {
            disposable = d;
        }

        @Override
        public void onError(Throwable e) {
            if (disposable != null && !disposable.isDisposed()) {
                disposable.dispose();
            }
            // Errors are printed and not forwarded; subclasses see only values.
            e.printStackTrace();
        }

        public abstract void onValue(T value);
    }
}
