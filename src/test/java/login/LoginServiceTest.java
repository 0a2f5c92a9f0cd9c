/*
 * Robolectric tests of the login flows against the local account server. They cover SMS login
 * through the screen, a refused empty phone, a wrong code followed by the captcha, logout, logoff,
 * the captcha screen, and binding a phone to a third-party session. setUp reinitialises the
 * context, device info and LoginService, resets the shared user info, and installs fresh account
 * routes. Screens are driven by clicks on views found by their child position. await and idleFor
 * keep idling the main looper while the test thread waits, so that posted main-thread work can
 * run. Outcomes arrive through Result, a LoginCallback, and through lastState, the latest code
 * from the states observer.
 */
package login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import androidx.test.core.app.ApplicationProvider;

import com.alibaba.fastjson.JSONObject;
import com.torsavex.awesome.uc.ui.cylavik.BindPhoneActivity;
import com.torsavex.awesome.uc.ui.cylavik.CaptchaActivity;
import com.torsavex.awesome.uc.ui.cylavik.LoginActivity;
import com.torsavex.awesome.uc.ui.cylavik.R;
import com.torsavex.awesome.usercenter.LoginState;
import com.torsavex.awesome.usercenter.Request;
import com.torsavex.awesome.usercenter.UserCenter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import app.device.DeviceInfoManager;
import app.util.ContextHolder;
import localserver.AccountServer;
import localserver.LocalServer;
import testsupport.StubRoutes;

@RunWith(RobolectricTestRunner.class)
public class LoginServiceTest {
    /**
     * The masked form asserted later, 138****0000, keeps the first three and last four digits of
     * this number.
     */
    private static final String PHONE = "13800000000";

    private LocalServer server;
    private AccountServer accounts;
    /**
     * JUnit creates a new instance for each test, so every test starts with an empty Result.
     */
    private final Result result = new Result();
    private volatile int lastState;
    /**
     * Keeps only the latest code, so tests wait for the specific code they expect.
     */
    private final Observer<LoginState> states = state -> lastState = state.getCode();

    @Before
    public void setUp() throws Exception {
        server = StubRoutes.start();
        server.clear();
        accounts = AccountServer.install(server);
        Application app = ApplicationProvider.getApplicationContext();
        ContextHolder.setAppContext(app);
        DeviceInfoManager.getInstance().initialize2(new DeviceInfoManager.Config(app));
        LoginService.init(app);
        // UserCenter is a singleton that outlives each test, so the user signed in by an earlier
        // test is cleared here.
        UserCenter.getInstance().getUserInfo().reset();
        // the screens of earlier tests: their dialogs belong to window managers Robolectric has reset
        UserCenter.getInstance().getObserversList().removeIf(screen -> screen.get() instanceof Activity);
    }

    @Test
    public void smsLoginThroughTheScreenKeepsTheSessionAndSetsTheCookie() throws Exception {
        LoginActivity screen = openLoginScreen();
        phoneField(screen).setText(PHONE);
        screen.findViewById(R.id.send).performClick();
        // The send click works asynchronously, so the test waits until the stub has recorded a
        // code for the phone.
        await(() -> accounts.codeSentTo(PHONE) != null);

        // The code is read back from the stub, so the field holds exactly the code that was
        // issued.
        codeField(screen).setText(accounts.codeSentTo(PHONE));
        screen.findViewById(R.id.login).performClick();
        await(() -> result.user != null);

        assertEquals("138****0000", result.user.phoneMask);
        assertTrue(accounts.isTokenValid(result.user.token));
        assertEquals(result.user.userId, UserSession.loadUser().userId);
        // The token must also be set as the CHDSSO cookie for the domain.
        assertTrue(CookieManager.getInstance().getCookie(".company.example").contains("CHDSSO=" + result.user.token));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void emptyPhoneIsRefusedOnTheScreenWithoutAsking() throws Exception {
        LoginActivity screen = openLoginScreen();
        screen.findViewById(R.id.send).performClick();
        // Validation happens on the click itself, so no guardCaptcha request may have been posted.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("手机号不能为空", String.valueOf(phoneField(screen).getError()));
        assertTrue(StubRoutes.posted("/account/guardCaptcha").isEmpty());
    }

    @Test
    public void wrongCodeSignsNothingInAndTheNextCodeIsSentOnlyWithTheCaptchasAnswer() throws Exception {
        LoginActivity screen = openLoginScreen();
        phoneField(screen).setText(PHONE);
        screen.findViewById(R.id.send).performClick();
        await(() -> accounts.codeSentTo(PHONE) != null);
        server.clear();

        // Picks a code that surely differs from the issued one: 111111 if the real code is 000000,
        // otherwise 000000.
        String wrong = accounts.codeSentTo(PHONE).equals("000000") ? "111111" : "000000";
        codeField(screen).setText(wrong);
        screen.findViewById(R.id.login).performClick();
        await(() -> !StubRoutes.posted("/account/login").isEmpty());
        // After the login request is seen, the looper keeps running for 300 ms so the response is
        // handled before the asserts.
        idleFor(300);

        assertFalse(UserSession.isLoggedIn());
        assertNull(result.user);
        assertFalse(accounts.hasAccount(PHONE));

        // Clears the recorded intents so the later peeks see only activities started after this
        // point.
        shadowOf(screen).clearNextStartedActivities();
        // A made-up ticket still reaches the check endpoint, but no screen may open afterwards.
        openCaptcha(screen).getCaptchaData("{\"captchaData\":{\"ret\":0,\"ticket\":\"guess\"}}");
        await(() -> !StubRoutes.posted("/account/checkCaptchaAndSendLoginCode").isEmpty());
        idleFor(300);
        assertNull(shadowOf(screen).peekNextStartedActivity());
        // The stub's real answer, sent as captchaData, leads to the login screen being opened
        // again.
        openCaptcha(screen).getCaptchaData(new JSONObject().fluentPut("captchaData", accounts.captchaAnswer(PHONE)).toJSONString());
        // the code was sent: the login screen is opened for it
        await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void userInfoFollowsTheSessionAndLogoutEndsItOnTheServer() throws Exception {
        signIn();
        UserInfo user = UserSession.loadUser();
        assertNotNull(user);

        // result is the callback; done is set by either success or failure.
        LoginService.getInstance().logout(result);
        await(() -> result.done);

        assertNull(result.failure);
        assertFalse(accounts.isTokenValid(user.token));
        assertNull(UserSession.loadUser());
    }

    @Test
    public void logoffDeletesTheAccount() throws Exception {
        signIn();

        LoginService.getInstance().logoff(result);
        await(() -> result.done);

        assertNull(result.failure);
        assertFalse(accounts.hasAccount(PHONE));
        assertFalse(UserSession.isLoggedIn());
    }

    @Test
    public void logoffWithAnEndedSessionIsRefusedByTheServer() throws Exception {
        signIn();
        // The token is replaced only locally, so the server refuses the logoff with 40002 and the
        // account remains.
        UserCenter.getInstance().getUserInfo().token = "ended";

        LoginService.getInstance().logoff(result);
        await(() -> result.done);

        assertEquals(Integer.valueOf(40002), result.failure);
        assertTrue(accounts.hasAccount(PHONE));
    }

    @Test
    public void captchaScreenHandsTheResultToTheLoginAndCloses() throws Exception {
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), CaptchaActivity.class)
                .putExtra("url", server.baseUrl() + "/captcha").putExtra("mode", "normal");
        CaptchaActivity captcha = Robolectric.buildActivity(CaptchaActivity.class, intent).setup().get();

        // A payload whose captchaData has ret 2 must close the screen without posting the check.
        captcha.getCaptchaData("{\"show\":1,\"captchaData\":{\"ret\":2}}");

        assertTrue(captcha.isFinishing());
        assertTrue(StubRoutes.posted("/account/checkCaptchaAndSendLoginCode").isEmpty());
    }

    @Test
    public void bindPhoneScreenBindsThePhoneToTheWeChatSessionWithTheCodeSent() throws Exception {
        // The stub session supplies the userId and token that the binding must keep.
        JSONObject session = accounts.weChatSession("wx-open-1");
        BindPhoneActivity screen = openBindScreen(session);
        sendBindCode(screen);

        codeField(screen).setText(accounts.codeSentTo(PHONE));
        screen.findViewById(R.id.login).performClick();
        await(() -> lastState == 10000);

        // The phone must now belong to the session's userId, and the saved user must carry the
        // session's own token.
        assertEquals(session.getString("userId"), accounts.userIdOf(PHONE));
        UserInfo user = UserSession.loadUser();
        assertEquals(session.getString("token"), user.token);
        assertEquals(session.getString("userId"), user.userId);
        assertEquals("138****0000", user.phoneMask);
        assertTrue(accounts.isTokenValid(user.token));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void bindPhoneScreenShowsTheRefusalOfAWrongCodeAndBindsNothing() throws Exception {
        BindPhoneActivity screen = openBindScreen(accounts.weChatSession("wx-open-2"));
        sendBindCode(screen);

        String wrong = accounts.codeSentTo(PHONE).equals("000000") ? "111111" : "000000";
        codeField(screen).setText(wrong);
        screen.findViewById(R.id.login).performClick();
        await(() -> lastState == 11000);

        // The error label is the sixth child (index 5) of the login button's parent, so reordering
        // that layout breaks this lookup.
        TextView error = (TextView) ((ViewGroup) screen.findViewById(R.id.login).getParent()).getChildAt(5);
        assertEquals("验证码错误", error.getText().toString());
        assertNull(accounts.userIdOf(PHONE));
        assertFalse(UserSession.isLoggedIn());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void bindPhoneScreenKeepsTheSendButtonOffWhileTheCodeCountdownRuns() throws Exception {
        BindPhoneActivity screen = openBindScreen(accounts.weChatSession("wx-open-3"));
        sendBindCode(screen);

        // Editing the phone while the countdown runs must not re-enable send.
        phoneField(screen).setText("13900000000");
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(screen.findViewById(R.id.send).isEnabled());
    }

    /** Logs in with WeChat for a session that has no phone yet, as the login screen's WeChat button does. */
    private BindPhoneActivity openBindScreen(JSONObject session) throws InterruptedException {
        // The keys and the fixed appKey are the ones the third-party login request is built with.
        Map<String, Object> thirdParty = new HashMap<>();
        thirdParty.put("userId", session.getString("userId"));
        thirdParty.put("tokenCylavik", session.getString("token"));
        thirdParty.put("appKey", "wx-app");
        Request request = new Request();
        request.setMode("weixin");
        request.setExtraThirdParty(thirdParty);
        // A throwaway host activity starts the login, and the states observer receives its codes.
        UserCenter.getInstance().login(Robolectric.buildActivity(Activity.class).setup().get(), request, states);

        // The intent is read from the application's shadow, where the started BindPhoneActivity is
        // recorded.
        Intent next = shadowOf((Application) ApplicationProvider.getApplicationContext()).getNextStartedActivity();
        assertEquals(BindPhoneActivity.class.getName(), next.getComponent().getClassName());
        BindPhoneActivity screen = Robolectric.buildActivity(BindPhoneActivity.class, next).setup().get();
        // the screen takes one click per button a second
        idleFor(1100);
        return screen;
    }

    private void sendBindCode(BindPhoneActivity screen) throws Exception {
        phoneField(screen).setText(PHONE);
        screen.findViewById(R.id.send).performClick();
        // Waits both for the issued code and for state 233071 from the observer.
        await(() -> accounts.codeSentTo(PHONE) != null && lastState == 233071);
    }

    /** Signs in through the SMS-code login's events, as the screen sends them. */
    private void signIn() throws Exception {
        // The "guard" event with the phone asks for a code. "captcha_sms" then carries
        // "phone,code", for example "13800000000,123456".
        UserCenter.getInstance().sendEvent("normal", "guard", PHONE);
        await(() -> accounts.codeSentTo(PHONE) != null);
        UserCenter.getInstance().sendEvent("normal", "captcha_sms", PHONE + "," + accounts.codeSentTo(PHONE));
        await(UserSession::isLoggedIn);
    }

    /** Asks for a code again: the guard opens the captcha screen. */
    private static CaptchaActivity openCaptcha(LoginActivity screen) throws Exception {
        screen.findViewById(R.id.send).performClick();
        // Sending again from the login screen must start CaptchaActivity, which is then built from
        // that intent.
        await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(CaptchaActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(CaptchaActivity.class, next).setup().get();
    }

    private LoginActivity openLoginScreen() {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        LoginService.getInstance().login(page, false, result);
        Intent next = shadowOf((Application) ApplicationProvider.getApplicationContext()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((android.widget.CheckBox) ((ViewGroup) screen.findViewById(R.id.agreement).getParent()).getChildAt(0)).setChecked(true);
        return screen;
    }

    private static EditText phoneField(Activity screen) {
        // Each input layout holds its EditText as its first child, for both the phone and the
        // code.
        return (EditText) ((ViewGroup) screen.findViewById(R.id.layout_phone)).getChildAt(0);
    }

    private static EditText codeField(Activity screen) {
        return (EditText) ((ViewGroup) screen.findViewById(R.id.layout_code)).getChildAt(0);
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        // Up to 250 passes with a 20 ms sleep each, about 5 s. Each pass idles the looper so
        // posted callbacks run. A final idle and check lets a condition that turns true on the
        // last pass still succeed.
        for (int i = 0; i < 250 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.call());
    }

    private static void idleFor(long millis) throws InterruptedException {
        // Pumps the looper for a span of wall-clock time instead of until a condition holds.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static final class Result implements LoginCallback {
        volatile UserInfo user;
        /**
         * Boxed, so null means no failure has been reported; done is set by both callbacks.
         */
        volatile Integer failure;
        volatile boolean done;

        @Override
        public void onSuccess(UserInfo userInfo) {
            user = userInfo;
            done = true;
        }

        @Override
        public void onFailure(int code, String msg) {
            failure = code;
            done = true;
        }
    }
}
