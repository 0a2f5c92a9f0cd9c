/*
 * Tests the logging facade. A tagged printer formats its message, writes it to logcat under its
 * tag and passes the line to every added listener. A retrieval task from the log server leads to
 * the current day's log being uploaded under the task id. The second test's listener filters by
 * its own message text, so lines from other tests do not count.
 */
package com.syvetec.android.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import com.syvetec.android.log.logan.LoganService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.device.DeviceInfoManager;
import localserver.LocalServer;
import localserver.LogServer;
import logger.Logger;

@RunWith(RobolectricTestRunner.class)
public class CspLogTest {

    @Test
    public void aLineReachesLogcatAndEveryListener() {
        List<String> heard = new ArrayList<>();
        CspLog.addListener((lv, tag, message) -> heard.add(lv + " " + tag + " " + message));

        // "%d pages" with 3 becomes "3 pages"; the listener sees the level, the tag, a bracketed
        // part and then ": 3 pages", matched by prefix and suffix.
        CspLog.getTaggedPrinterByName("Biz").warn("%d pages", 3);

        assertEquals(1, heard.size());
        assertTrue(heard.get(0).startsWith(Log.WARN + " Biz ["));
        assertTrue(heard.get(0).endsWith(": 3 pages"));
        boolean inLogcat = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Biz")) {
            inLogcat |= item.type == Log.WARN && item.msg.endsWith("3 pages");
        }
        assertTrue(inLogcat);
    }

    @Test
    public void eachTaggedPrinterKeepsItsOwnTag() {
        List<String> heard = new ArrayList<>();
        CspLog.addListener((lv, tag, message) -> {
            if (message.endsWith(": kept tag")) {
                heard.add(tag);
            }
        });

        // The first printer is created before the second and used after it, so a tag shared
        // between printers would show up as Second twice.
        Logger.LogPrinter first = CspLog.getTaggedPrinterByName("First");
        CspLog.getTaggedPrinterByName("Second").info("kept tag");
        first.info("kept tag");

        assertEquals(Arrays.asList("Second", "First"), heard);
    }

    @Test
    public void aRetrievalTaskUploadsThatDaysLog() throws Exception {
        LogServer server = LogServer.install(LocalServer.start());
        // The task is keyed by the device id and the current date in yyyy-MM-dd form, matching the
        // log written just below.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        server.addTask(DeviceInfoManager.getInstance().getDeviceId(), today, "r1");
        CspLog.getTaggedPrinterByName("Biz").error("kept for the log server");

        LoganService.INSTANCE.queryRetrievalTask();

        // The upload happens off the test thread; 100 tries of 50 ms give it about five seconds.
        for (int i = 0; i < 100 && server.upload("r1") == null; i++) {
            Thread.sleep(50);
        }
        assertNotNull(server.upload("r1"));
        assertTrue(server.upload("r1").contains("[Biz]"));
        assertTrue(server.upload("r1").contains("kept for the log server"));
    }
}
