package download;

/**
 * Events of one APK download as the upgrade tasks take them: progress in percent, the finished
 * file's path, or a failure code and message. The expected size is set before the download starts.
 */
public interface DownloadCallback {
    void onStart();

    void onProgress(int progress);

    void onFinish(String filePath);

    void onFailure(int code, Object msg);

    void onCancel();

    long getTotalSize();

    void setTotalSize(long totalSize);
}
