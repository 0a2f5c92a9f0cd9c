/*
 * Holds app configuration values and derives a state code, an on/off flag and a version string
 * from them. Success and code come from BaseConfig.
 */
package app.config2;

import strings.StringUtils;

public class AppConfig extends BaseConfig {
    /** appKey */
    public String appKey;
    /** token */
    public String token;
    public String switchFlag;
    public String versionCode;
    /** 签名 */
    public String signature;
    /** bizId */
    public String bizId;
    /** packageName */
    public String packageName;
    /** 渠道名 */
    public String channelName;

    public String extra = "";

    public AppConfig() {
    }

    public AppConfig(String appKey, String bizId, String token) {
        this.appKey = appKey;
        this.bizId = bizId;
        this.token = token;
    }

    /**
     * A successful config gives 1 only when appKey is non-empty, otherwise 2. A failed one gives 3
     * for code "APPKEY_ERROR" and 2 for any other code.
     */
    public int checkState() {
        if (success) {
            if (StringUtils.isEmpty(appKey)) {
                return 2;
            } else {
                return 1;
            }
        } else {
            return "APPKEY_ERROR".equals(code) ? 3 : 2;
        }
    }

    public boolean isEnabled() {
        // Only the exact string "1" enables; null or any other value disables.
        return "1".equals(switchFlag);
    }

    public String getVersionCode() {
        // A null version reads as "0".
        return versionCode == null ? "0" : versionCode;
    }
}
