/*
 * Robolectric tests of DownloadManager.downloadFile against the local storage server. They cover a
 * private file through its private URL, a token file fetched with signed requests, a target path
 * already taken, a signed URL for a missing file, and an unknown private file. download turns the
 * asynchronous listener into a blocking call by copying the callbacks' values into a Result and
 * waiting on a latch. tokenAfterFailure reads the server's request log in order. storage is
 * installed once per JVM with the manager's default access and secret key, while setUp asks
 * StubRoutes for the server before each test.
 */
package download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.torsavex.awesome.file.download.protocol.Response;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import localserver.LocalServer;
import localserver.StorageServer;
import testsupport.StubRoutes;

/**
 * Downloads through a private URL and through a token with signed requests, against the storage
 * servers of the local server.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {
    /**
     * The payload is 16 bytes, so a finished download must report 16 as its last progress.
     */
    private static final byte[] FILE = "the file's bytes".getBytes(StandardCharsets.UTF_8);
    /**
     * Static, so the storage routes are installed only once and later tests reuse them.
     */
    private static StorageServer storage;

    private LocalServer server;
    private Context context;
    private File saveDir;
    private File cacheDir;

    @Before
    public void setUp() {
        server = StubRoutes.start();
        if (storage == null) {
            storage = StorageServer.install(server, DownloadManager.getInstance().getDefaultAccessKey(),
                    DownloadManager.getInstance().getDefaultSecretKey());
        }
        context = RuntimeEnvironment.getApplication();
        // saveDir is the download target. cacheDir is passed as the temporary directory, and the
        // first test checks it is empty after a success.
        saveDir = new File(context.getFilesDir(), "saved");
        cacheDir = new File(context.getCacheDir(), "temp");
    }

    @Test
    public void privateFileDownloadsThroughItsPrivateUrlToTheTargetWithProgress() throws Exception {
        String origin = storage.putPrivateFile("a.pdf", FILE);
        // Private-file tests pass archive id "ks-private"; token tests pass "spectre-private".
        Result result = download(origin, "a.pdf", "ks-private");
        assertEquals(Response.State.OK, result.state);
        assertEquals(new File(saveDir, "a.pdf").getPath(), result.savePath);
        assertArrayEquals(FILE, Files.readAllBytes(new File(result.savePath).toPath()));
        assertEquals(FILE.length, result.lastProgress);
        assertEquals(0, cacheDir.list().length);
    }

    @Test
    public void downloadWhoseTargetPathIsTakenIsNotReportedOk() throws Exception {
        String origin = storage.putPrivateFile("e.pdf", FILE);
        // A non-empty directory already sits at saveDir/e.pdf, so the file cannot be written to
        // that path and the result must not be OK.
        File kept = new File(new File(saveDir, "e.pdf"), "kept.txt");
        kept.getParentFile().mkdirs();
        Files.write(kept.toPath(), FILE);
        Result result = download(origin, "e.pdf", "ks-private");
        assertEquals(Response.State.REQUEST_FAILED, result.state);
    }

    @Test
    public void tokenFileDownloadsWithSignedHeaders() throws Exception {
        String url = storage.putSignedFile("b.pdf", FILE);
        Result result = download(url, "b.pdf", "spectre-private");
        assertEquals(Response.State.OK, result.state);
        assertArrayEquals(FILE, Files.readAllBytes(new File(result.savePath).toPath()));
    }

    @Test
    public void failedTokenDownloadReportsTheFailureAndFetchesANewToken() throws Exception {
        // The URL is signed for c.pdf but names missing.pdf, and the test expects a 403 failure
        // with nothing saved.
        String url = storage.putSignedFile("c.pdf", FILE).replace("c.pdf", "missing.pdf");
        Result result = download(url, "missing.pdf", "spectre-private");
        assertEquals(Response.State.REQUEST_FAILED, result.state);
        assertEquals(403, result.errCode);
        assertFalse(new File(saveDir, "missing.pdf").exists());
        // The new token is fetched after the failure is reported, so the test polls up to 100 × 50
        // ms (5 s) for it.
        for (int i = 0; i < 100 && !tokenAfterFailure(); i++) {
            Thread.sleep(50);
        }
        assertTrue(tokenAfterFailure());
    }

    @Test
    public void unknownPrivateFileReportsAnError() throws Exception {
        // An unknown private file ends through onError: errCode is 404, and state stays null
        // because onFinish never runs.
        Result result = download(server.baseUrl() + "/storage/private/none.pdf", "none.pdf", "ks-private");
        assertEquals(404, result.errCode);
        assertEquals(null, result.state);
    }

    /**
     * Keeps the last index of each kind of request. It is true only when a token request comes
     * after the last missing.pdf request; for example, missing at 2 and token at 3 gives true,
     * while token at 1 gives false.
     */
    private boolean tokenAfterFailure() {
        List<LocalServer.Request> received = server.received();
        int failed = -1;
        int token = -1;
        for (int i = 0; i < received.size(); i++) {
            if (received.get(i).path.endsWith("missing.pdf")) {
                failed = i;
            } else if (received.get(i).path.equals(StorageServer.TOKEN_PATH)) {
                token = i;
            }
        }
        return failed >= 0 && token > failed;
    }

    private Result download(String url, String name, String archiveId) throws InterruptedException {
        final Result result = new Result();
        final CountDownLatch done = new CountDownLatch(1);
        // The blank string, the two false flags and cacheDir are fixed across all the tests; only
        // url, name and archiveId vary.
        DownloadManager.getInstance().downloadFile(context, url, saveDir.getPath(), name, archiveId, "",
                false, false, cacheDir.getPath(), new DownloadListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onProgress(int id, long downloadSize, String savePath) {
                        // Overwritten on each call, so it ends as the last size reported.
                        result.lastProgress = downloadSize;
                    }

                    @Override
                    public void onFinish(Response.State state, int id, int errCode, long totalSize,
                                         long downloadSize, String savePath, String... msg) {
                        result.state = state;
                        result.errCode = errCode;
                        result.savePath = savePath;
                        // Both onFinish and onError count the latch down, so download returns on
                        // whichever callback ends the transfer.
                        done.countDown();
                    }

                    @Override
                    public void onError(int errCode, String errMessage, String... msg) {
                        result.errCode = errCode;
                        done.countDown();
                    }
                });
        // If neither callback arrives within 10 s, the test fails here instead of hanging.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        return result;
    }

    /**
     * The fields are written on the download's callback thread and read on the test thread after
     * the latch.
     */
    private static final class Result {
        volatile Response.State state;
        volatile int errCode;
        volatile String savePath;
        volatile long lastProgress;
    }
}
