package com.cylavik.crm.biz.pay.upos;

/**
 * Hands the UMS POS plugin's result code (0 paid, -1 failed, else cancelled) to the one listener.
 */
public class UPosManager {

    private static final UPosManager INSTANCE = new UPosManager();

    private OnUPosPayListener listener;

    public static UPosManager getInstance() {
        return INSTANCE;
    }

    private UPosManager() {
    }

    public void setOnUPosPayListener(OnUPosPayListener listener) {
        this.listener = listener;
    }

    public void onUPosPayResult(int resultCode) {
        if (listener != null) {
            listener.onUPosPayResult(resultCode);
        }
    }

    public interface OnUPosPayListener {
        void onUPosPayResult(int resultCode);
    }
}
