/*
 * Exercises the permission list screen against a local server that serves a page of segments:
 * template 1 gives a header row and template 2 gives rows for permission codes. Before each test
 * the page is reset, CAMERA is granted and the click throttle's singleton is cleared. start sets
 * the base URL, builds the activity and waits for the loading layout to go away. row lays the
 * RecyclerView out at a fixed size so that view holders exist for the positions the tests read.
 * The tests cover row text and grant state, the return from settings, opening a detail screen,
 * switch rows, a header segment without header data, an empty page and a failed load.
 */
package com.cylavik.tech.permission.runtime.ui.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.cylavik.tech.permission.R;
import com.cylavik.tech.permission.runtime.ui.detail.PermissionDetailActivity;
import com.cylavik.tech.permission.runtime.ui.list.model.PermissionSwitchItem;

import java.util.Collections;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import api.PermissionApi;
import item.PermissionListItem;
import localserver.LocalServer;
import localserver.PermissionServer;
import testsupport.MainLooper;
import permission.sdk.ClickThrottle;

@RunWith(RobolectricTestRunner.class)
public class PermissionListActivityTest {

    /**
     * One header segment plus three permission entries; tests rely on positions 0 header, 1
     * camera, 2 microphone once sms is dropped.
     */
    private static final String PAGE = "{\"pageTitle\":\"权限设置\",\"segments\":["
            + "{\"template\":1,\"data\":{\"header\":{\"code\":\"h\",\"content\":\"系统权限\"}}},"
            + "{\"template\":2,\"data\":{\"list\":["
            + "{\"code\":\"camera\",\"title\":\"相机\"},{\"code\":\"microphone\",\"title\":\"麦克风\"},"
            + "{\"code\":\"sms\",\"title\":\"短信\"}]}}]}";

    private static LocalServer local;
    private static PermissionServer server;

    @BeforeClass
    public static void startServer() {
        local = LocalServer.start();
        server = PermissionServer.install(local);
    }

    @Before
    public void setUp() {
        // Reset before each test because two tests replace the page with altered or empty JSON.
        server.setListPage(JSON.parseObject(PAGE));
        // Only CAMERA is granted, so camera shows the granted text and microphone the invoked text
        // until a test grants RECORD_AUDIO.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The list takes one tap per 500 ms; each test's tap is its first.
        ReflectionHelpers.setStaticField(ClickThrottle.class, "instance", null);
    }

    private static PermissionListActivity open(String baseUrl) throws InterruptedException {
        return start(baseUrl).get();
    }

    /**
     * Returns the controller rather than the activity so a test can drive lifecycle calls such as
     * pause and resume.
     */
    private static ActivityController<PermissionListActivity> start(String baseUrl) throws InterruptedException {
        PermissionApi.init(baseUrl);
        ActivityController<PermissionListActivity> controller = Robolectric.buildActivity(PermissionListActivity.class).setup();
        View loading = controller.get().findViewById(R.id.permissionAcLoadingLayout);
        MainLooper.idleUntil(() -> loading.getVisibility() != View.VISIBLE);
        return controller;
    }

    private static View row(PermissionListActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.permissionAcList);
        // Exact 480 by 1600 specs and a layout pass are needed because RecyclerView creates no
        // view holders before layout, and findViewHolderForAdapterPosition would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheServerGroupsWithTheirStates() throws Exception {
        PermissionListActivity activity = open(local.baseUrl() + "/");
        assertEquals("权限设置", text(activity.getWindow().getDecorView(), R.id.permissionTitleTV));
        // The manifest does not ask for sms, so its row is left out.
        assertEquals(3, activity.mAdapter.getItemCount());
        assertEquals("系统权限", text(row(activity, 0), R.id.headerTitleTv));
        assertEquals("相机", text(row(activity, 1), R.id.permissionTitleTv));
        assertEquals(activity.getString(R.string.permission_page_granted), text(row(activity, 1), R.id.permissionStatusTv));
        assertEquals(activity.getString(R.string.permission_page_invoked), text(row(activity, 2), R.id.permissionStatusTv));
    }

    @Test
    public void aStateChangedInTheSettingsShowsOnReturn() throws Exception {
        ActivityController<PermissionListActivity> controller = start(local.baseUrl() + "/");
        PermissionListActivity activity = controller.get();
        // Tapping the status of the not yet granted microphone row must open the app's details
        // screen in system settings.
        row(activity, 2).findViewById(R.id.permissionStatusTv).performClick();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        // Granting while the user is away and then pausing and resuming simulates coming back from
        // settings; the row must re-read the grant on resume.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        shadowOf(Looper.getMainLooper()).idle();
        controller.pause().resume();
        assertEquals(activity.getString(R.string.permission_page_granted), text(row(activity, 2), R.id.permissionStatusTv));
    }

    @Test
    public void aRowOpensTheDetailScreenWithItsCode() throws Exception {
        PermissionListActivity activity = open(local.baseUrl() + "/");
        // Position 2 is microphone, so the detail intent must carry that code.
        row(activity, 2).findViewById(R.id.permissionEnterDetailTv).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PermissionDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("microphone", next.getStringExtra(PermissionDetailActivity.KEY_PERMISSION_CODE));
    }

    @Test
    public void aSwitchRowChangesItsSetting() throws Exception {
        PermissionListActivity activity = open(local.baseUrl() + "/");
        PermissionSwitchItem push = new PermissionSwitchItem();
        push.code = "push";
        // The switch row is appended after the three loaded rows and so lands at position 3.
        activity.appendCustomList(Collections.singletonList(
                new PermissionListItem(PermissionListAdapter.TYPE_PUSH_SWITCH, push.code, push)));
        row(activity, 3).findViewById(R.id.permissionSwitchStatusIv).performClick();
        // The click toggles the selected flag on the very model object that was appended.
        assertTrue(push.selected);
    }

    @Test
    public void aHeaderSegmentWithoutItsHeaderIsLeftOut() throws Exception {
        // Replacing the header data with an empty object drops the header row, leaving two rows
        // with camera at position 0.
        server.setListPage(JSON.parseObject(PAGE.replace("{\"header\":{\"code\":\"h\",\"content\":\"系统权限\"}}", "{}")));
        PermissionListActivity activity = open(local.baseUrl() + "/");
        assertEquals(2, activity.mAdapter.getItemCount());
        assertEquals("相机", text(row(activity, 0), R.id.permissionTitleTv));
    }

    @Test
    public void anEmptyPageShowsTheEmptyState() throws Exception {
        // A page without segments hides the list and shows the no-data string in the error layout.
        server.setListPage(JSON.parseObject("{\"segments\":[]}"));
        PermissionListActivity activity = open(local.baseUrl() + "/");
        assertEquals(View.GONE, activity.findViewById(R.id.permissionAcList).getVisibility());
        assertEquals(activity.getString(R.string.permission_page_no_data),
                text(activity.getWindow().getDecorView(), R.id.permissionAcErrorLayout));
    }

    @Test
    public void aFailedLoadShowsTheErrorState() throws Exception {
        // The load fails on port 1, and with no page title received the title shows the default
        // list string.
        PermissionListActivity activity = open("http://127.0.0.1:1/");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.permissionAcErrorLayout).getVisibility());
        assertEquals(activity.getString(R.string.permission_page_list),
                text(activity.getWindow().getDecorView(), R.id.permissionTitleTV));
    }
}
