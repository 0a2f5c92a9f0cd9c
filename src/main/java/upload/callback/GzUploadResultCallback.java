package upload.callback;

import com.torsavex.awesome.file.upload2.model.GzUploadResultModel;

import java.util.List;

/**
 * There is no error method: a failed upload arrives through onUploaded with its code, and the files
 * that did go through are in its successModel.
 */
public interface GzUploadResultCallback {
    /**
     * 上传结果回调  所有文件都上传成功时，按顺序返回
     */
    void onResults(List<GzUploadResultModel> models);

    /**
     * 上传失败，会包含所有文件的状态
     * @param successModel 上传成功的文件
     * @param failModel 上传失败的文件
     * @param code 错误码
     * @param message 错误信息
     */
    void onUploaded(List<GzUploadResultModel> successModel, List<GzUploadResultModel> failModel, int code, String message);


}
