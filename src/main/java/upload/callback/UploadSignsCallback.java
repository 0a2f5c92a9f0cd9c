/*
 * Listener that gets UploadSignsV2 on success, or an error code and message.
 */
package upload.callback;

import com.torsavex.awesome.file.upload2.model.UploadSignsV2;

public interface UploadSignsCallback {
    void onSuccess(UploadSignsV2 uploadSigns);
    void onFailure(int errorCode, String msg);
}
