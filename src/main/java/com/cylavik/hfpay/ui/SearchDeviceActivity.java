/*
 * Lists nearby Bluetooth devices found by the shared BlueManager and returns the one the user
 * picks to the calling screen. init builds the list, registers a search listener whose callbacks
 * fill mDevices and update the status text, then starts a search. Tapping an already bonded device
 * returns it at once. Otherwise bonding is requested, and the device comes back later through
 * onNewDeviceBonded. Both paths return the device under the extra key "device" with RESULT_OK.
 */
package com.cylavik.hfpay.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.cylavik.hfpay.R;
import com.cylavik.hfpay.bean.SearchResult;
import com.cylavik.hfpay.listener.OnSearchDeviceListener;
import com.cylavik.hfpay.manager.BlueManager;
import com.cylavik.im.paysdk.paybase.baseui.BaseUIActivity;
import com.cylavik.im.paysdk.paybase.baseui.widget.NavigationBar;

import java.util.ArrayList;
import java.util.List;

public class SearchDeviceActivity extends BaseUIActivity {

    private DeviceListAdapter adapter;
    /**
     * Filled only by onNewDeviceFound and emptied by initData; item clicks index into it by
     * position, so it must match what the adapter shows.
     */
    private List<SearchResult> mDevices = new ArrayList<>();
    private static final String TAG = "SearchDeviceActivity";
    private BlueManager blueManager;
    private TextView context;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_hfpay_search;
    }

    @Override
    protected void init() {
        blueManager = BlueManager.getInstance(this);
        initTitle();
        context = findViewById(R.id.context);
        // The adapter must exist before initData runs, because initData calls adapter.setDevices.
        adapter = new DeviceListAdapter(mDevices, this);
        ListView recyclerView = findViewById(R.id.blue_rv);
        recyclerView.setAdapter(adapter);
        recyclerView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.e(TAG, "device:" + mDevices.get(position).toString());
                // A bonded device is returned directly; an unbonded one is only sent to bonding
                // here, and the screen stays open until onNewDeviceBonded fires.
                if (mDevices.get(position).isBond()) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("device", mDevices.get(position));
                    intent.putExtras(bundle);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    blueManager.createBond(mDevices.get(position).getDevice());
                    sendMessage("设备配对中，请等待系统配对");
                }
            }
        });
        // The listener is registered before initData starts the search, so callbacks from that
        // search reach this screen.
        initListener();
        initData();
    }

    private void initTitle() {
        NavigationBar titleBar = findViewById(R.id.nav_bar);
        titleBar.setWhiteLineVisible(true);
        titleBar.setTitle("搜索设备");
        titleBar.setRightTvText("重新搜索");
        titleBar.setOnLeftBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleBar.setOnRightBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The running search is stopped before initData clears the list and starts a fresh
                // one.
                blueManager.stopSearchDevices();
                initData();
            }
        });
    }

    private void initData() {
        // Clearing and notifying first empties the visible list before any new results arrive.
        mDevices.clear();
        adapter.setDevices(mDevices);
        adapter.notifyDataSetChanged();
        blueManager.searchDevices();
    }

    private void initListener() {
        OnSearchDeviceListener listener = new OnSearchDeviceListener() {
            @Override
            public void onError(final Exception e) {
                sendMessage("搜索失败");
            }

            @Override
            public void onNewDeviceFound(final SearchResult device) {
                Log.d(TAG, "new device: " + device.getName() + " " + device.getAddress());
                mDevices.add(device);
                adapter.setDevices(mDevices);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onSearchCompleted() {
                sendMessage("搜索完成，点击列表进行配对连接");
            }

            @Override
            public void onStartDiscovery() {
                sendMessage("正在搜索设备...");
            }

            // Bonding finished: return the bonded device with the same key and result code as the
            // click path.
            @Override
            public void onNewDeviceBonded(final SearchResult device) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putParcelable("device", device);
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                finish();
            }
        };
        blueManager.setOnSearchDeviceListener(listener);
        // Asks BlueManager to enable Bluetooth once the listener is in place.
        blueManager.requestEnableBt();
    }

    /**
     * Posts the text change to the UI thread so search callbacks can call this from any thread.
     */
    private void sendMessage(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                context.setText(message);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any search still running when the screen goes away.
        blueManager.stopSearchDevices();
    }
}
