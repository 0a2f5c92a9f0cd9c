/*
 * Listener that gets either a GrayModel result or an error text.
 */
package upload.callback;

import com.torsavex.awesome.file.upload2.model.GrayModel;

/**
 * 灰度模式结果
 */
public interface GrayModelCallback {
    void onGrayModel(GrayModel grayModel);
    void onError(String error);
}
