/*
 * Declares the login actions a presenter offers its view: password, captcha and SMS-code login,
 * registration by mobile and SMS code, and reporting a login outcome with an error code and
 * detail.
 */
package app.login.contract;

import app.login.presenter.BasePresenter;

import java.util.HashMap;

public interface LoginPresenter extends BasePresenter {
    /**
     * 登陆
     */
    void login(String userName, String userPwd);

    void loginWithCaptcha(String captcha, String redisKey, String smsCode);

    void loginWithSmsCode(String mobile, String smsCode, String randCode, String operateToken);

    void register(String mobile, String smsCode, String optToken, String userName, String password);

    /**
     * 上报登录结果
     */
    void reportLoginResult(HashMap<String, Object> data
            , String errCode, String loginDetail);

}
