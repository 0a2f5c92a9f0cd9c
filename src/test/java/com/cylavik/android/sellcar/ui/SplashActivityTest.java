/*
 * Covers the privacy consent flow on the splash screen. On a first start, a PrivacyDialog fragment
 * is shown and no activity starts. Agreeing stores the privacy version in SellCarPrefs, starts
 * MainActivity and finishes the splash, and a later splash then skips the dialog. Disagreeing
 * finishes without starting anything or storing a version, and a splash recreated while the dialog
 * is showing keeps a single fragment. start and press idle the main looper so that posted dialog
 * work and clicks take effect before the asserts.
 */
package com.cylavik.android.sellcar.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import app.util.SellCarPrefs;

import com.cylavik.android.sellcar.R;
import com.cylavik.android.sellcar.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;

import privacy.PrivacyDialog;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private static SplashActivity start() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return splash;
    }

    private static void press(SplashActivity splash, int button) {
        // The dialog is found by its simple class name used as the tag; assertNotNull fails at
        // once if the splash did not show it.
        PrivacyDialog dialog = (PrivacyDialog) splash.getSupportFragmentManager()
                .findFragmentByTag(PrivacyDialog.class.getSimpleName());
        assertNotNull(dialog);
        dialog.requireView().findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void firstStartAsksAndAgreeSavesItAndOpensTheMainScreen() {
        SplashActivity splash = start();
        // Nothing may start while the dialog waits for an answer.
        assertNull(shadowOf(splash).getNextStartedActivity());
        press(splash, R.id.privacy_agree);

        assertEquals("latest_privacy_version", SellCarPrefs.getInstance().getString("checked_privacy_version"));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // Same prefs as the first splash, so the stored version sends this second splash straight
        // to MainActivity with no dialog.
        SplashActivity later = start();
        assertNull(later.getSupportFragmentManager().findFragmentByTag(PrivacyDialog.class.getSimpleName()));
        assertEquals(MainActivity.class.getName(), shadowOf(later).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aSplashRecreatedWhileAskingStillAsksOnceAndAgreeOpensTheMainScreen() {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        SplashActivity splash = controller.get();
        // Exactly one fragment after recreate: the restored dialog must not be joined by a second,
        // newly added one.
        assertEquals(1, splash.getSupportFragmentManager().getFragments().size());
        press(splash, R.id.privacy_agree);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void disagreeEndsTheApp() {
        SplashActivity splash = start();
        press(splash, R.id.privacy_disagree);
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
        // Null means the version key was never written after a disagree.
        assertNull(SellCarPrefs.getInstance().getString("checked_privacy_version"));
    }
}
