package com.cylavik.tech.permission.runtime.ui.detail;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.cylavik.tech.permission.R;
import com.cylavik.tech.permission.runtime.ui.remote.PermissionDetailModel;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import api.PermissionApi;
import localserver.LocalServer;
import localserver.PermissionServer;

@RunWith(RobolectricTestRunner.class)
public class PermissionDetailActivityTest {

    private static LocalServer local;
    private static PermissionServer server;

    @BeforeClass
    public static void startServer() {
        local = LocalServer.start();
        server = PermissionServer.install(local);
        PermissionDetailModel camera = new PermissionDetailModel();
        camera.pageTitle = "相机权限";
        camera.purposeContent = "拍摄车辆照片";
        camera.descriptionContent = "仅在拍照时使用";
        server.putDetail("camera", camera);
    }

    private static PermissionDetailActivity open(String baseUrl, String code) throws InterruptedException {
        PermissionApi.init(baseUrl);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PermissionDetailActivity.class)
                .putExtra(PermissionDetailActivity.KEY_PERMISSION_CODE, code);
        PermissionDetailActivity activity = Robolectric.buildActivity(PermissionDetailActivity.class, intent).setup().get();
        View loading = activity.findViewById(R.id.permissionDetailAcLoading);
        for (int i = 0; i < 300 && loading.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    private static String text(PermissionDetailActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsThePurposeAndDescriptionFromTheServer() throws Exception {
        PermissionDetailActivity activity = open(local.baseUrl() + "/", "camera");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.permissionDetailAcContainer).getVisibility());
        assertEquals("相机权限", text(activity, R.id.permissionTitleTV));
        assertEquals("拍摄车辆照片", text(activity, R.id.detailAcPurposeContentTv));
        assertEquals("仅在拍照时使用", text(activity, R.id.detailAcDescContentTv));
        String asked = null;
        for (LocalServer.Request r : local.received()) {
            asked = r.path.equals("/permission/detail") ? r.query.get("code") : asked;
        }
        assertEquals("camera", asked);
    }

    @Test
    public void anAnswerWithoutDataShowsTheErrorState() throws Exception {
        PermissionDetailActivity activity = open(local.baseUrl() + "/", "sms");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.permissionDetailAcError).getVisibility());
        assertEquals("no data", text(activity, R.id.permissionDetailAcError));
        assertEquals(activity.getString(R.string.permission_page_detail), text(activity, R.id.permissionTitleTV));
    }

    @Test
    public void aFailedLoadShowsTheErrorState() throws Exception {
        PermissionDetailActivity activity = open("http://127.0.0.1:1/", "camera");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.permissionDetailAcError).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.permissionDetailAcContainer).getVisibility());
    }
}
