package pay;

import android.app.Activity;

import com.cylavik.paysdk.IPayListener;
import com.cylavik.paysdk.PayManager;
import com.cylavik.paysdk.PayResultData;

/**
 * The app's side of a payment started from a page: starts the pay center for the order and
 * remembers that it did, so WeChat's result is handed to the pay center only while that payment
 * is open. The payment ends with its result or with the user going back.
 */
public final class PayResultState {

    private static final PayResultState INSTANCE = new PayResultState();

    private volatile boolean enabled;
    private volatile boolean paying;

    public static PayResultState getInstance() {
        return INSTANCE;
    }

    private PayResultState() {
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isFromPayCenter() {
        return enabled && paying;
    }

    public void startPay(Activity activity, String requestSn, IPayListener listener) {
        paying = true;
        PayManager.getInstance().init(null, null, new IPayListener() {
            @Override
            public void onResp(PayResultData data) {
                paying = false;
                listener.onResp(data);
            }

            @Override
            public void onBack() {
                paying = false;
                listener.onBack();
            }
        });
        PayManager.getInstance().startPay(activity, requestSn);
    }
}
