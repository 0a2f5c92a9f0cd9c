/*
 * Robolectric tests of the login flow when one-key login cannot finish. setUp starts the stub
 * server with the account routes, gives the app context to the context holder, device info and
 * login service, resets the stored user info, and registers a plain activity as the main page. The
 * first test calls login and reads the activity it started: the SMS login screen, with a "normal"
 * request that has the title margin set. The second test builds the quick login screen from the
 * intent that startAuthorization starts, clicks login with the agreement box ticked, and expects
 * the screen to finish without opening another.
 */
package login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.test.core.app.ApplicationProvider;

import com.torsavex.awesome.uc.ui.cylavik.DefaultUiComponent;
import com.torsavex.awesome.uc.ui.cylavik.LoginActivity;
import com.torsavex.awesome.uc.ui.cylavik.QuickLoginActivity;
import com.torsavex.awesome.uc.ui.cylavik.R;
import com.torsavex.awesome.usercenter.Request;
import com.torsavex.awesome.usercenter.UserCenter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.device.DeviceInfoManager;
import app.util.ContextHolder;
import localserver.AccountServer;
import localserver.LocalServer;
import testsupport.StubRoutes;

/** One-key login on a device with no carrier: its SDK answers that one-key login is unavailable. */
@RunWith(RobolectricTestRunner.class)
public class QuickLoginTest {
    private Application app;
    private Activity page;

    @Before
    public void setUp() throws Exception {
        LocalServer server = StubRoutes.start();
        server.clear();
        AccountServer.install(server);
        app = ApplicationProvider.getApplicationContext();
        ContextHolder.setAppContext(app);
        // The context holder is set first because the device info and login service are both set
        // up with the same application right after.
        DeviceInfoManager.getInstance().initialize2(new DeviceInfoManager.Config(app));
        LoginService.init(app);
        UserCenter.getInstance().getUserInfo().reset();
        // A bare activity acts as the main page; the navigator gets it below, and idling then runs
        // whatever that call posted to the main thread.
        page = Robolectric.buildActivity(Activity.class).setup().get();
        LoginNavigator.onMainPageLoaded(page);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void loginGoesThroughOneKeyLoginAndFallsBackToTheSmsLoginScreen() {
        // Both callbacks are left empty because the test checks only the activity that login
        // starts, not what it reports back.
        LoginService.getInstance().login(page, false, new LoginCallback() {
            @Override
            public void onSuccess(UserInfo userInfo) {
            }

            @Override
            public void onFailure(int code, String msg) {
            }
        });

        // Robolectric records each started intent instead of launching it; the class name shows
        // which screen login chose to open.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The request travels to the login screen as a Serializable extra under the key "request".
        Request request = (Request) next.getSerializableExtra("request");
        assertEquals("normal", request.getMode());
        // Set by the one-key login on the request it hands on to the SMS login.
        assertTrue(request.getHasTitleMargin());
    }

    @Test
    public void refusedOneKeyVerificationClosesTheQuickLoginScreen() {
        Request request = new Request();
        request.setMode("mob");
        request.setPhone("138****0000");
        // The intent this starts is captured next and used to build the quick login screen, so the
        // screen gets the same extras a real start would give it.
        DefaultUiComponent.Companion.getInstance().startAuthorization(app, request);
        Intent intent = shadowOf(app).getNextStartedActivity();
        QuickLoginActivity screen = Robolectric.buildActivity(QuickLoginActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        ((CheckBox) ((ViewGroup) screen.findViewById(R.id.policy).getParent()).getChildAt(0)).setChecked(true);
        // The agreement checkbox is the first child of the policy view's parent; it is ticked just
        // before this click, so login runs with the agreement given.
        screen.findViewById(R.id.login).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // With the verification refused, the screen closes itself and starts nothing else, so no
        // intent is waiting.
        assertTrue(screen.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
