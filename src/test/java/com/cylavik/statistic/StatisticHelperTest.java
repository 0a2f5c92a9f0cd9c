/*
 * Checks the statistic pipeline. Tracks committed asynchronously are stored in a local database
 * and uploaded as one batch to the report route once twenty are waiting. The rows are deleted
 * after a successful post, while a rejected post leaves them to go out with the next batch. setUp
 * starts the stub routes, clears what they recorded and initialises the helper before each test.
 */
package com.cylavik.statistic;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.Cursor;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import localserver.LocalServer;
import localserver.ReportServer;
import testsupport.StubRoutes;

@RunWith(RobolectricTestRunner.class)
public class StatisticHelperTest {

    @Before
    public void setUp() {
        StubRoutes.start().clear();
        StatisticHelper.getInstance().init(ApplicationProvider.<Application>getApplicationContext());
    }

    private static int storedRows() throws InterruptedException {
        // asyncCommit stores off the caller's thread, so the count sleeps 300 ms before querying
        // the rows.
        Thread.sleep(300);
        try (Cursor cursor = StatisticHelper.getInstance().queryLogs()) {
            return cursor.getCount();
        }
    }

    @Test
    public void twentyTracksAreStoredThenUploadedInOneBatchAndDeleted() throws Exception {
        // Nineteen tracks stay below the upload point: all are stored and nothing is posted.
        for (int i = 0; i < 19; i++) {
            new StatisticTrack("evt").putParams("n", String.valueOf(i)).asyncCommit();
        }
        assertEquals(19, storedRows());
        assertEquals(0, StubRoutes.posted(ReportServer.STATISTIC).size());

        new StatisticTrack("evt").putParams("n", "19").asyncCommit();
        List<LocalServer.Request> posts = StubRoutes.await(ReportServer.STATISTIC, 1);
        JSONObject batch = new JSONObject(posts.get(0).bodyString());
        assertEquals(20, batch.getJSONArray("trackings").length());
        assertEquals("evt", batch.getJSONArray("trackings").getJSONObject(0).getString("eventid"));

        // Draining the main looper lets the handling after the upload finish before the rows are
        // counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, storedRows());
    }

    @Test
    public void rejectedBatchIsKeptAndSentAgainWithTheNextTrack() throws Exception {
        // A 500 from the report route makes this batch fail, and all twenty rows must survive it.
        StubRoutes.reports.statisticCode = 500;
        for (int i = 0; i < 20; i++) {
            new StatisticTrack("evt").asyncCommit();
        }
        StubRoutes.await(ReportServer.STATISTIC, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(20, storedRows());

        StubRoutes.reports.statisticCode = 200;
        new StatisticTrack("evt").asyncCommit();
        List<LocalServer.Request> posts = StubRoutes.await(ReportServer.STATISTIC, 2);
        // The retry carries the twenty kept rows plus the new one, 20 + 1 = 21, and success then
        // clears them all.
        assertEquals(21, new JSONObject(posts.get(1).bodyString()).getJSONArray("trackings").length());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, storedRows());
    }

    @Test
    public void reservedSupplementFlagCannotBeSetByCallers() {
        // putParams drops this reserved key instead of putting it into the trace.
        StatisticTrack track = new StatisticTrack("evt").putParams("is_supplement_manually", "1");
        assertEquals(false, track.getTrace().has("is_supplement_manually"));
    }
}
