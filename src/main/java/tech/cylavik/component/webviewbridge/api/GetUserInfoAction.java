/*
 * Answers the "getUserInfo" action synchronously with the user fields supplied at construction.
 * The fields are renamed to the keys JavaScript reads, e.g. userName becomes "username" and userId
 * becomes "user_id". Any input is accepted, since checkParams always returns true.
 */
package tech.cylavik.component.webviewbridge.api;

import android.app.Activity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class GetUserInfoAction extends BaseJsAction {

    private UserInfo mUserInfo;

    /**
     * The instance stores and keeps the holder passed here.
     */
    public GetUserInfoAction(UserInfo userInfo) {
        this.mUserInfo = userInfo;
    }

    /**
     * Leaves mUserInfo null, in which case execute returns an empty JSON object.
     */
    public GetUserInfoAction() {}

    /**
     * Plain Serializable holder whose public fields stay null unless assigned.
     */
    public static class UserInfo implements Serializable {
        public String userName;
        public String phone;
        public String userId;
        public String longUserId;
        public String token;
        public String email;
        //加密后的手机号
        public String enPhone;
        public String maskPhone;
    }
    @Override
    public String getActionName() {
        return "getUserInfo";
    }

    @Override
    public boolean checkParams(Object data) {
        return true;
    }

    @Override
    public Object execute(Activity activity) {
        JSONObject jsonObject = new JSONObject();
        if (mUserInfo != null) {
            try {
                // JSONObject.put with a null value removes the key, so unset fields are left out
                // of the reply rather than sent as null.
                jsonObject.put("username", mUserInfo.userName);
                jsonObject.put("phone", mUserInfo.phone);
                jsonObject.put("user_id", mUserInfo.userId);
                jsonObject.put("long_user_id", mUserInfo.longUserId);
                jsonObject.put("email", mUserInfo.email);
                jsonObject.put("token", mUserInfo.token);
                jsonObject.put("enPhone", mUserInfo.enPhone);
                jsonObject.put("maskPhone", mUserInfo.maskPhone);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonObject;
    }
}
