/*
 * Shows download progress in an untitled dialog with a title line, size and speed text, and a
 * progress bar, all inflated from one layout and bound once at construction. Callers set the bar's
 * maximum and then push progress and text updates through the setters. Each setter does nothing if
 * its view was not found in the layout.
 */
package upgrade;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torsavex.awesome.upgradeview2.R;

final class DownloadProgressDialog extends Dialog {

    private LayoutInflater inflater;
    private View rootView;
    private TextView titleView;
    private TextView sizeView;
    private TextView speedView;
    private ProgressBar progressBar;

    public DownloadProgressDialog(Context context) {
        super(context);
        initView(context);
    }

    /**
     * requestFeature must come before setContentView, and the transparent background leaves only
     * the layout's own shape visible.
     */
    private void initView(Context context) {
        inflater = LayoutInflater.from(context);
        Window window = getWindow();
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        rootView = inflater.inflate(R.layout.com_upgradeview2_dialog_progress_view, null);
        bindViews();
        setContentView(rootView);
    }

    private void bindViews() {
        titleView = rootView.findViewById(R.id.tv_upgradeview2_title);
        sizeView = rootView.findViewById(R.id.tv_upgradeview2_size);
        speedView = rootView.findViewById(R.id.tv_upgradeview2_speed);
        progressBar = rootView.findViewById(R.id.pb_upgradeview2_bar);
    }

    /**
     * Progress is measured against this maximum; for example, max 100 with progress 40 fills 40
     * percent of the bar.
     */
    public void setMax(int max) {
        if (progressBar != null) {
            progressBar.setMax(max);
        }
    }

    public void setTitleText(CharSequence text) {
        if (titleView != null) {
            titleView.setText(text);
        }
    }

    public void setProgress(int progress) {
        if (progressBar != null) {
            progressBar.setProgress(progress);
        }
    }

    public void setSizeText(String text) {
        if (sizeView != null) {
            sizeView.setText(text);
        }
    }

    public void setSpeedText(String text) {
        if (speedView != null) {
            speedView.setText(text);
        }
    }

    /**
     * Window gravity and size are set after super.show, so the shown window ends up centred, full
     * screen width and as tall as its content. Any failure is printed and swallowed, leaving the
     * dialog on screen with its default layout.
     */
    @Override
    public void show() {
        super.show();
        try {
            getWindow().setGravity(Gravity.CENTER);
            getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            getWindow().setContentView(rootView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
