/* Stand-in for the Jiguang JVerification SDK's pre-fetch callback (see JVerificationInterface). */
package cn.jiguang.verifysdk.api;

import org.json.JSONObject;

public interface PreLoginListener {
    void onResult(int code, String content, String operator, String securityNum, JSONObject operatorReturn);
}
