/*
 * Checks that Robolectric starts the app's own Application class and that this start leaves the
 * device id, preferences and logging usable. It also checks that ProcessUtils does not treat a
 * process as the main one when its name carries a suffix after the package name.
 */
package com.cylavik.android.sellcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Process;
import android.util.Log;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;

import app.device.DeviceInfoManager;
import app.process.ProcessUtils;
import app.util.LogUtil;
import app.util.SellCarPrefs;

@RunWith(RobolectricTestRunner.class)
public class SellCarApplicationTest {

    @Test
    public void theMainProcessStartReadiesTheBaseServices() {
        Application app = ApplicationProvider.getApplicationContext();
        assertTrue(app instanceof SellCarApplication);
        // Identity check: the static instance must be the very object Robolectric created.
        assertTrue(SellCarApplication.getInstance() == app);

        assertNotNull(DeviceInfoManager.getInstance().getDeviceId());
        SellCarPrefs.getInstance().putString("k", "v");
        assertEquals("v", SellCarPrefs.getInstance().getString("k"));

        // LogUtil formats its arguments into the message. The check accepts any prefix, as long as
        // the entry ends in the formatted text at INFO level.
        LogUtil.info("hello %s", "log");
        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(LogUtil.TAG)) {
            // The |= keeps any match over all entries under the tag, so other log lines do not
            // affect the result.
            logged |= item.msg.endsWith("hello log") && item.type == Log.INFO;
        }
        assertTrue(logged);
    }

    @Test
    public void anotherProcessOfTheAppIsNotTheMainOne() {
        Application app = ApplicationProvider.getApplicationContext();
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        info.pid = Process.myPid();
        // The ':push' suffix makes the current pid's process name differ from the package name, so
        // the check must answer false.
        info.processName = app.getPackageName() + ":push";
        // The shadow activity manager now reports only this one process, for the current pid.
        Shadows.shadowOf(am).setProcesses(Collections.singletonList(info));
        assertFalse(ProcessUtils.isMainProcessByActivityManager(app));
    }
}
