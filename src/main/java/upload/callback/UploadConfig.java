package upload.callback;

import java.util.Map;

/**
 * Listener set on GzFileUploader: gets every upload record the monitor reports, as a map it may
 * add to.
 */
public interface UploadConfig {
    void onUploadRecord(Map<String, Object> record);
}
