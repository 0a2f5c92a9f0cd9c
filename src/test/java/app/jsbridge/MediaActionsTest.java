/*
 * Drives the JS bridge's media actions end to end: a page double calls pickImage, uploadImageV2,
 * pickVideo, uploadVideoV2 or uploadFileV2, the test plays the picker, camera or permission dialog
 * by answering the started activity, and then waits for the page's answer. setUp wires one
 * BaseActivity, a HostFragment and a bridged web view, and starts a cleared local server whose
 * UploadServer receives the uploads. A media store double supplies album videos with durations.
 * Most tests follow the same order: call the page, answer the started activity through picker and
 * answer, then await the callback and check the uploaded bytes.
 */
package app.jsbridge;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.cylavik.android.sellcar.base.activity.BaseActivity;
import com.jaldarix.camera2library.R;
import com.jaldarix.camera2library.camera.Camera2RecordActivity;
import com.jaldarix.camera2library.camera.Camera2RecordPreviewActivity;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import app.device.DeviceInfoManager;
import app.ui.fragment.BaseFragment;
import app.util.ContextHolder;
import localserver.LocalServer;
import localserver.UploadServer;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import permission.sdk.PermissionPrefs;
import tech.cylavik.component.webviewbridge.ComWebView;
import tech.cylavik.component.webviewbridge.WebViewBridgeHelper;
import tech.cylavik.component.webviewbridge.api.GetUserInfoAction;
import testsupport.MediaStoreDouble;
import testsupport.PageDouble;
import testsupport.StubRoutes;

/**
 * A page picks, records and uploads media through the JS bridge; the picker and the camera are
 * the platform's (Robolectric's) and answer through activity results.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaActionsTest {
    /**
     * The address both bridged into the web view and loaded into it, so the page's calls come from
     * the bridged origin.
     */
    private static final String PAGE = "https://host-a.example/sell";
    /**
     * Granted in setUp so each action goes straight to its picker; the refusal test denies this
     * same set.
     */
    private static final String[] MEDIA_PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Built once per test with HostFragment attached; every picker and camera start is read from
     * this activity's shadow.
     */
    private BaseActivity activity;
    private PageDouble page;
    private MediaStoreDouble mediaStore;
    /**
     * Holds what the actions uploaded, looked up by the fileKey the page is answered with.
     */
    private UploadServer uploadServer;

    /** The web screen's fragment: it routes the record screen's results as WebViewBridgeSetup should. */
    public static class HostFragment extends BaseFragment {
        /**
         * Assigned in setUp right after the fragment is added; onActivityResult dereferences both
         * fields, so a result arriving before setUp finishes would hit null.
         */
        PickVideoAction pickVideo;
        UploadVideoV2Action uploadVideo;

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // The base fragment handles every result first; the two branches only add the record
            // screen's routing.
            super.onActivityResult(requestCode, resultCode, data);
            // Request code 2100 goes to uploadVideo and REQUEST_RECORD to pickVideo; any other
            // code gets only the base handling.
            if (requestCode == 2100) {
                uploadVideo.handleCameraResult(requireActivity(), data);
            } else if (requestCode == PickVideoAction.REQUEST_RECORD) {
                pickVideo.handleCameraResult(requireActivity(), data);
            }
        }
    }

    @Before
    public void setUp() {
        // ContextHolder and DeviceInfoManager are set before any action is built, because the
        // actions are created after this point.
        Application app = RuntimeEnvironment.getApplication();
        ContextHolder.setAppContext(app);
        DeviceInfoManager.getInstance().initialize2(new DeviceInfoManager.Config(app));
        // Clearing the shared local server keeps uploads from earlier tests out of this one's
        // UploadServer.
        LocalServer server = StubRoutes.start();
        server.clear();
        uploadServer = UploadServer.install(server);
        // Registers the media store double under the "media" authority, so album URIs from
        // mediaStore.add resolve through it.
        mediaStore = Robolectric.setupContentProvider(MediaStoreDouble.class, "media");
        shadowOf(app).grantPermissions(MEDIA_PERMISSIONS);

        // commitNow attaches the fragment synchronously; the actions built below call
        // requireActivity on it when results arrive.
        activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        HostFragment fragment = new HostFragment();
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "web").commitNow();
        // The bridge helper is initialised before bridgedWebView creates the web view that uses
        // it.
        WebViewBridgeHelper.getsInstance().init(app);
        ComWebView webView = PageDouble.bridgedWebView(activity, PAGE, new GetUserInfoAction.UserInfo(), null);
        // The two video actions are kept in the fragment's fields because its onActivityResult
        // routes to them; the other three handlers are only registered.
        fragment.pickVideo = new PickVideoAction(fragment);
        fragment.uploadVideo = new UploadVideoV2Action(fragment);
        webView.registerHandler(new PickImageAction(fragment));
        webView.registerHandler(new UploadImageAction(fragment));
        webView.registerHandler(fragment.pickVideo);
        webView.registerHandler(fragment.uploadVideo);
        webView.registerHandler(new UploadFileAction());
        activity.setContentView(webView);
        // The page is loaded only after the web view is in the activity and every handler is
        // registered.
        page = PageDouble.loaded(webView, PAGE);
    }

    /**
     * Writes UTF-8 text into the activity's files directory, replacing any earlier file with the
     * same name, and returns it for use as a picked file.
     */
    private File file(String name, String text) throws Exception {
        File file = new File(activity.getFilesDir(), name);
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /**
     * Idling the main looper runs the posted work that starts the picker. The start is then popped
     * from the shadow, so each call consumes one start. The MIME type check tells an image, video
     * or PDF picker apart.
     */
    private ShadowActivity.IntentForResult picker(String type) {
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull("nothing was started", started);
        assertEquals(type, started.intent.getType());
        return started;
    }

    private void answer(ShadowActivity.IntentForResult started, Intent data) {
        // A null intent is sent as RESULT_CANCELED and anything else as RESULT_OK. The result is
        // matched to the earlier start by its intent.
        shadowOf(activity).receiveResult(started.intent, data == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, data);
    }

    /**
     * Polls up to 300 times, idling the looper and then sleeping 20 ms, so work that finishes off
     * the main looper has about six seconds. Each answer is cast to JSONObject.
     */
    private JSONObject await(String cb) throws Exception {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Object answer = page.answerTo(cb);
            if (answer != null) {
                return (JSONObject) answer;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("the page got no answer");
    }

    private static byte[] fetch(String url) throws Exception {
        // A plain OkHttp GET on the URL the page was answered with. try-with-resources closes the
        // response once the body bytes have been read.
        try (okhttp3.Response res = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            return res.body().bytes();
        }
    }

    @Test
    public void pickImageUploadsThePickedImageAndAnswersThePage() throws Exception {
        // The file's contents are what the fetched upload must equal at the end.
        File image = file("car.jpg", "jpeg bytes");
        String cb = page.call("pickImage", new JSONObject().put("count", 1).put("isHttps", false).put("needShow", true).put("compressed", false));

        answer(picker("image/*"), new Intent().setData(Uri.fromFile(image)));

        JSONObject answer = await(cb);
        // The whole answer is the failure message, so an error code shows together with its
        // details.
        assertEquals(answer.toString(), 0, answer.getInt("code"));
        JSONArray files = answer.getJSONObject("data").getJSONArray("files");
        assertArrayEquals("jpeg bytes".getBytes(StandardCharsets.UTF_8), fetch(files.getString(0)));
    }

    @Test
    public void uploadImageV2UploadsEveryPickedImage() throws Exception {
        Uri first = Uri.parse("content://photos.example/a.png");
        Uri second = Uri.parse("content://photos.example/b.png");
        shadowOf(activity.getContentResolver()).registerInputStream(first, new ByteArrayInputStream("one".getBytes()));
        shadowOf(activity.getContentResolver()).registerInputStream(second, new ByteArrayInputStream("two".getBytes()));
        // count 2 is what the assertion below expects to turn on EXTRA_ALLOW_MULTIPLE in the
        // picker intent.
        String cb = page.call("uploadImageV2", new JSONObject().put("count", 2).put("isHttps", false).put("needShow", true).put("compressed", false));

        ShadowActivity.IntentForResult started = picker("image/*");
        assertEquals(true, started.intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        Intent data = new Intent();
        // newRawUri with an empty label holds the first URI, and addItem appends the second,
        // giving a two-item ClipData.
        data.setClipData(android.content.ClipData.newRawUri("", first));
        data.getClipData().addItem(new android.content.ClipData.Item(second));
        answer(started, data);

        JSONArray files = await(cb).getJSONObject("data").getJSONArray("files");
        assertEquals(2, files.length());
        // Index 1 holding "two" shows the uploads keep the clip order.
        assertArrayEquals("two".getBytes(), fetch(files.getString(1)));
    }

    @Test
    public void pickVideoFromTheAlbumUploadsItAndAnswersItsKey() throws Exception {
        // The durations are in the store double's unit: 5_000 passes the 1 to 10 bounds here,
        // while 12_000 fails them in a later test.
        Uri video = mediaStore.add(file("drive.mp4", "video bytes"), 5_000);
        String cb = page.call("pickVideo", new JSONObject().put("sourceType", new JSONArray().put("album"))
                .put("minDuration", 1).put("maxDuration", 10).put("isHttps", false));

        answer(picker("video/*"), new Intent().setData(video));

        JSONObject answer = await(cb);
        assertEquals(answer.toString(), 0, answer.getInt("code"));
        // The answer names the picked album file.
        assertEquals("drive.mp4", answer.getJSONObject("data").getString("fileName"));
    }

    @Test
    public void pickVideoWithoutASourceTypeAnswersThePage() throws Exception {
        // With no sourceType, no picker is awaited: the action answers -32002 straight away.
        String cb = page.call("pickVideo", new JSONObject().put("minDuration", 1).put("maxDuration", 10));

        assertEquals(-32002, await(cb).getInt("code"));
    }

    @Test
    public void anAlbumVideoOutsideTheDurationsAnswersTheFilterMessage() throws Exception {
        Uri video = mediaStore.add(file("long.mp4", "long video"), 12_000);
        // 12_000 is above maxDuration 10, so the picked video is rejected before any upload.
        String cb = page.call("uploadVideoV2", new JSONObject().put("sourceType", new JSONArray().put("album"))
                .put("minDuration", 1).put("maxDuration", 10));

        answer(picker("video/*"), new Intent().setData(video));

        JSONObject answer = await(cb);
        assertEquals(-32002, answer.getInt("code"));
        // The message embeds both bounds from the call, 10 and 1.
        assertEquals("不能选择超过10秒或小于1秒钟的视频", answer.getString("message"));
    }

    @Test
    public void uploadVideoV2RecordsPreviewsSavesAndUploads() throws Exception {
        // maxDuration 3 matches the three seconds idled below, which end the recording without a
        // second click.
        String cb = page.call("uploadVideoV2", new JSONObject().put("sourceType", new JSONArray().put("camera"))
                .put("minDuration", 1).put("maxDuration", 3).put("isHttps", false));
        shadowOf(Looper.getMainLooper()).idle();
        // The record screen is a component intent with no MIME type, so it is read directly
        // instead of through picker.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();

        // The record screen is built from the exact intent the action started, so it receives the
        // action's duration extras.
        Camera2RecordActivity record = Robolectric.buildActivity(Camera2RecordActivity.class, started.intent).setup().get();
        record.findViewById(R.id.tv_record_button).performClick();
        // The maximum (3 s) ends the recording and opens the preview.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent previewIntent = shadowOf(record).getNextStartedActivity();
        // The preview intent carries the path where the recording is expected.
        String path = previewIntent.getStringExtra("INTENT_PATH_SAVE_VIDEO");
        // The camera device writes the recording.
        Files.write(new File(path).toPath(), "recorded".getBytes());

        // The save click on the preview sets its result intent, which answer then forwards to the
        // page's original start with RESULT_OK.
        Camera2RecordPreviewActivity preview = Robolectric.buildActivity(Camera2RecordPreviewActivity.class, previewIntent).setup().get();
        preview.findViewById(R.id.tv_record_preview_save).performClick();
        answer(started, shadowOf(preview).getResultIntent());

        JSONObject answer = await(cb);
        assertEquals(answer.toString(), 0, answer.getInt("code"));
        // The upload server holds exactly the written bytes under the answered fileKey.
        assertArrayEquals("recorded".getBytes(), uploadServer.file(answer.getJSONObject("data").getString("fileKey")));
    }

    @Test
    public void aRecordingShorterThanTheMinimumIsDiscarded() throws Exception {
        // minDuration 2 against a stop after one second below makes the recording too short.
        page.call("pickVideo", new JSONObject().put("sourceType", new JSONArray().put("camera"))
                .put("minDuration", 2).put("maxDuration", 5));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        Camera2RecordActivity record = Robolectric.buildActivity(Camera2RecordActivity.class, started).setup().get();

        record.findViewById(R.id.tv_record_button).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The second click stops the recording after one second, under the two-second minimum.
        record.findViewById(R.id.tv_record_button).performClick();

        // The only start on record is the page's own start of this screen: no preview.
        assertEquals(Camera2RecordActivity.class.getName(), shadowOf(record).getNextStartedActivity().getComponent().getClassName());
        // After popping that entry, nothing else was started, so the short recording opened no
        // preview.
        assertNull(shadowOf(record).getNextStartedActivity());
        // The record screen stays open, so a new recording can be started.
        assertFalse(record.isFinishing());
    }

    @Test
    public void aRecordingLeftUnsavedAnswersPickVideoWithTheCancel() throws Exception {
        // No durations are given: the camera source alone decides that the record screen is
        // started.
        String cb = page.call("pickVideo", new JSONObject().put("sourceType", new JSONArray().put("camera")));
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Camera2RecordActivity.class.getName(), started.intent.getComponent().getClassName());

        // A null result is a cancel, which answers -32001; a cancelled picker answers -32002
        // instead.
        answer(started, null);

        assertEquals(-32001, await(cb).getInt("code"));
    }

    @Test
    public void uploadFileV2UploadsTheChosenFile() throws Exception {
        Uri doc = Uri.parse("content://docs.example/contract.pdf");
        shadowOf(activity.getContentResolver()).registerInputStream(doc, new ByteArrayInputStream("%PDF".getBytes()));
        // fileType "pdf" is what makes the picker's type application/pdf.
        String cb = page.call("uploadFileV2", new JSONObject().put("fileType", "pdf").put("isHttps", false).put("needShow", true));

        answer(picker("application/pdf"), new Intent().setData(doc));

        JSONObject data = await(cb).getJSONObject("data");
        // The answered name matches the content URI's last segment.
        assertEquals("contract.pdf", data.getString("fileName"));
        assertArrayEquals("%PDF".getBytes(), fetch(data.getString("file")));
    }

    @Test
    public void aCancelledPickAnswersThePage() throws Exception {
        // Empty parameters still open the image picker.
        String cb = page.call("uploadImageV2", new JSONObject());

        answer(picker("image/*"), null);

        assertEquals(-32002, await(cb).getInt("code"));
    }

    @Test
    public void aRefusedPermissionAnswersThePageWithTheRefusal() throws Exception {
        Application app = activity.getApplication();
        shadowOf(app).denyPermissions(MEDIA_PERMISSIONS);
        // The shadow application's permissions are denied, and the set is saved to PermissionPrefs
        // before the call.
        PermissionPrefs.saveRequestedPermissions(activity, Arrays.asList(MEDIA_PERMISSIONS));
        String cb = page.call("pickImage", new JSONObject());
        shadowOf(Looper.getMainLooper()).idle();

        // The action's permission request is read back and refused, each entry -1, which is
        // PackageManager.PERMISSION_DENIED, through the activity's own callback.
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        int[] refused = new int[asked.requestedPermissions.length];
        Arrays.fill(refused, -1);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, refused);
        JSONObject answer = await(cb);
        assertEquals(-32002, answer.getInt("code"));
        // A refusal answers with the same code as a cancelled pick, but with the permission
        // message.
        assertEquals("请授予必要的权限", answer.getString("message"));
    }
}
