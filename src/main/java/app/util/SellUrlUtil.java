/*
 * Returns fixed privacy document URLs chosen by BuildUtils. TEST is checked first, then SIM, and
 * any other environment gets the production address. The two methods differ only in the path
 * parameter.
 */
package app.util;

import android.util.Log;

public class SellUrlUtil {

    public static final String getPrivacyPolicyUrl() {
        // The labels in these logs name other methods, but the values logged come from isTestEnv
        // and isSimEnv.
        Log.d("SellUrlUtil", "BuildUtils.isDebug() = " + BuildUtils.isTestEnv());
        Log.d("SellUrlUtil", "BuildUtils.isPre() = " + BuildUtils.isSimEnv());
        if (BuildUtils.isTestEnv()) {
            return "https://sell.test.example/v2/tools/protocol?path=sell_app_setup_privacy&businessType=wordTool&platformKey=csp&hideTitlebar=1";
        } else if (BuildUtils.isSimEnv()) {
            return "https://sell-preview.staging.example/v2/tools/protocol?path=sell_app_setup_privacy&businessType=wordTool&platformKey=csp&hideTitlebar=1";
        } else {
            return "https://sell.prod.example/v2/tools/protocol?path=sell_app_setup_privacy&businessType=wordTool&platformKey=csp&hideTitlebar=1";
        }
    }

    public static final String getUserPrivacyUrl() {
        if (BuildUtils.isTestEnv()) {
            return "https://sell.test.example/v2/tools/protocol?path=sell_app_setup_user_privacy&businessType=wordTool&platformKey=csp&hideTitlebar=1";
        } else if (BuildUtils.isSimEnv()) {
            return "https://sell-preview.staging.example/v2/tools/protocol?path=sell_app_setup_user_privacy&businessType=wordTool&platformKey=csp&hideTitlebar=1";
        } else {
            return "https://sell.prod.example/v2/tools/protocol?path=sell_app_setup_user_privacy&businessType=wordTool&platformKey=csp&hideTitlebar=1";
        }
    }
}
