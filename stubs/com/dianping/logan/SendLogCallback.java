/* Stand-in for the Logan log SDK's upload callback (not served by any registry). */
package com.dianping.logan;

public interface SendLogCallback {
    void onLogSendCompleted(int statusCode, byte[] data);
}
