/*
 * Process-wide singleton that relays the result code of a mobile POS payment to one registered
 * listener. onUposDone forwards the code if a listener is set and drops it otherwise; setting a
 * new listener replaces the old one, and passing null clears it.
 */
package com.cylavik.hfpay;

public class HFPayManager {

    public static final int
            DEFAULT_RESULT = 0;

    /**
     * 单例
     */
    private static final HFPayManager HF_PAY_MANAGER = new HFPayManager();

    /**
     * 实例
     * @return HFPayManager
     */
    public static HFPayManager getInstance() {
        return HF_PAY_MANAGER;
    }

    private OnHFPosPayListner onHFPosPayListner;

    private HFPayManager() {
    }

    /**
     * 汇付移动POS 支付回调
     */
    public void onUposDone(int code) {
        if (onHFPosPayListner != null) {
            onHFPosPayListner.onHFPayDone(code);
        }
    }

    /**
     * 设置监听回调
     */
    public void setOnHFPosPayListner(OnHFPosPayListner onHFPosPayListner) {
        this.onHFPosPayListner = onHFPosPayListner;
    }

    public interface OnHFPosPayListner {
        /**
         * 汇付移动POS 支付回调
         */
        void onHFPayDone(int code);
    }
}
