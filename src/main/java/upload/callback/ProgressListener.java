/*
 * Listener that gets upload progress as a current count out of a total.
 */
package upload.callback;

/**
 * 文件上传的进度
 */
public interface ProgressListener {
    void onProgress(int total, int current);
}
