/*
 * Listener that gets either a map of string results or an error text.
 */
package upload.callback;

import java.util.Map;

public interface StringMapCallback {
    void onResult(Map<String, String> result);

    void onError(String error);
}
