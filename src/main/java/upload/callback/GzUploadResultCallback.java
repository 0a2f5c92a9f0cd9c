package upload.callback;

import com.torsavex.awesome.file.upload2.model.GzUploadResultModel;

import java.util.List;

/**
 * There is no error method; failed uploads arrive through failModel and onResults, so check both
 * lists.
 */
public interface GzUploadResultCallback {
    /**
     * 上传结果回调  所有结果顺序返回，既有失败，也有成功，发生在失败或成功后
     */
    void onResults(List<GzUploadResultModel> models);

    /**
     * 上传成功，会包含所有文件的状态
     * @param successModel 上传成功的文件
     * @param failModel 上传失败的文件
     * @param totalCount 总文件数
     * @param finishMp4FilePath mp4转码之后的文件保存位置
     */
    void onUploaded(List<GzUploadResultModel> successModel, List<GzUploadResultModel> failModel, int totalCount, String finishMp4FilePath);


}
