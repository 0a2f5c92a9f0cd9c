/* Stand-in for the Logan log SDK's status listener (not served by any registry). */
package com.dianping.logan;

public interface OnLoganProtocolStatus {
    void loganProtocolStatus(String cmd, int code);
}
