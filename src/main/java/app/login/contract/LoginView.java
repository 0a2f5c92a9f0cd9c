/*
 * Declares the callbacks a login presenter drives on its screen: success with the returned login
 * info, errors by type and status, showing a captcha or its image, starting a countdown, and
 * reloading a captcha.
 */
package app.login.contract;

import android.graphics.Bitmap;

import com.cylavik.im.login.bean.LoginInfo;

public interface LoginView extends BaseView<LoginPresenter> {
    /**
     * 登录完成
     */

    void loginDone(LoginInfo loginInfo);

    /**
     * 登录异常
     *
     */
    void loginError(int type, int status, String msg);

    /**
     * 显示验证码
     */
    void showCaptcha(int type);

    /**
     * 显示验证码图片
     *
     * @param bitmap 验证码图片
     */
    void showCaptchaImg(Bitmap bitmap);

    /**
     * 进行相应的UI变化
     */
    void startCountDown();

    /**
     * 重新加载验证码
     */
    void reLoad(String redisKey, int type);

}
