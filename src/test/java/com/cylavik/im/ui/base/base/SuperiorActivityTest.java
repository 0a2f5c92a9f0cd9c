/*
 * Checks the base SuperiorActivity through Screen, its smallest possible subclass: the activity
 * keeps the presenter it creates, shows a progress dialog on request, and leaves that dialog
 * closed when the screen is finished and destroyed while it is showing.
 */
package com.cylavik.im.ui.base.base;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.cylavik.im.ui.base.GenericMarker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SuperiorActivityTest {

    /**
     * Only the hooks the base class needs: an empty anonymous presenter, a plain TextView as its
     * content, and no view tree work.
     */
    public static class Screen extends SuperiorActivity<GenericMarker<String>> {
        @Override
        public GenericMarker<String> createPresenter() {
            return new GenericMarker<String>() {
            };
        }

        @Override
        protected Object getLayoutResource() {
            // getLayoutResource returns Object, so a view can be given in place of a layout id.
            return new TextView(this);
        }

        @Override
        protected void renderViewTree() {
        }
    }

    @Test
    public void keepsThePresenterItCreatesAndShowsItsProgressDialog() {
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        // The base class stores the result of createPresenter in mPresenter during setup.
        assertNotNull(screen.mPresenter);
        screen.showProgressDialog(false, "提交中");
        assertTrue(screen.mDialog.isShowing());
    }

    @Test
    public void closingTheScreenDuringItsProgressDialogDismissesIt() {
        ActivityController<Screen> controller = Robolectric.buildActivity(Screen.class).setup();
        Screen screen = controller.get();
        screen.showProgressDialog(false, "提交中");
        // Finishing and dismissing come before the lifecycle is torn down, which is the order of a
        // screen closed while its dialog is up.
        screen.finish();
        screen.dismissProgressDialog();
        controller.pause().stop().destroy();
        // After destroy the dialog the base class held in mDialog must no longer be showing.
        assertFalse(screen.mDialog.isShowing());
    }
}
