/*
 * Callback pair for a dialog's positive and negative button clicks, receiving the dialog and
 * clicked view.
 */
package upgrade;

import android.app.Dialog;
import android.view.View;

public interface DialogButtonListener {
    void onPositiveClick(Dialog dialog, View view);
    void onNegativeClick(Dialog dialog, View view);
}
