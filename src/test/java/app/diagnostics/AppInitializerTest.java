/*
 * Checks that AppInitializer.start() hands the offline web cache proxy to the web container. It
 * also checks that start() runs its callback later on the main looper, not during the call itself.
 */
package app.diagnostics;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.torsavex.awesome.wvcache.WVCacheProxyImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicBoolean;

import tech.cylavik.component.webviewbridge.WebViewBridgeHelper;

@RunWith(RobolectricTestRunner.class)
public class AppInitializerTest {

    @Test
    public void startHandsTheOfflineCacheToTheWebContainerThenCallsBackOnTheMainThread() {
        AtomicBoolean called = new AtomicBoolean();
        AppInitializer.start(() -> called.set(Looper.myLooper() == Looper.getMainLooper()));
        // The callback has not run yet, which shows that start() posts it instead of calling it
        // directly.
        assertFalse(called.get());

        // Idling the main looper runs the posted callback. The callback stores true only if it
        // runs on the main thread.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(called.get());
        assertTrue(WVCacheProxyImpl.getInstance().isInitialized());
        // The web container must hold the same cache proxy instance that was initialised, not a
        // copy.
        assertSame(WVCacheProxyImpl.getInstance(), WebViewBridgeHelper.getsInstance().getWvCacheProxy());
    }
}
