package uploadutil;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.torsavex.awesome.file.upload2.common.FilePrefixNameEnum;
import com.torsavex.awesome.file.upload2.model.UploadParamsV2;
import com.torsavex.awesome.file.upload2.network.UploadRequestV2;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.HttpUrl;

/**
 * Helpers of the file show step: the kind of a file key (its prefix, FilePrefixNameEnum) and the
 * addresses built on the device for the kinds whose host is known, the upload server's file path.
 */
public final class UploadUtils {
    private static final String FILE_PATH = "upload/file/";

    private UploadUtils() {
    }

    /** The names that are neither null nor blank, in order. */
    public static List<String> filterInvalidFileNames(List<String> fileNames) {
        List<String> result = new ArrayList<>();
        for (String name : fileNames) {
            if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(name.trim())) {
                result.add(name);
            }
        }
        return result;
    }

    /** The page's operations (e.g. resize) as the JSON the show server takes, for that file. */
    public static String convertOperations(List<Map<String, Object>> operations, String fileName, boolean isPrivate) {
        Map<String, Object> converted = new LinkedHashMap<>();
        converted.put("file", fileName);
        converted.put("private", isPrivate);
        converted.put("ops", operations);
        return JSON.toJSONString(converted);
    }

    /** The operation, URL-encoded; null without one. */
    public static String encodeOperation(String operation) {
        if (TextUtils.isEmpty(operation)) {
            return null;
        }
        try {
            return URLEncoder.encode(operation, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public static boolean isLocalUrlFileName(String name) {
        return FilePrefixNameEnum.LOCAL.matches(name);
    }

    public static boolean isBosFileName(String name) {
        return FilePrefixNameEnum.BOS.matches(name);
    }

    public static boolean isMigratedFileName(String name) {
        return FilePrefixNameEnum.MIGRATED.matches(name);
    }

    public static boolean isRemoteFileName(String name) {
        return FilePrefixNameEnum.REMOTE.matches(name);
    }

    public static boolean isRemoteOnlyFileName(String name) {
        return FilePrefixNameEnum.PRIVATE.matches(name);
    }

    public static boolean isServerSignedFileName(String name) {
        return FilePrefixNameEnum.SIGNED.matches(name);
    }

    public static boolean isServerResolvedFileName(String name) {
        return FilePrefixNameEnum.RESOLVED.matches(name);
    }

    public static Map<String, String> buildLocalUrls(String operation, List<String> fileNames, String https) {
        return buildUrls(fileNames, https, "operation", operation);
    }

    public static Map<String, String> buildBosUrls(String operation, List<String> fileNames, String https) {
        return buildUrls(fileNames, https, "operation", operation);
    }

    /** Migrated files are kept under their business, so the address names it. */
    public static Map<String, String> buildMigratedUrls(UploadParamsV2 params, List<String> fileNames, String https) {
        return buildUrls(fileNames, https, "app_id", params.getBizId());
    }

    /**
     * Each name's address on the upload server's file path; https "1" asks for the https scheme.
     * The extra query parameter is left out when its value is empty.
     */
    private static Map<String, String> buildUrls(List<String> fileNames, String https, String key, String value) {
        Map<String, String> urls = new LinkedHashMap<>();
        for (String name : fileNames) {
            HttpUrl.Builder url = HttpUrl.get(UploadRequestV2.getInstance().getBaseUrl() + FILE_PATH + name).newBuilder();
            if ("1".equals(https)) {
                url.scheme("https");
            }
            if (!TextUtils.isEmpty(value)) {
                url.addQueryParameter(key, value);
            }
            urls.put(name, url.build().toString());
        }
        return urls;
    }
}
