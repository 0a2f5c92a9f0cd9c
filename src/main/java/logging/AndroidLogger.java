/*
 * Sends messages to Android's debug log under one shared tag, each prefixed with this logger's own
 * tag.
 */
package logging;

import android.util.Log;

public class AndroidLogger extends AbstractLogger {
    String tag;
    public AndroidLogger(String tag) {
        this.tag = tag;
    }

    @Override
    public void log(String msg) {
        Log.d("isoparser", tag + ":" + msg);
    }
}
