package callback;

import android.view.View;

/**
 * A view's click listener that hands the click to its binding with the id the binding gave it.
 */
public final class ClickHandler implements View.OnClickListener {
    private final ClickCallback callback;
    private final int callbackId;

    public ClickHandler(ClickCallback callback, int callbackId) {
        this.callback = callback;
        this.callbackId = callbackId;
    }

    @Override
    public void onClick(View view) {
        callback.onClick(callbackId, view);
    }

    public interface ClickCallback {
        void onClick(int callbackId, View view);
    }
}
