/*
 * Stand-in for the HF mobile POS SDK, which no registry serves. It takes no payment: pay answers
 * RESULT_CANCEL unless a test sets the next answer with setNextResult.
 */
package hfpos;

import android.content.Context;
import android.os.Bundle;

public final class HfPosTerminal {

    public static final int RESULT_CANCEL = -2;

    public interface Callback {
        void onResult(int code);
    }

    private static volatile Integer nextResult;
    private static volatile String lastDevice;

    private HfPosTerminal() {
    }

    public static void setNextResult(Integer code) {
        nextResult = code;
    }

    /** The address of the device the last payment was sent to. */
    public static String getLastDevice() {
        return lastDevice;
    }

    public static void pay(Context context, String deviceAddress, Bundle order, Callback callback) {
        lastDevice = deviceAddress;
        Integer result = nextResult;
        nextResult = null;
        callback.onResult(result != null ? result : RESULT_CANCEL);
    }
}
