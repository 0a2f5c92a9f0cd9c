/*
 * Switches a screen among three views found by id under one root, keeping exactly one visible and
 * the other two gone. The retry listener fires on taps on the error view, and the error and empty
 * states share that same view.
 */
package loading;

import android.view.View;
import android.widget.TextView;

/**
 * Shows one of a screen's content, error and loading views. A tap on the error view retries; an
 * error view that is a TextView shows the message.
 */
public class LayoutLoadingHelper {

    private final View content;
    private final View error;
    private final View loading;

    public LayoutLoadingHelper(View root, int contentId, int errorId, int loadingId, final RetryListener listener) {
        // All three ids must be present under root, because the click listener and show use these
        // views without null checks.
        content = root.findViewById(contentId);
        error = root.findViewById(errorId);
        loading = root.findViewById(loadingId);
        error.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRetry();
                }
            }
        });
    }

    public void showLoading() {
        show(loading);
    }

    public void showContent() {
        show(content);
    }

    public void showError(String message) {
        // A non-TextView error view keeps its own content and the message is dropped.
        if (error instanceof TextView) {
            ((TextView) error).setText(message);
        }
        show(error);
    }

    public void showEmpty(String message) {
        showError(message);
    }

    private void show(View view) {
        // Each call sets all three views, so the result does not depend on which view was shown
        // before.
        content.setVisibility(view == content ? View.VISIBLE : View.GONE);
        error.setVisibility(view == error ? View.VISIBLE : View.GONE);
        loading.setVisibility(view == loading ? View.VISIBLE : View.GONE);
    }

    public interface RetryListener {
        void onRetry();
    }
}
