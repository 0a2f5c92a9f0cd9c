/*
 * Builds a two-button confirmation dialog from one inflated layout, with a title, a message, an
 * optional URL line, an optional checkbox and cancel and ok buttons. The constructor inflates and
 * binds the views first, then fills in the text, hides the cancel button or checkbox if asked, and
 * wires the button handlers. The public setters restyle or relabel the bound views afterwards, so
 * they must run after construction. Button clicks go to a DialogButtonListener and then close the
 * dialog unless auto-dismiss was turned off. Checkbox toggles go to a CheckedChangeListener, which
 * can be set at any time.
 */
package upgrade;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.text.Layout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torsavex.awesome.upgradeview2.R;

final class ConfirmDialog extends Dialog {

    private LayoutInflater inflater;
    private View rootView;
    private TextView titleView;
    private TextView contentView;
    private TextView urlView;
    private LinearLayout cancelButton;
    private LinearLayout okButton;
    private LinearLayout buttonContainer;
    private CheckBox tipCheckBox;
    private DialogButtonListener clickListener;
    private CheckedChangeListener checkListener;
    /**
     * Defaults to true, so the buttons close the dialog after calling the listener; the install
     * prompt in UpgradeManager turns it off.
     */
    private boolean autoDismiss = true;

    /**
     * initView must run before the text and listener setters because they write to the bound
     * views; showCancel false and showAlert false set the cancel button and checkbox to GONE, so
     * they take no space.
     */
    public ConfirmDialog(Context context, String title, String content, DialogButtonListener listener, boolean showCancel,
                         boolean showAlert) {
        super(context);
        initView(context);
        setTitleText(title);
        setContentText(content);
        if (!showCancel) {
            cancelButton.setVisibility(View.GONE);
        }
        int tipVisibility = showAlert ? View.VISIBLE : View.GONE;
        tipCheckBox.setVisibility(tipVisibility);
        setClickListener(listener);
    }

    @SuppressLint("InflateParams")
    private void initView(Context context) {
        inflater = LayoutInflater.from(context);
        Window window = getWindow();
        // requestFeature has to be called before setContentView below, or the window rejects it;
        // removing the title bar leaves only the inflated layout.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background lets the layout's own background show without the
        // default dialog frame around it.
        window.setBackgroundDrawableResource(android.R.color.transparent);
        // Inflated with no parent, so the root's layout parameters come from the dialog window
        // rather than a container; the lint warning about this is suppressed above.
        rootView = inflater.inflate(R.layout.com_upgradeview2_dialog_confirm_view, null);
        bindViews();
        setContentView(rootView);
    }

    private void bindViews() {
        titleView = rootView.findViewById(R.id.tv_upgradeview2_title);
        contentView = rootView.findViewById(R.id.tv_upgradeview2_content);
        // The listener is never removed, so every layout pass rechecks the line count; only a pass
        // that finds exactly two lines changes the view, while one line or three lines return
        // untouched.
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Layout layout = contentView.getLayout();
                if (contentView != null && layout != null) {
                    int lines = layout.getLineCount();
                    if (lines != 2) {
                        return;
                    }
                    // Pin the current height once the content spans two lines, then lift the line limit
                    int height = contentView.getHeight();
                    contentView.setMaxHeight(height);
                    contentView.setMaxLines(Integer.MAX_VALUE);
                }
            }
        });
        urlView = rootView.findViewById(R.id.tv_upgradeview2_url);
        cancelButton = rootView.findViewById(R.id.ll_upgradeview2_cancel);
        okButton = rootView.findViewById(R.id.ll_upgradeview2_ok);
        buttonContainer = rootView.findViewById(R.id.ll_upgradeview2_container);
        tipCheckBox = rootView.findViewById(R.id.cb_upgradeview2_tip);
        // The check listener is read at toggle time, so one set later through setCheckListener
        // still receives toggles, and a null one drops them.
        tipCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (checkListener != null) {
                    checkListener.onCheckedChanged(isChecked);
                }
            }
        });
    }

    private void setContentText(String content) {
        if (contentView != null) {
            // Empty or null content leaves whatever text the layout defines instead of blanking
            // it.
            if (TextUtils.isEmpty(content)) {
                return;
            }
            contentView.setText(content);
        }
    }

    private void setClickListener(DialogButtonListener listener) {
        // Both click handlers read clickListener and autoDismiss when clicked, not when wired, so
        // setAutoDismiss called after construction still applies.
        clickListener = listener;
        if (cancelButton != null) {
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener runs before the dismiss, so it still sees the dialog as
                    // showing.
                    if (clickListener != null) {
                        clickListener.onNegativeClick(ConfirmDialog.this, v);
                    }
                    if (autoDismiss) {
                        // The isShowing check skips a second dismiss when the listener has already
                        // closed the dialog, as the update flow in UpgradeManager does.
                        if (ConfirmDialog.this != null && ConfirmDialog.this.isShowing()) {
                            ConfirmDialog.this.dismiss();
                        }
                    }
                }
            });
        }
        if (okButton != null) {
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onPositiveClick(ConfirmDialog.this, v);
                    }
                    if (autoDismiss) {
                        if (ConfirmDialog.this != null && ConfirmDialog.this.isShowing()) {
                            ConfirmDialog.this.dismiss();
                        }
                    }
                }
            });
        }
    }

    private void setTitleText(String title) {
        if (titleView != null) {
            // An empty or null title removes the title row entirely rather than showing a blank
            // bar.
            if (TextUtils.isEmpty(title)) {
                titleView.setVisibility(View.GONE);
            } else {
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(title);
            }
        }
    }

    /**
     * One drawable resource is applied to both the ok and cancel labels; 0 means keep the layout's
     * backgrounds.
     */
    public void setButtonBackground(int resId) {
        TextView tvOk = okButton.findViewById(R.id.tv_upgradeview2_ok);
        if (tvOk != null && resId != 0) {
            tvOk.setBackgroundResource(resId);
        }
        TextView tvCancel = cancelButton.findViewById(R.id.tv_upgradeview2_cancel);
        if (tvCancel != null && resId != 0) {
            tvCancel.setBackgroundResource(resId);
        }
    }

    /**
     * A colour of 0 is taken as none given, so both labels keep their layout colours.
     */
    public void setButtonTextColor(int color) {
        TextView tvOk = okButton.findViewById(R.id.tv_upgradeview2_ok);
        if (tvOk != null && color != 0) {
            tvOk.setTextColor(color);
        }
        TextView tvCancel = cancelButton.findViewById(R.id.tv_upgradeview2_cancel);
        if (tvCancel != null && color != 0) {
            tvCancel.setTextColor(color);
        }
    }

    public void setCancelText(String text) {
        TextView tvCancel = cancelButton.findViewById(R.id.tv_upgradeview2_cancel);
        if (tvCancel != null) {
            tvCancel.setText(text);
        }
    }

    /**
     * With show false only the visibility changes, so a URL passed then is ignored and the old
     * text stays.
     */
    public void setUrl(boolean show, String url) {
        if (show) {
            urlView.setText(url);
            urlView.setVisibility(View.VISIBLE);
        } else {
            urlView.setVisibility(View.GONE);
        }
    }

    /**
     * Turning this off makes the button handlers leave the dialog open, so the listener must
     * dismiss it if that is wanted.
     */
    public void setAutoDismiss(boolean autoDismiss) {
        this.autoDismiss = autoDismiss;
    }

    public void setOkText(String text) {
        TextView tvOk = okButton.findViewById(R.id.tv_upgradeview2_ok);
        if (tvOk != null) {
            tvOk.setText(text);
        }
    }

    public void setCheckListener(CheckedChangeListener checkListener) {
        this.checkListener = checkListener;
    }

    /**
     * A resource id of 0 here, like a colour of 0 in setTitleTextColor, leaves the title as the
     * layout styles it.
     */
    public void setTitleBackground(int resId) {
        if (titleView != null && resId != 0) {
            titleView.setBackgroundResource(resId);
        }
    }

    public void setTitleTextColor(int color) {
        if (titleView != null && color != 0) {
            titleView.setTextColor(color);
        }
    }
}
