/*
 * Drives login flows through asynchronous LoginApi requests and reports their outcome to a weakly
 * held LoginView. Each public method sends one request, and its callbacks return early when the
 * view is no longer active. Otherwise they parse the JSON response, store values in the
 * LoginConfig singleton and call view methods. The operType string (FROM_NORMAL, FROM_LOGIN or
 * FROM_SENDMSG) decides which errors are shown and which reLoad stage is signalled. Flows chain:
 * loginWithCaptcha may call login with the returned captchId. When register or reportLoginResult
 * fails, it calls login again with the value saved through setAppVersion.
 */
package app.login.presenter;

import api.LoginApi;
import app.login.contract.LoginPresenter;
import app.login.contract.LoginView;
import util.ImageUtils;
import app.net.sign.LoginParams;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.cylavik.im.login.LoginConfig;
import com.cylavik.im.login.bean.LoginInfo;
import com.cylavik.im.login.remote.callback.ResultCallback;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginPresenterImpl extends AbstractPresenter<LoginView> implements LoginPresenter {

    public LoginPresenterImpl(LoginView view) {
        super(view);
    }

    /**
     * Returns true and shows loginError with code -3 only when errorType is -3 and operType is
     * FROM_LOGIN or FROM_SENDMSG; otherwise it shows nothing and returns false. For example, (-3,
     * msg, "FROM_NORMAL") gives false. operType must be non-null because equals is called on it.
     */
    private boolean handleLoginError(int errorType, String msg, String operType) {
        if (errorType == -3
                && (operType.equals("FROM_LOGIN") || operType.equals("FROM_SENDMSG"))) {
            view.get().loginError(-3, errorType, msg);
            return true;
        }
        return false;
    }

    @Override
    public void loginWithCaptcha(String userName, String hidToken, final String operType) {
        LoginApi.getInstance().getCaptchaId(new ResultCallback<Object>() {
            @Override
            public void onError(int errorType, String msg) {
                Log.i("LoginPresenter", "fail operType:"
                        +operType+"  getCaptchaId");
                if(!isViewActive()){
                    return;
                }
                // For FROM_NORMAL a failure is only logged and the view is told nothing.
                if (!operType.equals("FROM_NORMAL")) {
                    if(handleLoginError(errorType, msg, operType)){
                        return;
                    }
                    // A 403 clears the stored value to an empty string and shows a fixed message;
                    // any other code passes the server's msg through with type 1002.
                    if (errorType == 403) {
                        LoginConfig.getInstance().setAppVersion("");
                        view.get().loginError(1002, errorType, "\u7f51\u7edc\u8fde\u63a5\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5!");
                    } else {
                        view.get().loginError(1002,errorType, msg);
                    }
                }
            }

            @Override
            public void onSuccess(Object response) {
                Log.i("LoginPresenter", "success operType:"
                        +operType+"  getCaptchaId");
                if(!isViewActive()){
                    return;
                }
                try {
                    // Expects the response text to hold a top-level data object with captchId and
                    // state; a missing key throws and is only printed.
                    JSONObject jsonObject = new JSONObject(String.valueOf(response)).getJSONObject("data");
                    // setAppVersion returns the config, so the chained setAppType stores state on
                    // the same singleton.
                    LoginConfig.getInstance().setAppVersion(jsonObject.getString("captchId")).
                            setAppType(jsonObject.getInt("state"));
                    view.get().showCaptcha(jsonObject.getInt("state"));

                    // The image is fetched only when state is nonzero, captchId is non-empty and
                    // operType is FROM_NORMAL. For example, state 1 with captchId "abc" calls
                    // login("abc", "FROM_NORMAL"), while state 0 skips it.
                    if (jsonObject.getInt("state") != 0) {
                        if (!TextUtils.isEmpty(jsonObject.getString("captchId")) && operType.equals("FROM_NORMAL")) {
                            login(jsonObject.getString("captchId"), operType);
                        }
                    }
                    // Other flows get reLoad stage 2 whatever state was.
                    if (!operType.equals("FROM_NORMAL")) {
                        view.get().reLoad(operType, 2);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, userName, hidToken);
    }

    @Override
    public void login(String captchaCode, final String operType) {
        LoginApi.getInstance().getCaptchaImage(new ResultCallback<Object>() {
            @Override
            public void onError(int errorType, String msg) {
                if(!isViewActive()){
                    return;
                }
                // Only a -3 error under FROM_LOGIN or FROM_SENDMSG reaches the view; every other
                // failure is dropped silently.
                handleLoginError(errorType, msg, operType);
            }

            @Override
            public void onSuccess(Object response) {
                if(!isViewActive()){
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(String.valueOf(response));
                    // optString yields an empty string when data is absent, which the isEmpty
                    // check below turns into no image at all.
                    String picUrl = String.valueOf(jsonObject.optString("data"));
                    if (!TextUtils.isEmpty(picUrl)) {
                        Bitmap bmp = ImageUtils.toBitmap(picUrl);
                        // A null bitmap is skipped, so the view keeps its previous image.
                        if(bmp != null){
                            view.get().showCaptchaImg(bmp);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, captchaCode);
    }

    @Override
    public void register(String phoneCode, String captchaId, String imgCode, String mobile, final String operType) {

        LoginApi.getInstance().sendLoginCode(new ResultCallback<Object>() {
            @Override
            public void onError(int errorType, String msg) {
                Log.i("LoginPresenter", "fail operType:"
                        +operType+"  sendLoginCode");
                if(!isViewActive()){
                    return;
                }
                // The captcha image is refreshed under FROM_SENDMSG before any error handling, so
                // it happens even when the error turns out to be -3. handleLoginError below still
                // uses the caller's operType.
                login(LoginConfig.getInstance().getAppVersion(), "FROM_SENDMSG");
                if(handleLoginError(errorType, msg, operType)){
                    return;
                }
                // Unlike loginWithCaptcha, errors here are shown for every operType, including
                // FROM_NORMAL.
                if (errorType == 403) {
                    LoginConfig.getInstance().setAppVersion("");
                    view.get().loginError(1002, errorType, "\u7f51\u7edc\u8fde\u63a5\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5!");
                } else {
                    view.get().loginError(1002, errorType, msg);
                }
            }

            @Override
            public void onSuccess(Object response) {
                Log.i("LoginPresenter", "sucess operType:"
                        +operType+"  sendLoginCode");
                if(!isViewActive()){
                    return;
                }
                view.get().startCountDown();
            }
        }, phoneCode, captchaId, imgCode, mobile);

    }

    @Override
    public void loginWithSmsCode(String phoneCode, String captchaId, String imgCode, final String operType) {
        LoginApi.getInstance().needCaptcha(new ResultCallback<Object>() {
            @Override
            public void onError(int errorType, String msg) {
                Log.d("LoginPresenter", "fail operType:"
                        +operType+"  needcaptcha");
                if(!isViewActive()){
                    return;
                }
                if (!operType.equals("FROM_NORMAL")) {
                    if(handleLoginError(errorType, msg, operType)){
                        return;
                    }
                    if (errorType == 403) {
                        LoginConfig.getInstance().setAppVersion("");
                        view.get().loginError(1002, errorType, "\u7f51\u7edc\u8fde\u63a5\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5!");
                    } else {
                        view.get().loginError(1002, errorType, msg);
                    }
                }
            }

            @Override
            public void onSuccess(Object response) {
                Log.d("LoginPresenter", "success operType:"
                        +operType+"  needcaptcha");
                if(!isViewActive()){
                    return;
                }
                try {
                    // captchaId is stored before parsing, so it stays saved even when the response
                    // cannot be parsed.
                    LoginConfig.getInstance().setChannel(captchaId);
                    JSONObject jsonObject = new JSONObject(String.valueOf(response));
                    // Here state is read from the top level of the response, not from a data
                    // object.
                    view.get().showCaptcha(jsonObject.getInt("state"));
                    // Stage 3 is sent only for FROM_SENDMSG while logging is disabled, and stage 4
                    // always for FROM_LOGIN; FROM_NORMAL gets no reLoad.
                    if (!LoginConfig.getInstance().isLogEnabled()) {
                        if (operType.equals("FROM_SENDMSG")) {
                            view.get().reLoad(operType, 3);
                        }
                    }
                    if (operType.equals("FROM_LOGIN")) {
                        view.get().reLoad(operType,4);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (NullPointerException e1) {
                    e1.printStackTrace();
                }
            }
        }, phoneCode, captchaId, imgCode);
    }

    @Override
    public void reportLoginResult(HashMap<String, Object> maps, String loginType, final String operType) {
        // Each request field is read from maps by its key through LoginParams. loginType is passed
        // twice: as an int taken from the map and as the string argument at the end.
        LoginApi.getInstance().accountLogin(new ResultCallback<Object>() {
            @Override
            public void onError(int errorType, String msg) {
                Log.i("LoginPresenter", "fail operType:"
                        +operType+"  valid");
                if(!isViewActive()){
                    return;
                }
                // The captcha image is refreshed under FROM_LOGIN before the error is classified.
                login(LoginConfig.getInstance().getAppVersion(), "FROM_LOGIN");
                if(handleLoginError(errorType, msg, operType)){
                    return;
                }
                if (errorType == 403) {
                    LoginConfig.getInstance().setAppVersion("");
                    view.get().loginError(1002, errorType, "\u7f51\u7edc\u8fde\u63a5\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5!");
                } else {
                    view.get().loginError(1002, errorType, msg);
                }
            }

            @Override
            public void onSuccess(Object response) {
                Log.i("LoginPresenter", "suc operType:"
                        +operType+"  valid");
                if(!isViewActive()){
                    return;
                }
                // Every field is required: one missing key throws JSONException, which is printed
                // and reported through loginError in place of loginDone.
                try {
                    JSONObject jSO = new JSONObject(String.valueOf(response));
                    LoginInfo loginInfo = new LoginInfo();
                    loginInfo.setStatus(jSO.getBoolean("status"));
                    loginInfo.setToken(jSO.getString("token"));
                    JSONObject userInfo = jSO.getJSONObject("userInfo");
                    // UserInfo is an inner class and needs an outer instance; a separate throwaway
                    // LoginInfo serves as that outer object, not loginInfo itself.
                    loginInfo.setUserInfo(new LoginInfo().new UserInfo());
                    loginInfo.getUserInfo().setFullname(userInfo.getString("fullname"));
                    loginInfo.getUserInfo().setEmail(userInfo.getString("email"));
                    loginInfo.getUserInfo().setUser_id(userInfo.getString("user_id"));
                    loginInfo.getUserInfo().setIs_ehr(userInfo.getString("is_ehr"));
                    loginInfo.getUserInfo().setPerson_type(userInfo.getString("person_type"));
                    loginInfo.getUserInfo().setIs_same_device(userInfo.getBoolean("is_same_device"));
                    loginInfo.getUserInfo().setExtra_user_info(userInfo.getString("extra_user_info"));
                    view.get().loginDone(loginInfo);
                } catch (JSONException e) {
                    e.printStackTrace();
                    view.get().loginError(1002, 1002, e.getMessage());
                }
            }
        }, LoginParams.getStringParam(maps, "captchaId"), LoginParams.getStringParam(maps, "username"),
                LoginParams.getStringParam(maps, "password"), LoginParams.getStringParam(maps, "loginvcode"),
                LoginParams.getStringParam(maps, "phoneCode"), LoginParams.getIntParam(maps, "loginType"),
                LoginParams.getStringParam(maps, "deviceId"), LoginParams.getStringParam(maps, "deviceExt"),
                LoginParams.getStringParam(maps, "extParam"), LoginParams.getStringParam(maps, "appkey"),
                LoginParams.getStringParam(maps, "expires"), LoginParams.getStringParam(maps, "nonce"), loginType);
    }
}
