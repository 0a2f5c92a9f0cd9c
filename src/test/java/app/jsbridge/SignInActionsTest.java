/*
 * Exercises the sign-in actions of the real H5 screen, which is opened by its route, against an
 * AccountServer on the local server. login drives the actual login screen through its SMS code.
 * signIn reaches the same session through UserCenter events. getUserInfo, logout and logoff are
 * checked against both the server's state and UserSession. UserCenter's user info is reset in
 * setUp so each test starts signed out.
 */
package app.jsbridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.test.core.app.ApplicationProvider;

import com.cylavik.android.sellcar.ui.activity.WebViewActivity;
import com.torsavex.awesome.uc.ui.cylavik.LoginActivity;
import com.torsavex.awesome.uc.ui.cylavik.R;
import com.torsavex.awesome.usercenter.UserCenter;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import app.device.DeviceInfoManager;
import app.util.ContextHolder;
import localserver.AccountServer;
import localserver.LocalServer;
import login.LoginService;
import login.UserSession;
import route.RouteNavigator;
import testsupport.PageDouble;
import testsupport.StubRoutes;

/** The page's sign-in actions, called through the JS bridge of the app's web container. */
@RunWith(RobolectricTestRunner.class)
public class SignInActionsTest {
    private static final String PAGE = "https://host-a.example/sell";
    /**
     * The masked form answered to the page keeps the first three and last four digits, with four
     * asterisks between them.
     */
    private static final String PHONE = "13800000000";

    /**
     * Replaced by every openPage call with the WebViewActivity it built; started screens are read
     * from this activity.
     */
    private Activity activity;
    private AccountServer accounts;
    private PageDouble page;

    @Before
    public void setUp() throws Exception {
        LocalServer server = StubRoutes.start();
        // Clearing the server removes accounts and codes left by earlier tests before
        // AccountServer is installed.
        server.clear();
        accounts = AccountServer.install(server);
        Application app = ApplicationProvider.getApplicationContext();
        ContextHolder.setAppContext(app);
        DeviceInfoManager.getInstance().initialize2(new DeviceInfoManager.Config(app));
        LoginService.init(app);
        // UserCenter is a singleton, so resetting its user info is what makes each test begin
        // signed out.
        UserCenter.getInstance().getUserInfo().reset();
        page = openPage();
    }

    @Test
    public void loginOpensTheLoginScreenAndAnswersThePageWithTheSignedInUser() throws Exception {
        // The login action opens the login screen as the activity's next started activity.
        String cb = page.call("login", new JSONObject().put("source", "sell"));
        Intent next = shadowOf(activity).getNextStartedActivity();
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        // Idling runs the screen's posted layout work. The agreement checkbox, found as the first
        // child of the agreement view's parent, is ticked before the phone number is entered.
        idle();
        ((CheckBox) ((ViewGroup) screen.findViewById(R.id.agreement).getParent()).getChildAt(0)).setChecked(true);
        field(screen, R.id.layout_phone).setText(PHONE);
        screen.findViewById(R.id.send).performClick();
        // The server records the code it sent, and the test types that same code back in.
        await(() -> accounts.codeSentTo(PHONE) != null);
        field(screen, R.id.layout_code).setText(accounts.codeSentTo(PHONE));
        screen.findViewById(R.id.login).performClick();
        await(() -> page.answerTo(cb) != null);

        JSONObject answer = (JSONObject) page.answerTo(cb);
        // With PHONE 13800000000, the masked phone is 138****0000.
        assertEquals("138****0000", answer.getString("phone_x"));
        assertTrue(accounts.isTokenValid(answer.getString("token")));
        assertEquals(UserSession.loadUser().userId, answer.getString("user_id"));
        // Signing in also puts the token into the cookie manager as the CHDSSO cookie for the
        // shared domain.
        assertTrue(CookieManager.getInstance().getCookie(".company.example").contains("CHDSSO=" + answer.getString("token")));
    }

    @Test
    public void getUserInfoAnswersTheSessionsUserOrSignedOut() throws Exception {
        // Signed out, the answer carries an empty token rather than an error.
        JSONObject signedOut = (JSONObject) page.answerTo(page.call("getUserInfo", new JSONObject()));
        assertEquals("", signedOut.getString("token"));

        signIn();
        // A new screen is opened after signing in, and its answer carries the session's current
        // token.
        PageDouble reloaded = openPage();
        JSONObject answer = (JSONObject) reloaded.answerTo(reloaded.call("getUserInfo", new JSONObject()));
        assertEquals(UserSession.getToken(), answer.getString("token"));
        assertEquals("138****0000", answer.getString("maskPhone"));
    }

    @Test
    public void logoutEndsTheSessionOnTheServerAndAnswersThePage() throws Exception {
        signIn();
        String token = UserSession.getToken();

        String cb = page.call("logout", new JSONObject());
        // logout answers asynchronously, after the server call, so the test polls for the answer.
        await(() -> page.answerTo(cb) != null);

        assertEquals(0, ((JSONObject) page.answerTo(cb)).getInt("code"));
        // The old token no longer validates on the server, and no user is stored locally.
        assertFalse(accounts.isTokenValid(token));
        assertNull(UserSession.loadUser());
    }

    @Test
    public void logoffDeletesTheAccountAndAnswersThePage() throws Exception {
        signIn();

        String cb = page.call("logoff", new JSONObject());
        await(() -> page.answerTo(cb) != null);

        assertEquals(0, ((JSONObject) page.answerTo(cb)).getInt("code"));
        // logoff removes the account on the server as well as the local session.
        assertFalse(accounts.hasAccount(PHONE));
        assertFalse(UserSession.isLoggedIn());
    }

    @Test
    public void logoutAndLogoffAreRefusedWhileSignedOut() throws Exception {
        // Signed out, both actions answer at once with error "-1", without calling the server.
        assertEquals("-1", ((JSONObject) page.answerTo(page.call("logout", new JSONObject()))).getString("error"));
        assertEquals("-1", ((JSONObject) page.answerTo(page.call("logoff", new JSONObject()))).getString("error"));
    }

    @Test
    public void logoffRefusedByTheServerAnswersItsCode() throws Exception {
        signIn();
        // The server does not accept the replaced token, so it refuses the deletion; code 40002 is
        // passed through and the account remains.
        UserCenter.getInstance().getUserInfo().token = "ended";

        String cb = page.call("logoff", new JSONObject());
        await(() -> page.answerTo(cb) != null);

        assertEquals(40002, ((JSONObject) page.answerTo(cb)).getInt("code"));
        assertTrue(accounts.hasAccount(PHONE));
    }

    @Test
    public void loginWhileSignedInAnswersAtOnceWithoutTheScreen() throws Exception {
        signIn();
        // Pops every start that signIn's steps caused, so the check below sees only what login
        // would start.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // the screens the sign-in's own steps opened
        }

        JSONObject answer = (JSONObject) page.answerTo(page.call("login", new JSONObject()));

        assertEquals(UserSession.getToken(), answer.getString("token"));
        // No login screen was started, because the page was answered from the existing session.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** The page in the H5 screen that the app opens by its route, in the web view its WebViewFragment bridges. */
    private PageDouble openPage() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle args = new Bundle();
        args.putString("url", PAGE);
        RouteNavigator.navigate(from, "/hybrid/h5", args);
        activity = Robolectric.buildActivity(WebViewActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        idle();
        return PageDouble.loaded(activity.findViewById(com.cylavik.android.sellcar.R.id.webview), PAGE);
    }

    /** Signs in through the SMS-code login's events, as the login screen sends them. */
    private void signIn() throws Exception {
        UserCenter.getInstance().sendEvent("normal", "guard", PHONE);
        await(() -> accounts.codeSentTo(PHONE) != null);
        UserCenter.getInstance().sendEvent("normal", "captcha_sms", PHONE + "," + accounts.codeSentTo(PHONE));
        await(UserSession::isLoggedIn);
        assertNotNull(UserSession.loadUser());
    }

    /**
     * The login screen's inputs are the first child of each layout view.
     */
    private static EditText field(Activity screen, int layout) {
        return (EditText) ((ViewGroup) screen.findViewById(layout)).getChildAt(0);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Tries up to 250 times, idling and sleeping 20 ms each time, about five seconds. The final
     * idle and check make a condition met on the last pass count, and fail with "timed out"
     * otherwise.
     */
    private static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 250 && !condition.call(); i++) {
            idle();
            Thread.sleep(20);
        }
        idle();
        assertTrue("timed out", condition.call());
    }
}
