package executor;

/**
 * Callbacks of work handed to TaskExecutor.
 */
public final class Callbacks {
    private Callbacks() {
    }

    public interface UploadResultCallback {
        void onResult(String path);
    }
}
