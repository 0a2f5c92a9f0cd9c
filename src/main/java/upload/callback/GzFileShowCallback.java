/*
 * Listener that gets a GZFileShowHandler when a file shows, or an error text.
 */
package upload.callback;

import com.torsavex.awesome.file.upload2.model.GZFileShowHandler;

/**
 * 文件渲染成功/失败回调
 */
public interface GzFileShowCallback {

    void onFileShow(GZFileShowHandler gzFileShowHandler);

    void onError(String error);
}
