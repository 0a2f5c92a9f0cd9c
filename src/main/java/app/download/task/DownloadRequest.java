/*
 * Mutable description of one download: the URL, where to save the file, the request method and
 * body, extra headers, and the restart and resume flags. The constructor fills the URL and path
 * fields, setters adjust the rest, and toString gives a one-line summary for logging.
 */
package app.download.task;

import com.torsavex.awesome.file.download.protocol.Request;

import java.util.HashMap;
import java.util.Map;

public class DownloadRequest {
    /**
     * 配置默认属性值
     */
    public DownloadRequest(String downloadUrl, String saveName, String saveDirPath, String actionType) {
        // saveDirPath is stored as fileSave and actionType as targetPath, so the two directory
        // getters return different arguments.
        this.url = downloadUrl;
        this.fileName = saveName;
        this.fileSave = saveDirPath;
        this.targetPath = actionType;
    }

    public String getFileSave() {
        return fileSave;
    }


    /**
     * id stays 0 until setId is called.
     */
    public int getId() {
        return id;
    }

    /**
     * Return post content
     */
    public String getPostContent() {
        return postContent;
    }

    public Request.Type getRequestType() {
        return requestType;
    }

    /**
     * Get special headers
     */
    public Map<String, String> getSpecialHeadersMap() {
        // The live map is returned, so headers a caller adds through it become part of this
        // request.
        return specialHeaders;
    }

    /**
     * Return target path
     */
    public String getTargetPath() {
        return targetPath;
    }

    /**
     * Return post content type
     */
    public String getPostContentType() {
        return postContentType;
    }

    public String getUrl() {
        return url;
    }

    /**
     * 是否强制重传
     */
    public boolean isForceRestart() {
        return forceRestart;
    }

    /**
     * 是否支持断点续传
     */
    public boolean isBreakpointResume() {
        return breakpointResume;
    }

    /**
     * Local id
     */
    private int id;

    private String url;

    /**
     * Requests default to GET, and postContent and postContentType stay null unless they are set.
     */
    private Request.Type requestType = Request.Type.GET;

    /**
     * 指定下载的文件名
     */
    private String fileName;
    /**
     * 指定下载到的本地目录地址
     */
    private String fileSave;

    /**
     * 调起下载时指定的目录
     */
    private String targetPath;

    private String postContent;

    private String postContentType;

    private Map<String, String> specialHeaders = new HashMap<>();

    //是否强制重传
    private boolean forceRestart;

    //是否支持断点续传
    private boolean breakpointResume = false;

    /**
     * Set ID for mark this request
     */
    public void setId(int id) {
        this.id = id;
    }

    public void setBreakpointResume(boolean breakpointResume) {
        this.breakpointResume = breakpointResume;
    }

    public void setForceRestart(boolean forceRestart) {
        this.forceRestart = forceRestart;
    }

    /**
     * Set post content type
     */
    public void setPostContentType(String postContentType) {
        this.postContentType = postContentType;
    }

    /**
     * Set url to download
     */
    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        // fileName, postContentType and forceRestart are left out of the summary, and a null
        // postContent or url prints as "null".
        return String.format(
                "req: id=%d, requestType=%s, url=%s, fileSave=%s, targetPath=%s, postContent=%s,"
                        + " isBreakpointResume=%s, specialHeaders=%s", id, requestType.toString(), url, fileSave, targetPath, postContent,
                String.valueOf(breakpointResume), specialHeaders.toString());
    }
}
