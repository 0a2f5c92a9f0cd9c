/*
 * Checks that TitleBar applies a TitleBarConfig: the title text, the right button text and a right
 * icon loaded over HTTP from the local server. It also checks that a later config with noTitle
 * hides the whole bar. The icon is served as real PNG bytes, and the test polls the main looper
 * until the image view holds a BitmapDrawable.
 */
package com.cylavik.android.sellcar.base.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylavik.android.sellcar.base.R;
import com.cylavik.android.sellcar.base.model.TitleBarConfig;

import java.io.ByteArrayOutputStream;

import localserver.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TitleBarTest {

    @Test
    public void thePagesConfigSetsTitleRightButtonAndIconAndCanHideTheBar() throws Exception {
        LocalServer server = LocalServer.start();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 4×4 bitmap compressed to PNG gives the server real image bytes to serve; the quality
        // of 100 has no effect on lossless PNG.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        server.route("/titlebar/icon.png", req -> LocalServer.Response.bytes(200, "image/png", png.toByteArray()));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TitleBar bar = new TitleBar(activity);
        TitleBarConfig config = new TitleBarConfig();
        config.title = "Sell";
        config.rightBtnText = "Help";
        config.rightBtnIcon = server.baseUrl() + "/titlebar/icon.png";
        bar.setInfo(config);

        assertEquals(View.VISIBLE, bar.getVisibility());
        // noTitle was never set on this config, yet FALSE is expected after setInfo, so setInfo
        // must write false into the config it is given.
        assertEquals(Boolean.FALSE, config.noTitle);
        assertEquals("Sell", ((TextView) bar.findViewById(R.id.title)).getText().toString());
        TextView right = bar.findViewById(R.id.right_text);
        assertEquals("Help", right.getText().toString());
        assertEquals(View.VISIBLE, right.getVisibility());
        ImageView icon = bar.findViewById(R.id.right_icon);
        // Waits up to 100 × 20 ms = 2 s, idling the main looper each round so that the loaded
        // image can be posted to the view.
        for (int i = 0; i < 100 && !(icon.getDrawable() instanceof BitmapDrawable); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(icon.getDrawable() instanceof BitmapDrawable);

        TitleBarConfig hide = new TitleBarConfig();
        hide.noTitle = true;
        bar.setInfo(hide);
        // GONE rather than INVISIBLE, so the hidden bar takes no layout space.
        assertEquals(View.GONE, bar.getVisibility());
        // The child views stay inflated after hiding, so left_icon is still found.
        assertNotNull(bar.findViewById(R.id.left_icon));
    }
}
