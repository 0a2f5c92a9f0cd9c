/*
 * Runs a Bluetooth search and reports it to one OnSearchDeviceListener. searchDevices registers
 * the receiver once, clears the reported addresses, reports each bonded device, then starts
 * discovery; from then on the receiver turns discovery and bond broadcasts into listener calls.
 * Both paths share the found set, so an address is reported as found at most once per search.
 * stopSearchDevices cancels discovery and unregisters the receiver, and the next searchDevices
 * registers it again.
 */
package com.cylavik.hfpay.manager;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.cylavik.hfpay.bean.SearchResult;
import com.cylavik.hfpay.listener.OnSearchDeviceListener;

import java.util.HashSet;
import java.util.Set;

/**
 * Bluetooth search for the POS device: the bonded devices first, then each device discovery
 * finds (once per address), and a device whose bonding completes.
 */
@SuppressLint("MissingPermission")
public class BlueManager {

    private static BlueManager sInstance;

    private final Context context;
    private final BluetoothAdapter adapter;
    /**
     * Addresses already reported as found in the current search; cleared by each searchDevices.
     */
    private final Set<String> found = new HashSet<>();
    private OnSearchDeviceListener listener;
    /**
     * Whether receiver is registered, so searchDevices registers it only once and
     * stopSearchDevices unregisters only when it was.
     */
    private boolean registered;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            // Reads the field once so the null check and every call below use the same listener.
            OnSearchDeviceListener l = listener;
            if (l == null) {
                return;
            }
            String action = intent.getAction();
            // Discovery started and finished broadcasts carry no device, so this is null for them;
            // only the device branches need it.
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
                l.onStartDiscovery();
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                l.onSearchCompleted();
            } else if (BluetoothDevice.ACTION_FOUND.equals(action) && device != null) {
                // add returns false for an address already reported this search, including bonded
                // devices listed by searchDevices, so repeats are dropped.
                if (found.add(device.getAddress())) {
                    l.onNewDeviceFound(toResult(device,
                            intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, Short.MIN_VALUE)));
                }
            } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action) && device != null
                    && intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE)
                    == BluetoothDevice.BOND_BONDED) {
                // Reached only when the new state is BOND_BONDED; RSSI is unknown here, so 0 is
                // passed, and found is not checked, so one device can be reported both as found
                // and as bonded.
                SearchResult result = toResult(device, 0);
                result.setBond(true);
                l.onNewDeviceBonded(result);
            }
        }
    };

    public static synchronized BlueManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new BlueManager(context.getApplicationContext());
        }
        return sInstance;
    }

    private BlueManager(Context context) {
        this.context = context;
        // Null on hardware without Bluetooth; searchDevices then reports an error and returns.
        this.adapter = BluetoothAdapter.getDefaultAdapter();
    }

    private static SearchResult toResult(BluetoothDevice device, int rssi) {
        SearchResult result = new SearchResult(device.getName(), device.getAddress(), rssi, null);
        result.setDevice(device);
        result.setBond(device.getBondState() == BluetoothDevice.BOND_BONDED);
        return result;
    }

    public void setOnSearchDeviceListener(OnSearchDeviceListener listener) {
        this.listener = listener;
    }

    /** Asks the user to turn Bluetooth on when it is off. */
    public void requestEnableBt() {
        if (adapter != null && !adapter.isEnabled()) {
            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            // Required when starting an activity from the application context, which is not an
            // activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public void searchDevices() {
        if (adapter == null) {
            if (listener != null) {
                listener.onError(new IllegalStateException("no bluetooth"));
            }
            return;
        }
        if (!registered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothDevice.ACTION_FOUND);
            filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
            context.registerReceiver(receiver, filter);
            registered = true;
        }
        found.clear();
        Set<BluetoothDevice> bonded = adapter.getBondedDevices();
        if (bonded != null) {
            for (BluetoothDevice device : bonded) {
                if (listener != null && found.add(device.getAddress())) {
                    listener.onNewDeviceFound(toResult(device, 0));
                }
            }
        }
        // startDiscovery returns false when discovery cannot begin; the bonded devices reported
        // above still stand.
        if (!adapter.startDiscovery() && listener != null) {
            listener.onError(new IllegalStateException("discovery not started"));
        }
    }

    public void stopSearchDevices() {
        if (adapter != null) {
            adapter.cancelDiscovery();
        }
        if (registered) {
            context.unregisterReceiver(receiver);
            registered = false;
        }
    }

    public void createBond(BluetoothDevice device) {
        if (device != null) {
            // The outcome arrives as ACTION_BOND_STATE_CHANGED, which reaches the listener only
            // while the receiver is registered.
            device.createBond();
        }
    }
}
