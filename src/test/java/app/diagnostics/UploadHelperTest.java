/*
 * Runs page uploads through UploadHelper against local stub servers and checks the single answer
 * the page gets. For a successful upload, the returned address must serve the uploaded bytes.
 * Upload records must reach the monitor, and bad params or a failed address lookup must answer
 * with an error code. Each test writes a real file, starts the upload, then pumps the main looper
 * until an answer arrives.
 */
package app.diagnostics;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.device.DeviceInfoManager;
import app.util.ContextHolder;
import localserver.LocalServer;
import localserver.ReportServer;
import localserver.UploadServer;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import testsupport.StubRoutes;

/**
 * A page's upload through UploadHelper, as the JS bridge's upload actions call it.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadHelperTest {
    private LocalServer server;
    private Activity activity;
    /**
     * A copy-on-write list is used because the responder may add an answer from another thread
     * while the test reads the list.
     */
    private final List<Object> answers = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        ContextHolder.setAppContext(app);
        DeviceInfoManager.getInstance().initialize2(new DeviceInfoManager.Config(app));
        server = StubRoutes.start();
        server.clear();
        // Installing the upload routes on the stub server makes the upload and show requests land
        // locally.
        UploadServer.install(server);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private JSONObject upload(String params, String name, String text) throws Exception {
        File file = new File(activity.getFilesDir(), name);
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        UploadHelper helper = new UploadHelper();
        helper.setParams(params, 0);
        // The responder is an inner class of the helper, so it is created from that helper
        // instance and passes each answer to the list.
        helper.upload(activity, Collections.singletonList(file.getPath()), helper.new UploadResponder(answers::add));
        // Polls up to 200 times at 25 ms, about 5 seconds, and idles the main looper each time so
        // answers posted to the main thread are delivered.
        for (int i = 0; i < 200 && answers.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        // Exactly one answer is expected, because a page must not be answered twice.
        assertEquals(1, answers.size());
        return (JSONObject) answers.get(0);
    }

    @Test
    public void pageGetsTheAddressOfItsUploadedFile() throws Exception {
        JSONObject answer = upload("{\"bizId\":\"helper-1\",\"isHttps\":false,\"needShow\":true}", "note.txt", "note bytes");

        assertEquals(0, answer.getInt("code"));
        JSONObject data = answer.getJSONObject("data");
        assertEquals("note.txt", data.getString("fileName"));
        // The file type is the file name's extension, so "note.txt" gives "txt".
        assertEquals("txt", data.getString("fileType"));
        // Fetching the returned address and comparing the bytes shows that the address points at
        // the stored file.
        try (okhttp3.Response res = new OkHttpClient().newCall(new Request.Builder().url(data.getString("file")).build()).execute()) {
            assertArrayEquals("note bytes".getBytes(StandardCharsets.UTF_8), res.body().bytes());
        }
    }

    @Test
    public void uploadRecordReachesTheMonitor() throws Exception {
        upload("{\"bizId\":\"helper-2\",\"isHttps\":false}", "rec.txt", "record");

        List<LocalServer.Request> posts = StubRoutes.await(ReportServer.MONITOR, 1);
        JSONObject tracking = new JSONObject(posts.get(0).bodyString()).getJSONArray("trackings").getJSONObject(0);
        assertEquals("file_upload_record", tracking.getString("record_category"));
        // The bizId from the params must appear in the posted monitor record.
        assertTrue(tracking.toString(), tracking.toString().contains("helper-2"));
    }

    @Test
    public void unreadableParamsAnswerThePageBeforeUploading() throws Exception {
        // The params are not JSON, so the page must be answered with the error before any upload
        // starts.
        JSONObject answer = upload("bizId=helper-4", "bad.txt", "bad params");

        assertEquals(-32002, answer.getInt("code"));
        assertEquals("上传失败，请检查传参", answer.getString("message"));
    }

    @Test
    public void failedAddressLookupAnswersThePage() throws Exception {
        // The address lookup fails with a 500, so a private upload that asks to be shown still
        // answers the page with an error code.
        server.route("/upload/show", req -> LocalServer.Response.json(500, "{}"));

        JSONObject answer = upload("{\"bizId\":\"helper-3\",\"isPrivate\":true,\"needShow\":true}", "p.txt", "private");

        assertEquals(-32002, answer.getInt("code"));
    }
}
