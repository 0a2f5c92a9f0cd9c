/*
 * Drives the staff login screen against a local HTTP server that plays the login backend, covering
 * sign-in with password, image captcha and SMS code, error handling, the SMS resend countdown, and
 * the help links. The server is installed once per class with one account, "alice", that needs
 * both image and SMS codes. untilSmsSent brings a fresh screen to the point where the SMS code has
 * been sent, and most tests go on from there. Since the screen talks to the server off the main
 * thread, await polls while idling the main looper until a condition holds.
 */
package com.cylavik.im.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylavik.im.login.bean.LoginInfo;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import localserver.LocalServer;
import localserver.StaffLoginServer;
import testsupport.StubRoutes;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * Records every request the screen sends; the tests read it to see which captcha was asked for
     * and what was posted.
     */
    private static LocalServer local;
    /**
     * Fake login backend on top of local; it holds alice's account and hands out the captcha and
     * SMS codes it issued.
     */
    private static StaffLoginServer server;

    @BeforeClass
    public static void startServer() {
        // Starts the stubbed routes, and the returned server is what the login backend is
        // installed into.
        local = StubRoutes.start();
        server = StaffLoginServer.install(local);
        // Alice needs the image captcha and the SMS code; "Alice" and the email are what a
        // successful login should return as user info.
        server.addAccount("alice", "pw-alice", StaffLoginServer.IMAGE_AND_SMS, "Alice", "alice@example.com");
    }

    /** Installed apps are signed; Robolectric leaves this app's signature out. */
    @Before
    public void signTheApp() {
        Application app = RuntimeEnvironment.getApplication();
        // Replaces the app's package signatures with one fixed signature before each test, so code
        // that reads them finds one.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature(new byte[]{1, 2, 3})};
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls at most 500 times with 10 ms sleeps, about five seconds, idling the main looper
        // each round so answers posted back from network threads get handled.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checks the condition once more, so the test fails with "timed out" if it never became
        // true.
        assertTrue("timed out", done.getAsBoolean());
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Opens the screen as alice, leaves the account field, types the image code and sends the SMS code. */
    private static LoginActivity untilSmsSent() throws InterruptedException {
        // Number of requests already recorded; only requests made after this point count for this
        // screen.
        int before = local.received().size();
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(activity, R.id.ed_account, "alice");
        type(activity, R.id.ed_pwd, "pw-alice");
        // Losing focus on the account field is what makes the screen ask whether this account
        // needs a captcha.
        activity.onFocusChange(activity.findViewById(R.id.ed_account), false);
        ImageView captcha = activity.findViewById(R.id.captcha_img);
        // the screen asks for a captcha when it opens and again once the account is known: the
        // code typed is the one of the captcha the screen holds last
        await(() -> captcha.getDrawable() != null && lastImageAskedAfter(before) != null
                && sawAfter(before, "/sso/captcha/need")
                && lastImageAskedAfter(before).equals(LoginConfig.getInstance().getAppVersion()));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.captcha_msg_layout).getVisibility());
        // The server gives the correct code for the same captcha id the wait above settled on.
        type(activity, R.id.ed_captcha_img, server.captchaCode(LoginConfig.getInstance().getAppVersion()));
        // message_right is the "send SMS code" button.
        activity.findViewById(R.id.message_right).performClick();
        // The send is done once the server has issued alice a code and the button has stopped
        // being clickable while its countdown runs.
        await(() -> server.smsCode("alice") != null && !activity.findViewById(R.id.message_right).isClickable());
        return activity;
    }

    /**
     * Scans the requests from index from onward and returns the captchaId of the last
     * "/sso/captcha/image" request, or null if there is none; for example, after images "a" then
     * "b" it returns "b".
     */
    private static String lastImageAskedAfter(int from) {
        String id = null;
        java.util.List<LocalServer.Request> all = local.received();
        // from is clamped to the list size, so a stale index past the end gives an empty range
        // rather than an exception.
        for (LocalServer.Request r : all.subList(Math.min(from, all.size()), all.size())) {
            id = r.path.equals("/sso/captcha/image") ? r.query.get("captchaId") : id;
        }
        return id;
    }

    /**
     * True if any request from index from onward was made to path; the start index is clamped the
     * same way.
     */
    private static boolean sawAfter(int from, String path) {
        java.util.List<LocalServer.Request> all = local.received();
        for (LocalServer.Request r : all.subList(Math.min(from, all.size()), all.size())) {
            if (r.path.equals(path)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void signsInWithAccountPasswordAndCodesAndReturnsTheLoginInfo() throws Exception {
        LoginActivity activity = untilSmsSent();
        type(activity, R.id.ed_captcha_msg, server.smsCode("alice"));
        activity.findViewById(R.id.login_btn).performClick();
        // A successful login finishes the screen, so waiting for finishing also waits for the
        // server's answer.
        await(activity::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The result intent carries the server's answer as a serializable LoginInfo under
        // "loginInfo".
        LoginInfo info = (LoginInfo) shadowOf(activity).getResultIntent().getSerializableExtra("loginInfo");
        assertTrue(info.isStatus());
        assertNotNull(info.getToken());
        assertEquals("Alice", info.getUserInfo().getFullname());
        assertEquals("alice@example.com", info.getUserInfo().getEmail());
    }

    @Test
    public void aWrongSmsCodeShowsTheServersErrorAndKeepsTheScreen() throws Exception {
        LoginActivity activity = untilSmsSent();
        // Chooses a code that surely differs from the one the server sent: "111111" if the real
        // code happens to be "000000", else "000000".
        type(activity, R.id.ed_captcha_msg, "000000".equals(server.smsCode("alice")) ? "111111" : "000000");
        activity.findViewById(R.id.login_btn).performClick();
        // The expected toast text, "短信验证码错误", is the server's error message for a wrong SMS code,
        // which the screen shows as given.
        await(() -> "短信验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aLoginAnswerWithoutAUserFieldShowsAnErrorAndKeepsTheScreen() throws Exception {
        LoginActivity activity = untilSmsSent();
        type(activity, R.id.ed_captcha_msg, server.smsCode("alice"));
        // Replaces the login route with a success answer whose userInfo has no email, to see the
        // screen reject an incomplete user field.
        local.route("/sso/account/login", req -> LocalServer.Response.json(200,
                "{\"code\":0,\"msg\":\"ok\",\"status\":true,\"token\":\"t\",\"userInfo\":{\"fullname\":\"Alice\"}}"));
        try {
            activity.findViewById(R.id.login_btn).performClick();
            await(() -> ShadowToast.getTextOfLatestToast() != null);
        } finally {
            // Runs the class setup again so later tests in this class start from the server it
            // installs rather than from the route replaced above.
            startServer();
        }
        // The progress dialog shown while logging in must be closed again after the error.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void theSendButtonComesBackInItsColourWhenTheCountdownEnds() throws Exception {
        LoginActivity activity = untilSmsSent();
        TextView send = activity.findViewById(R.id.message_right);
        // While the countdown runs the send button is grey and cannot be clicked.
        assertEquals(activity.getColor(R.color.grey_A8BAC8), send.getCurrentTextColor());
        // 61 seconds of looper time passes the whole countdown, after which the button reads
        // "重新获取验证码" (get the code again), is clickable and blue again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("重新获取验证码", send.getText().toString());
        assertTrue(send.isClickable());
        assertEquals(activity.getColor(R.color.im_login_blue), send.getCurrentTextColor());
    }

    @Test
    public void anEmptyAccountIsRefusedBeforeAnyRequest() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(activity, R.id.ed_pwd, "pw-alice");
        // Forgets earlier requests so the check below sees only what this click sends.
        local.clear();
        activity.findViewById(R.id.login_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
        // Gives any request started on a background thread time to reach the server before
        // asserting that no login was posted.
        Thread.sleep(100);
        assertTrue(StubRoutes.posted("/sso/account/login").isEmpty());
    }

    @Test
    public void unlockChangeAndResetPasswordOpenTheirWebPage() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        int[] links = {R.id.unlock_account, R.id.change_password, R.id.reset_password};
        String[] urls = {"https://staff.company.example/account/unlock", "https://ams.company.example/pwd/change",
                "https://ams.company.example/pwd/reset"};
        // Each link i should open LoginWeb loading urls[i]; the two arrays are matched by index.
        for (int i = 0; i < links.length; i++) {
            activity.findViewById(links[i]).performClick();
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(LoginWeb.class.getName(), started.getComponent().getClassName());
            LoginWeb web = Robolectric.buildActivity(LoginWeb.class, started).setup().get();
            WebView webView = web.findViewById(R.id.login_sdk_web);
            assertEquals(urls[i], shadowOf(webView).getLastLoadedUrl());
        }
    }
}
