/*
 * Checks the shared IM widgets built on a plain Robolectric activity: NavigationBar with its
 * title, capped unread count and background colour read from XML attributes; LoadingLayout with
 * its spinner and text; and CustomAlertDialog in its one- and two-button styles. JUnit makes a new
 * test instance per test, so each test gets its own activity.
 */
package com.cylavik.im.ui.base.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cylavik.im.ui.R;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ImWidgetsTest {

    private final Activity activity = Robolectric.setupActivity(Activity.class);

    private AttributeSet redBar() {
        // An attribute set that sets navTitleBarColor to "#FF0000", which should become the bar's
        // background colour.
        return Robolectric.buildAttributeSet().addAttribute(R.attr.navTitleBarColor, "#FF0000").build();
    }

    @Test
    public void navigationBarShowsItsTitleAndUnreadCountInItsColour() {
        NavigationBar bar = new NavigationBar(activity, redBar());
        bar.setTitle("消息");
        // The left text starts with "(3)", and setUnreadNum is expected to rewrite the number in
        // the brackets.
        bar.setLeftTvText("Chats(3)");
        bar.setUnreadNum(150);
        assertEquals("消息", ((TextView) bar.findViewById(R.id.tv_center_title)).getText().toString());
        // 150 unread is above the cap, so the left text shows "(99+)" in place of the "(3)" set
        // earlier.
        assertEquals("Chats(99+)", bar.mTvLeft.getText().toString());
        assertEquals(Color.RED, ((ColorDrawable) bar.getBackground()).getColor());
    }

    @Test
    public void navigationBarBuiltWithAStyleReadsItsColourToo() {
        // The three-argument constructor with style 0 must read navTitleBarColor the same way as
        // the two-argument one.
        NavigationBar bar = new NavigationBar(activity, redBar(), 0);
        assertEquals(Color.RED, ((ColorDrawable) bar.getBackground()).getColor());
    }

    @Test
    public void loadingLayoutShowsASpinnerAndItsText() {
        LoadingLayout layout = new LoadingLayout(activity);
        // The layout holds a ProgressBar at index 0 and its im_loading text at index 1.
        assertTrue(layout.getChildAt(0) instanceof ProgressBar);
        assertEquals(activity.getString(R.string.im_loading), ((TextView) layout.getChildAt(1)).getText().toString());
    }

    @Test
    public void alertDialogsWithOneAndTwoButtonsShowAndCloseOnOk() {
        // Building the dialog shows it, which is why the latest dialog is already showing right
        // after construction.
        CustomAlertDialog one = new CustomAlertDialog(activity, CustomAlertDialog.Style.ONE_BUTTON);
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown.isShowing());
        // The one-button style has no cancel view at all.
        assertNull(shown.findViewById(R.id.dialog_cancel_tv));
        one.dismissDialog();

        CustomAlertDialog two = new CustomAlertDialog(activity, CustomAlertDialog.Style.TWO_BUTTON);
        two.setContentText("确定退出？");
        AtomicBoolean ok = new AtomicBoolean();
        two.setOkListener(v -> ok.set(true));
        shown = ShadowDialog.getLatestDialog();
        assertEquals("确定退出？", ((TextView) shown.findViewById(R.id.dialog_content_tv)).getText().toString());
        // Tapping OK runs the listener and also closes the dialog.
        shown.findViewById(R.id.dialog_ok_tv).performClick();
        assertTrue(ok.get());
        assertFalse(shown.isShowing());
    }
}
