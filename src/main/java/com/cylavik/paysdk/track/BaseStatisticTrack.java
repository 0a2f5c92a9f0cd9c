/*
 * Adds the common cashier fields to a StatisticTrack: setCommonTrack writes requestSn, the current
 * MTI and the shared previous MTI, plus any extra JSON as a string.
 */
package com.cylavik.paysdk.track;

import android.content.Context;

import com.cylavik.statistic.StatisticTrack;

import org.json.JSONObject;

/**
 * The cashier's tracks: each carries the order, its position id (MTI: page.area.element.index)
 * and the previous position (pMTI).
 */
public class BaseStatisticTrack extends StatisticTrack {
    private static final String PAGE = "cashier";
    /**
     * Shared by all instances and volatile, so a value set by updatePMTI on one thread is seen by
     * tracks built on another; it starts empty.
     */
    private static volatile String sPMTI = "";

    public BaseStatisticTrack(Context context, String eventId) {
        super(eventId);
    }

    public static String generateMTI(String area, String element, String index) {
        // Example: generateMTI("pay", "btn", "0") gives "cashier.pay.btn.0".
        return PAGE + "." + area + "." + element + "." + index;
    }

    public static void updatePMTI(String pMTI) {
        // Null is stored as an empty string, so tk_p_mti is never null.
        sPMTI = pMTI == null ? "" : pMTI;
    }

    public void setCommonTrack(String requestSn, String mti) {
        setCommonTrack(requestSn, mti, null);
    }

    public void setCommonTrack(String requestSn, String mti, JSONObject extra) {
        putParams("requestSn", requestSn == null ? "" : requestSn);
        putParams("tk_mti", mti);
        putParams("tk_p_mti", sPMTI);
        if (extra != null) {
            putParams("extra", extra.toString());
        }
    }
}
