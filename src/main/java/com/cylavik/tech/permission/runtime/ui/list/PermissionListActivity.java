/*
 * Builds the permission list by merging server-described segments with the permission groups the
 * app's manifest requests, and refreshes each row's granted status after the user returns from
 * system settings. onCreate computes the manifest group codes before loadData, because translate
 * filters server items against them. loadData fetches the list, translate turns segments into
 * PermissionListItem rows, and the adapter receives them at the front. Tapping a status row posts
 * a handler message that sets hasStartNativeSetting; the next onResume re-checks every group row
 * and tracks only rows whose status changed. Subclasses can add rows through appendCustomList and
 * react to clicks through the onCustom hooks.
 */
package com.cylavik.tech.permission.runtime.ui.list;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cylavik.tech.permission.R;
import com.cylavik.tech.permission.runtime.ManifestUtils;
import com.cylavik.tech.permission.runtime.Permission;
import com.cylavik.tech.permission.runtime.ui.detail.PermissionDetailActivity;
import com.cylavik.tech.permission.runtime.ui.list.model.PermissionGroupItem;
import com.cylavik.tech.permission.runtime.ui.list.model.PermissionSwitchItem;
import com.cylavik.tech.permission.runtime.ui.remote.PermissionListModel;

import app.ui.listener.OnItemChildClickListener;
import app.ui.listener.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

import permission.PermissionRequester;
import permission.checker.PermissionChecker;
import permission.checker.PermissionCheckerImpl;
import notification.NotificationUtils;
import loading.LayoutLoadingHelper;
import item.PermissionListItem;
import api.PermissionApi;
import stats.permission.PermissionTrack;

import permission.sdk.DensityUtils;
import permission.sdk.JsonUtils;
import permission.sdk.StatusBarUtils;
import util.VersionUtils;

import com.torsavex.awesome.network.fastjson.BaseResponse;
import com.torsavex.awesome.network.fastjson.ResponseCallback;

/**
 * 实现逻辑：
 * 1. 加载远端数据订阅模块的权限项
 * <p>
 * 2. 加载 Manifest 注册的所有权限组
 * <p>
 * 3. 合并数据源
 * <p>
 * 4. 从系统设置返回后刷新状态
 */
public class PermissionListActivity extends FragmentActivity {
    /**
     * Handler message code marking that a system settings page was opened from this screen.
     */
    private static final int MSG_WHAT_ENTER_NATIVE_SETTING = 1;
    /**
     * One static checker shared by all instances and used for every group permission check.
     */
    private static final PermissionChecker PERMISSION_CHECKER = new PermissionCheckerImpl();

    private TextView mTitleView;
    protected PermissionListAdapter mAdapter;
    private int mAppId;
    private String mAppVersion;

    /**
     * 应用 Manifest 中注册的权限组
     */
    private List<String> registerPermissionGroupCodes = new ArrayList<>();
    protected LayoutLoadingHelper mLayoutLoadingHelper;

    /**
     * Set by the handler and cleared in onResume; the status re-check runs only while it is true.
     */
    private boolean hasStartNativeSetting = false;
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_WHAT_ENTER_NATIVE_SETTING) {
                hasStartNativeSetting = true;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //设置状态栏透明
        StatusBarUtils.makeStatusBarTransparent(this);

        setContentView(R.layout.permissionsdk_activity_permission_list);
        findViewById(R.id.permissionTitleBackIV).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mTitleView = findViewById(R.id.permissionTitleTV);
        mLayoutLoadingHelper = new LayoutLoadingHelper(getWindow().getDecorView(),
                R.id.permissionAcList,
                R.id.permissionAcErrorLayout, R.id.permissionAcLoadingLayout,
                new LayoutLoadingHelper.RetryListener() {
                    @Override
                    public void onRetry() {
                        loadData();
                    }
                });

        // 获取应用注册中的权限组
        registerPermissionGroupCodes = loadPermissionGroupsFromManifest();

        mAppId = PermissionRequester.getAppId();
        mAppVersion = VersionUtils.getVersionName(this);

        // The adapter has to exist before loadData's callback prepends rows into it.
        initRecyclerView();
        loadData();
    }

    private void initRecyclerView() {
        RecyclerView recyclerView = findViewById(R.id.permissionAcList);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Adds a 6dp gap below every row, the last one included.
                outRect.bottom = DensityUtils.dp2px(PermissionListActivity.this, 6.0F);
            }
        });
        mAdapter = new PermissionListAdapter();
        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(PermissionListAdapter adapter, View view, int position) {
                onCustomItemClick(adapter, view, position);
            }
        });

        mAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(PermissionListAdapter adapter, View view, int position) {
                // Routes child clicks by view id and data type. A status tap on a group row opens
                // system settings, and a switch tap on a switch row toggles it. Either detail link
                // opens the detail page whatever the row's data type. The custom hook then runs
                // for every child click, including ids matched by none of these branches.
                int viewId = view.getId();
                Object object = adapter.getItem(position);
                if (viewId == R.id.permissionStatusTv && object instanceof PermissionGroupItem) {
                    onPermissionStatusClick((PermissionGroupItem) object);
                } else if (viewId == R.id.permissionSwitchStatusIv && object instanceof PermissionSwitchItem) {
                    onSwitchClick(adapter, position, (PermissionSwitchItem) object);
                } else if (viewId == R.id.permissionSwitchEnterDetailTv
                        || viewId == R.id.permissionEnterDetailTv) {
                    onEnterDetailClick(adapter, position, object);
                }

                onCustomItemChildClick(adapter, view, position);
            }
        });
        recyclerView.setAdapter(mAdapter);
    }

    /**
     * Empty hooks for subclasses; the item hook is called from the adapter's row click listener.
     */
    protected void onCustomItemClick(PermissionListAdapter adapter, View view, int position) {
    }

    protected void onCustomItemChildClick(PermissionListAdapter adapter, View view, int position) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a pending settings message so the handler does not run after the activity is
        // destroyed.
        mHandler.removeCallbacksAndMessages(null);
    }

    private boolean checkGroupPermission(Permission.PermissionGroup group) {
        return PERMISSION_CHECKER.check(this, group);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs only after a settings trip and when rows exist; the flag is cleared first, so later
        // resumes without a settings trip skip the re-check.
        if (hasStartNativeSetting && mAdapter != null && mAdapter.getItemCount() > 0) {
            hasStartNativeSetting = false;
            boolean statusChanged = false;
            for (int i = 0; i < mAdapter.getItemCount(); i++) {
                Object object = mAdapter.getItem(i);
                if (!(object instanceof PermissionGroupItem)) {
                    continue;
                }

                PermissionGroupItem groupItem = (PermissionGroupItem) object;
                // Notification rows have no group model; their state is read from
                // NotificationUtils, and changes are tracked as notification results.
                if ("notification".equalsIgnoreCase(groupItem.code)) {
                    boolean status = NotificationUtils.isEnabled(this);
                    if (groupItem.status != status) {
                        groupItem.status = status;
                        statusChanged = true;
                        PermissionTrack.trackNotificationResult(this, groupItem, status);
                    }
                    continue;
                }

                // Any other row without a group model cannot be re-checked and keeps its status.
                if (groupItem.groupModel == null) {
                    continue;
                }

                boolean status = checkGroupPermission(groupItem.groupModel);
                if (status == groupItem.status) {
                    continue;
                }

                groupItem.status = status;
                statusChanged = true;
                PermissionTrack.trackRequestResult(this, groupItem, status);
            }

            // One full refresh, and only if at least one row changed.
            if (statusChanged) {
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Adds rows after the existing ones, notifying only the inserted range.
     */
    protected void appendCustomList(List<PermissionListItem> data) {
        mAdapter.appendItems(data);
    }

    /**
     * Returns an empty list by default; translate adds the result after the server rows, so an
     * override places custom rows at the end.
     */
    protected List<PermissionListItem> appendCustomList() {
        return new ArrayList<>();
    }

    private void loadData() {
        mLayoutLoadingHelper.showLoading();
        PermissionApi.getInstance().getPermissionList(mAppId, mAppVersion).enqueue(new ResponseCallback<BaseResponse<PermissionListModel>>() {
            @Override
            protected void onFail(int errorCode, String errorMsg) {
                mTitleView.setText(getString(R.string.permission_page_list));
                mLayoutLoadingHelper.showError(errorMsg);
            }

            @Override
            protected void onSuccess(BaseResponse<PermissionListModel> response) {
                // Data missing from a successful response shows the error view with the server
                // message and the default title.
                if (response.data == null) {
                    mTitleView.setText(getString(R.string.permission_page_list));
                    mLayoutLoadingHelper.showError(response.message);
                } else {
                    mTitleView.setText(TextUtils.isEmpty(response.data.pageTitle) ? getString(R.string.permission_page_list) : response.data.pageTitle);

                    List<PermissionListItem> items = translate(response.data);
                    // Prepended, so server rows appear before any rows already appended through
                    // appendCustomList(List).
                    mAdapter.prependItems(items);

                    // An empty translation shows the empty state instead of the list.
                    if (items.isEmpty()) {
                        mLayoutLoadingHelper.showEmpty(getString(R.string.permission_page_no_data));
                    } else {
                        mLayoutLoadingHelper.showContent();
                    }
                }
            }
        });
    }

    /**
     * Data translate, 远端 + 本地注册权限
     */
    protected List<PermissionListItem> translate(PermissionListModel listModel) {
        // 按服务端数据类型做本地映射，便于处理数据
        List<PermissionListItem> items = new ArrayList<>();
        // With no segments the method returns before appendCustomList() is called, so custom rows
        // are not added in that case.
        if (listModel.segments == null) {
            return items;
        }

        int size = listModel.segments.size();
        // 按服务端数据类型做展示处理
        for (int i = 0; i < size; i++) {
            PermissionListModel.Segment segment = listModel.segments.get(i);
            // Template 1 becomes one header row if the parsed segment has a header; template 2
            // expands into group rows; any other value is skipped. Example: templates [1, 2 with
            // three items, 7] give a header plus up to three group rows.
            switch (segment.template) {
                case 1:  // 普通文本
                    PermissionListModel.HeaderSegment headerSegment = JsonUtils.toObject(segment.data, PermissionListModel.HeaderSegment.class);
                    if (headerSegment != null && headerSegment.header != null) {
                        items.add(translateHeaderSegment(headerSegment));
                    }
                    break;
                case 2:  // 权限列表
                    // The parsed segment may be null; translatePermissionSegment returns an empty
                    // list for it.
                    items.addAll(translatePermissionSegment(JsonUtils.toObject(segment.data, PermissionListModel.PermissionSegment.class)));
                    break;
                default:
                    break;
            }
        }

        items.addAll(appendCustomList());
        return items;
    }

    protected PermissionListItem translateHeaderSegment(PermissionListModel.HeaderSegment model) {
        // The row's data is the header content, which the adapter binds through String.valueOf, so
        // a null content appears as the text "null".
        return new PermissionListItem(PermissionListAdapter.TYPE_HEADER, model.header.code, model.header.content);
    }

    protected List<PermissionListItem> translatePermissionSegment(PermissionListModel.PermissionSegment model) {
        List<PermissionListItem> items = new ArrayList<>();

        if (model != null && model.list != null) {
            int size = model.list.size();
            for (int i = 0; i < size; i++) {
                PermissionGroupItem item = model.list.get(i);
                // Null items and items with an empty code are dropped.
                if (item == null || TextUtils.isEmpty(item.code)) {
                    continue;
                }

                // 先判断通知权限
                if (item.code.equalsIgnoreCase("notification")) {
                    item.status = NotificationUtils.isEnabled(this);
                    items.add(new PermissionListItem(PermissionListAdapter.TYPE_PERMISSION_GROUP, item.code, item));
                    continue;
                }

                // Manifest 中注册的权限组，将 code 映射为组模型
                if (registerPermissionGroupCodes.contains(item.code)) {
                    Permission.PermissionGroup group = Permission.PermissionGroup.getGroupBasedOnCode(item.code);
                    item.groupModel = group;
                    if (group != null) {
                        item.status = checkGroupPermission(group);
                        items.add(new PermissionListItem(PermissionListAdapter.TYPE_PERMISSION_GROUP, item.code, item));
                    }
                }
            }
        }

        return items;
    }

    private void onEnterDetailClick(PermissionListAdapter adapter, int position, Object item) {
        // The tracked value is String.valueOf of the row's data, while the intent carries the
        // row's code from the adapter.
        PermissionTrack.trackDetailEnter(this, String.valueOf(item));

        Intent intent = new Intent(this, PermissionDetailActivity.class);
        // getCode returns "unknown" when the stored row is null.
        intent.putExtra(PermissionDetailActivity.KEY_PERMISSION_CODE, adapter.getCode(position));
        startActivity(intent);
    }

    /**
     * 组权限点击
     */
    private void onPermissionStatusClick(PermissionGroupItem item) {
        PermissionTrack.trackSettingPageClick(this, item);

        // Sent before opening settings so the flag is set by the time onResume runs on return.
        mHandler.sendEmptyMessage(MSG_WHAT_ENTER_NATIVE_SETTING);
        // Rows with a group model open app settings and notification rows open notification
        // settings; any other row opens nothing, but the flag is still set. The numbers 40 and 41
        // are handed to PermissionRequester as the two request codes.
        if (item.groupModel != null) {
            // 应用权限
            PermissionRequester.openAppSettings(PermissionListActivity.this, 40);
        } else if ("notification".equalsIgnoreCase(item.code)) {
            PermissionRequester.openNotificationSettings(PermissionListActivity.this, 41);
        }
    }

    /**
     * 静默推送开关点击
     */
    private void onSwitchClick(PermissionListAdapter adapter, int position, PermissionSwitchItem item) {
        // Flips the value kept in the item and rebinds only this row with a payload, which the
        // adapter's payload bind uses to redraw the switch.
        item.selected = !item.selected;
        adapter.notifyItemChanged(position, 1);

        PermissionTrack.trackSwitch(this, item);
    }

    /**
     * 加载应用 Manifest 注册的权限组
     *
     * @return 应用注册的权限组
     */
    private List<String> loadPermissionGroupsFromManifest() {
        // Converts the permission names requested in the manifest into group codes.
        return Permission.toGroupCodes(ManifestUtils.getRequestedPermissions(this));
    }
}
