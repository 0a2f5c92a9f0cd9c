/*
 * Wraps an AlertDialog whose content is one of two inflated layouts, chosen by Style. The
 * constructor inflates the layout and looks up its title, content and button views, then creates
 * and shows the dialog at once, so a new instance is on screen without a call to showDialog. A
 * click on either button runs the listener stored at that moment and then dismisses the dialog, so
 * listeners set after construction still take effect. The text setters skip any view the chosen
 * layout does not contain.
 */
package com.cylavik.im.ui.base.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cylavik.im.ui.R;

public class CustomAlertDialog {
    private Context context;
    private AlertDialog alertDialog;
    private Style style;
    /**
     * Nothing changes this after construction, so the back key can always cancel the dialog.
     */
    private boolean cancelable = true;
    private View contentView;

    private TextView titleTv;
    private View titleLine;
    private TextView contentTv;
    private TextView cancelTv;
    private TextView okTv;

    private View.OnClickListener cancelListener;
    private View.OnClickListener okListener;

    public interface DialogCallback {
    }

    public enum Style {
        ONE_BUTTON,
        TWO_BUTTON
    }

    public CustomAlertDialog(Context context, Style style) {
        this.style = style;
        this.context = context;
        // initViews must run first, because initDialog installs contentView as the dialog's
        // content.
        initViews(context);
        initDialog(context);
    }

    private void initDialog(Context context) {
        alertDialog = new AlertDialog.Builder(context, R.style.MyDialog).create();
        alertDialog.setCancelable(cancelable);
        // Showing before setContentView lets the custom view replace the content the AlertDialog
        // installs when it is first created.
        alertDialog.show();
        // Adds 20dp of window padding on the left and right; at density 2.0 that is 40px on each
        // side.
        alertDialog.getWindow().getDecorView().setPadding(dpToPx(20), 0, dpToPx(20), 0);
        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // no cancel callback is ever registered
            }
        });
        alertDialog.setContentView(contentView);
    }

    private float getDensity() {
        return context.getResources().getDisplayMetrics().density;
    }

    private void initViews(Context context) {
        // Switching on a null style throws NullPointerException, so a Style value is required.
        switch (style) {
            case TWO_BUTTON:
                contentView = LayoutInflater.from(context).inflate(R.layout.layout_dialog_two_button, null);
                break;
            case ONE_BUTTON:
                contentView = LayoutInflater.from(context).inflate(R.layout.layout_dialog_one_button, null);
                break;
        }
        // Each lookup returns null if the chosen layout lacks that id; the button binding and the
        // setters check for this.
        titleTv = contentView.findViewById(R.id.dialog_title_tv);
        titleLine = contentView.findViewById(R.id.title_line);
        contentTv = contentView.findViewById(R.id.dialog_content_tv);
        cancelTv = contentView.findViewById(R.id.dialog_cancel_tv);
        okTv = contentView.findViewById(R.id.dialog_ok_tv);
        bindClickListeners();
    }

    private void bindClickListeners() {
        if (null != cancelTv) {
            cancelTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != cancelListener) {
                        cancelListener.onClick(v);
                    }
                    // The dialog is dismissed even when no cancel listener is set, and only after
                    // the listener has run.
                    alertDialog.dismiss();

                }
            });
        }
        if (null != okTv) {
            okTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != okListener) {
                        okListener.onClick(v);
                    }
                    alertDialog.dismiss();
                }
            });
        }
}

    public int dpToPx(int dp) {
        // Rounds to the nearest pixel: 15dp at density 1.5 is 22.5, plus 0.5 gives 23.
        return (int) (dp * getDensity() + 0.5);
    }

    public void dismissDialog() {
        if (null != alertDialog && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
    }

    public void setContentText(CharSequence content) {
        if (null != contentTv) {
            contentTv.setText(content);
        }
    }

    public void setCancelListener(View.OnClickListener listener) {
        this.cancelListener = listener;

    }

    public void setOkListener(View.OnClickListener listener) {
        this.okListener = listener;
    }

    public void setOkText(int textRes) {
        if (null != okTv) {
            okTv.setText(textRes);
        }
    }

    /**
     * The constructor always assigns alertDialog, so in practice this re-shows a dismissed dialog,
     * which keeps its views and listeners.
     */
    public void showDialog() {
        if (null == alertDialog) {
            initDialog(context);
        } else {
            if (!alertDialog.isShowing()) {
                alertDialog.show();
            }
        }
    }
}
