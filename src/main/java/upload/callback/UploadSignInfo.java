package upload.callback;

/**
 * Extra sign information for one file's request body; the upload sends none.
 */
public class UploadSignInfo {
}
