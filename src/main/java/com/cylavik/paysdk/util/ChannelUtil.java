/*
 * Decides whether a pay type code is one this SDK handles, and picks its icon. The codes are split
 * across four fixed sets. POS codes are accepted only when the matching POS class can be loaded,
 * which hasClass checks by reflection on every call. Any code outside the WX and ALI sets gets the
 * union_pay icon.
 */
package com.cylavik.paysdk.util;

import com.cylavik.im.paysdk.R;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Which pay modes this SDK can take, their icons, and whether the POS SDKs are in the app.
 */
public class ChannelUtil {

    private static final Set<String> WX = new HashSet<>(Arrays.asList("4", "8", "9", "80", "91"));
    private static final Set<String> ALI = new HashSet<>(Arrays.asList("5", "10", "50", "51", "101"));
    private static final Set<String> POS = new HashSet<>(Arrays.asList("6", "601", "602", "120", "121", "130", "140"));
    private static final Set<String> OTHER = new HashSet<>(Arrays.asList("16", "33", "131", "132", "141", "142", "212", "301"));

    /**
     * The holder idiom creates INSTANCE only on the first getInstance call, and class
     * initialisation makes that creation thread-safe without locking.
     */
    private static class Holder {
        private static final ChannelUtil INSTANCE = new ChannelUtil();
    }

    public static ChannelUtil getInstance() {
        return Holder.INSTANCE;
    }

    private ChannelUtil() {
    }

    /**
     * A ClassNotFoundException means the class is not on the app's class path, and that is
     * reported as false.
     */
    private static boolean hasClass(String name) {
        try {
            Class.forName(name);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /** The UMS POS plugin is in the app. */
    public boolean isIntegratedUpos() {
        return hasClass("com.chinaums.mposplugin.aar.UmsPayManager");
    }

    /** The HF POS screen is in the app. */
    public boolean isIntegratedHF() {
        return hasClass("com.cylavik.hfpay.ui.HFPayActivity");
    }

    public boolean isSupportChanel(String payType) {
        if (payType == null) {
            return false;
        }
        // POS codes are routed by their first character. "6", "601" and "602" need the UMS plugin,
        // while "120", "121", "130" and "140" need the HF screen.
        if (POS.contains(payType)) {
            return payType.startsWith("6") ? isIntegratedUpos() : isIntegratedHF();
        }
        // Codes in none of the four sets, such as "7", are not supported.
        return WX.contains(payType) || ALI.contains(payType) || OTHER.contains(payType);
    }

    /**
     * A null or unknown payType is in neither set, so it falls through to union_pay.
     */
    public int getIconRes(String payType) {
        if (WX.contains(payType)) {
            return R.drawable.pay_icon_wx;
        }
        if (ALI.contains(payType)) {
            return R.drawable.pay_icon_ali;
        }
        return R.drawable.union_pay;
    }
}
