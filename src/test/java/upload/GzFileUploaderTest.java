/*
 * Runs the GzFileUploader singleton against the local server's upload routes: uploads of videos,
 * images and plain files, failure codes for a missing file or missing parameters, and the address
 * lookup for uploaded keys. Callbacks write into instance fields, and awaitMain idles the main
 * looper until one of them is set. Each test starts from a cleared server and a business id of its
 * own, and the uploader's shared listener is set in setUp and removed in tearDown. Stored bytes
 * are read back through UploadServer or fetched over HTTP from the returned addresses.
 */
package upload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;

import com.torsavex.awesome.file.upload2.model.GZFileShowHandler;
import com.torsavex.awesome.file.upload2.model.GzUploadResultModel;
import com.torsavex.awesome.file.upload2.model.UploadParamsV2;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import localserver.LocalServer;
import localserver.UploadServer;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import testsupport.StubRoutes;
import upload.callback.GzFileShowCallback;
import upload.callback.GzUploadResultCallback;
import compress.FileCompressor;

/**
 * Uploads and file addresses through GzFileUploader, against the upload servers of the local server.
 */
@RunWith(RobolectricTestRunner.class)
public class GzFileUploaderTest {
    /**
     * Static, so ids stay distinct across tests of the same run; nanoTime makes them distinct
     * across runs too.
     */
    private static int bizCounter;

    private Application app;
    private LocalServer server;
    private UploadServer uploads;
    /**
     * Records reported by the uploader's listener; a CopyOnWriteArrayList lets the listener add
     * while the test reads without locking.
     */
    private final List<Map<String, Object>> records = new CopyOnWriteArrayList<>();
    /**
     * One (total, current) pair for each gray-info callback, in the order they arrived.
     */
    private final List<int[]> progress = new ArrayList<>();
    private String bizId;

    /**
     * results is set on success and failCode with failSuccess on failure, so awaitMain can stop on
     * whichever comes first.
     */
    private List<GzUploadResultModel> results;
    private Integer failCode;
    private List<GzUploadResultModel> failSuccess;
    private GZFileShowHandler shown;
    private String showError;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        server = StubRoutes.start();
        // Drops requests left over from earlier tests, so the counts read from posted belong to
        // this test only.
        server.clear();
        uploads = UploadServer.install(server);
        GzFileUploader.getInstance().setListener(records::add);
        // The gray client keeps each business's gray for good, so each test has its own business.
        bizId = "biz" + (++bizCounter) + "-" + System.nanoTime();
    }

    @After
    public void tearDown() {
        // The uploader is a singleton, so a listener left behind would keep collecting records in
        // later tests.
        GzFileUploader.getInstance().setListener(null);
    }

    private File file(String name, String text) throws Exception {
        File f = new File(app.getFilesDir(), name);
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    private UploadParamsV2.Builder params(int fileType, boolean isPrivate, List<String> files) {
        // Shared parameters for every test; callers pass a null file list when only keys matter,
        // as in the show tests.
        return new UploadParamsV2.Builder().bizId(bizId).loginType(2).token("t0k").fileType(fileType)
                .https("0").isPrivate(isPrivate).compressed(true).expire(600).fileNames(files);
    }

    private void upload(UploadParamsV2 params) {
        GzFileUploader.getInstance().startUpload(new GzFileUploader.UploadRequest.UploadRequestBuilder(app, params,
                new GzUploadResultCallback() {
                    @Override
                    public void onResults(List<GzUploadResultModel> models) {
                        results = models;
                    }

                    @Override
                    public void onUploaded(List<GzUploadResultModel> successModel, List<GzUploadResultModel> failModel, int code, String message) {
                        failSuccess = successModel;
                        failCode = code;
                    }
                }).setGrayInfo((total, current) -> progress.add(new int[]{total, current})).build());
        // Waits for either callback; a call that never completes fails here with "timed out".
        awaitMain(() -> results != null || failCode != null);
    }

    private void show(UploadParamsV2 params, List<String> keys) {
        GzFileUploader.getInstance().showFileList(params, keys, null, new GzFileShowCallback() {
            @Override
            public void onFileShow(GZFileShowHandler handler) {
                shown = handler;
            }

            @Override
            public void onError(String error) {
                showError = error;
            }
        });
        awaitMain(() -> shown != null || showError != null);
    }

    /**
     * Idles the main looper, then sleeps 25 ms, for up to 200 rounds (about five seconds), then
     * asserts on the condition.
     */
    private static void awaitMain(java.util.function.BooleanSupplier done) {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    private static byte[] get(String url) throws Exception {
        try (okhttp3.Response res = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            // Returns null for any status other than 200, so a refused fetch reads as null instead
            // of throwing.
            return res.code() == 200 ? res.body().bytes() : null;
        }
    }

    @Test
    public void uploadsPickedVideosAfterGrayAndSign() throws Exception {
        File a = file("a.mp4", "first video");
        File b = file("b.mp4", "second video");

        upload(params(2, false, Arrays.asList(a.getPath(), b.getPath())).build());

        assertNull(failCode);
        // Both videos succeed, and results keep the order of the file list.
        assertEquals(2, results.size());
        // Both went through the compressor, which wrote them to the cache before they were sent.
        assertTrue(results.get(0).file.getPath().startsWith(new File(app.getCacheDir(), "compress").getPath()));
        assertTrue(results.get(0).fileIdentifier.startsWith("local/" + bizId + "/"));
        // The bytes stored for the second file are still its original text after the compressor
        // step.
        assertArrayEquals("second video".getBytes(StandardCharsets.UTF_8), uploads.file(results.get(1).fileIdentifier));
        assertEquals(Arrays.asList("2/1", "2/2"), describe(progress));
        // Two files produce two progress steps but only one gray request.
        assertEquals(1, StubRoutes.posted("/upload/gray").size());
    }

    @Test
    public void imagesOfTheSameNameFromTwoFoldersKeepTheirOwnPictures() throws Exception {
        File a = image("a", Color.RED);
        File b = image("b", Color.BLUE);

        upload(params(1, false, Arrays.asList(a.getPath(), b.getPath())).build());

        assertNull(failCode);
        byte[] sent = uploads.file(results.get(0).fileIdentifier);
        int pixel = BitmapFactory.decodeByteArray(sent, 0, sent.length).getPixel(0, 0);
        // JPEG keeps the colour close, not exact.
        assertTrue(Integer.toHexString(pixel), Color.red(pixel) > 200 && Color.blue(pixel) < 50);
    }

    private File image(String dir, int color) throws Exception {
        // Both images are named photo.jpg and differ only by folder, so any lookup by name alone
        // would mix them up.
        File f = new File(new File(app.getFilesDir(), dir), "photo.jpg");
        f.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (java.io.OutputStream os = new java.io.FileOutputStream(f)) {
            // Written as PNG under a .jpg name; the uploaded copy is decoded below.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        return f;
    }

    @Test
    public void oneMissingFileReachesTheCallerWithItsCode() throws Exception {
        File a = file("c.txt", "kept");
        File gone = new File(app.getFilesDir(), "gone.txt");

        upload(params(0, false, Arrays.asList(a.getPath(), gone.getPath())).build());

        assertNull(results);
        // The missing file gives code -4000003, the success callback never fires, and the file
        // that exists is still uploaded and reported.
        assertEquals(Integer.valueOf(-4000003), failCode);
        assertEquals(1, failSuccess.size());
        assertArrayEquals("kept".getBytes(StandardCharsets.UTF_8), uploads.file(failSuccess.get(0).fileIdentifier));
    }

    @Test
    public void uploadWithoutParamsIsRefusedAndRecorded() {
        upload(null);

        assertEquals(Integer.valueOf(-4000001), failCode);
        // A null request is refused with -4000001, and the same code is the first record passed to
        // the listener.
        assertEquals(-4000001, records.get(0).get("errorCode"));
    }

    @Test
    public void privateKeysGetTheirAddressesFromTheServer() throws Exception {
        File a = file("e.txt", "private bytes");
        upload(params(0, true, Collections.singletonList(a.getPath())).build());
        String key = results.get(0).fileIdentifier;

        show(params(0, true, null).build(), Collections.singletonList(key));

        assertNull(showError);
        String url = shown.getSuccessArray().get(0).getFileUrl();
        // A private key needs exactly one request to the show route for its address.
        assertEquals(1, StubRoutes.posted("/upload/show").size());
        // The full address, query included, serves the file's bytes.
        assertArrayEquals("private bytes".getBytes(StandardCharsets.UTF_8), get(url));
        // Without the server's token the private file is not served.
        assertNull(get(url.substring(0, url.indexOf('?'))));
    }

    @Test
    public void localAndMigratedKeysAreBuiltOnTheDevice() throws Exception {
        File a = file("f.txt", "local bytes");
        upload(params(0, false, Collections.singletonList(a.getPath())).build());
        String key = results.get(0).fileIdentifier;
        // Forgets the upload's requests, so the count below covers only the show.
        server.clear();

        // The show parameters carry no file names of their own; only the keys decide.
        show(params(0, false, null).build(), Collections.singletonList(key));

        // A local key's address is built without any request to the show route, yet it still
        // serves the bytes.
        assertEquals(0, StubRoutes.posted("/upload/show").size());
        assertArrayEquals("local bytes".getBytes(StandardCharsets.UTF_8), get(shown.getSuccessArray().get(0).getFileUrl()));

        String migratedBiz = bizId + "-m";
        // Registers a gray entry for the second business on the server before its key is shown.
        uploads.setGray(migratedBiz, true, false);
        shown = null;
        show(params(0, false, null).bizId(migratedBiz).build(), Collections.singletonList("migrated/" + migratedBiz + "/1-x.jpg"));
        assertEquals(0, StubRoutes.posted("/upload/show").size());
        String url = shown.getSuccessArray().get(0).getFileUrl();
        // A migrated key is also built on the device, and its address carries the business id as
        // app_id.
        assertTrue(url, url.endsWith("/upload/file/migrated/" + migratedBiz + "/1-x.jpg?app_id=" + migratedBiz));
    }

    @Test
    public void onlyMp4VideosAreCompressed() throws Exception {
        File mp4 = file("g.mp4", "video");
        File mov = file("h.mov", "other video");
        List<String>[] out = new List[1];
        // Runs compressVideos on a separate thread and joins it, so out[0] is set before the
        // assertions.
        Thread t = new Thread(() -> out[0] = FileCompressor.getInstance(app).compressVideos(Arrays.asList(mp4.getPath(), mov.getPath())));
        t.start();
        t.join();

        assertNotNull(out[0]);
        // The .mp4 is written to cache/compress under its own name, while the .mov path comes back
        // unchanged.
        assertEquals(new File(new File(app.getCacheDir(), "compress"), "g.mp4").getPath(), out[0].get(0));
        assertEquals(mov.getPath(), out[0].get(1));
    }

    /**
     * Formats each gray-info pair as "total/current" so a whole sequence can be compared as a
     * list.
     */
    private static List<String> describe(List<int[]> calls) {
        List<String> result = new ArrayList<>();
        for (int[] call : calls) {
            result.add(call[0] + "/" + call[1]);
        }
        return result;
    }
}
