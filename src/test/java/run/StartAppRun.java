/*
 * Installs the report and upgrade routes on the local server before the splash activity is built,
 * so that calls made at startup reach them. If the splash shows the privacy dialog, found by its
 * class's simple name, the run presses agree. It then builds MainActivity from the intent the
 * splash started. The main screen's decor view is measured and laid out by hand at 1080×1920. It
 * is printed as an indented tree and drawn into a bitmap of the same size. Finally, each request
 * the server received is listed.
 */
package run;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.cylavik.android.sellcar.R;
import com.cylavik.android.sellcar.ui.SplashActivity;
import com.cylavik.android.sellcar.ui.activity.MainActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import localserver.LocalServer;
import localserver.ReportServer;
import localserver.UpgradeServer;
import privacy.PrivacyDialog;

/**
 * Starts the app as Robolectric hosts it: the manifest's Application, the launcher SplashActivity,
 * "agree" in the privacy dialog, then the main screen it opens. Prints what the main screen shows
 * and saves it as target/start-app.png. Not a test: run it with
 * mvn -o test -Dtest=StartAppRun -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppRun {

    @Test
    public void start() throws Exception {
        // The app's servers: the local server with its routes (the version check answers "no update").
        LocalServer server = LocalServer.start();
        ReportServer.install(server);
        UpgradeServer.install(server);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle();
        System.out.println("[start] " + splash.getApplication().getClass().getName() + " -> SplashActivity");
        PrivacyDialog privacy = (PrivacyDialog) splash.getSupportFragmentManager()
                .findFragmentByTag(PrivacyDialog.class.getSimpleName());
        // When the dialog is absent, agree is skipped and the splash's next intent is read as it
        // is.
        if (privacy != null) {
            System.out.println("[start] privacy dialog shown; pressing agree");
            privacy.requireView().findViewById(R.id.privacy_agree).performClick();
            idle();
        }
        Intent next = shadowOf(splash).getNextStartedActivity();
        // Building from the splash's own intent gives the main screen the extras that the splash
        // put on it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        idle();
        View screen = main.getWindow().getDecorView();
        // The size is fixed with EXACTLY specs, and layout uses the same bounds, so the printed
        // tree and the bitmap below both describe a 1080×1920 screen.
        screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 1080, 1920);
        System.out.println("[start] main screen:");
        print(screen, "  ");
        Bitmap picture = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        File out = new File("target/start-app.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so Android ignores the quality value of 100 for this format.
            picture.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("[start] picture: " + out.getAbsolutePath());
        // Each request the server received during startup is printed as its method, followed by
        // host and path.
        for (LocalServer.Request req : server.received()) {
            System.out.println("[start] server received: " + req.method + " " + req.host + req.path);
        }
    }

    /** The visible views, one a line: class, id, and a text or a page's url. */
    private static void print(View view, String indent) {
        // An invisible or gone view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // A view without an id (View.NO_ID is -1) prints no id, because only a positive id is
        // looked up as a resource name.
        String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
        // Buttons and other TextView subclasses print their quoted text; a WebView prints the last
        // URL that its shadow saw loaded.
        String what = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\""
                : view instanceof WebView ? " " + shadowOf((WebView) view).getLastLoadedUrl() : "";
        System.out.println(indent + view.getClass().getSimpleName() + (id.isEmpty() ? "" : " #" + id) + what);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Each level down adds two spaces of indent.
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }

    private static void idle() {
        // Runs every task that is due on the main looper now; delayed tasks stay queued.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
