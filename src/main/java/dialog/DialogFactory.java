package dialog;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Builds the spinner dialogs the screens show while a request runs; the caller shows them.
 */
public final class DialogFactory {

    private DialogFactory() {
    }

    public static ProgressDialog createProgressDialog(Context context, boolean cancelable) {
        return createProgressDialog(context, cancelable, "加载中...");
    }

    public static ProgressDialog createProgressDialog(Context context, boolean cancelable, String message) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setMessage(message);
        return dialog;
    }
}
