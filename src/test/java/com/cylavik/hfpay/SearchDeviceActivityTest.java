/*
 * Checks that the POS device search lists bonded Bluetooth devices at once, adds each device found
 * by a scan only once, and returns the picked device to its caller. The test grants the Bluetooth
 * scan and connect permissions and sets up a shadow adapter with one bonded device before the
 * activity starts, so the list starts with one entry. It then feeds ACTION_FOUND broadcasts and
 * finally picks the first row.
 */
package com.cylavik.hfpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.cylavik.hfpay.bean.SearchResult;
import com.cylavik.hfpay.ui.SearchDeviceActivity;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;

/** Job 4: the POS device search lists the Bluetooth devices found and returns the one picked. */
@RunWith(RobolectricTestRunner.class)
public class SearchDeviceActivityTest {

    @Test
    public void listsBondedAndFoundDevicesAndReturnsThePickedOne() {
        // The permissions are granted first so the activity can read the bonded devices and scan
        // from its first start.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice bonded = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(bonded).setName("POS-A");
        shadowOf(bonded).setBondState(BluetoothDevice.BOND_BONDED);
        // One bonded device is present before the activity starts, so the list should begin with
        // exactly one row.
        shadowOf(adapter).setBondedDevices(Collections.singleton(bonded));

        SearchDeviceActivity activity = Robolectric.buildActivity(SearchDeviceActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.blue_rv);
        assertEquals(1, list.getAdapter().getCount());

        BluetoothDevice found = ShadowBluetoothDevice.newInstance("66:77:88:99:AA:BB");
        shadowOf(found).setName("POS-B");
        Intent intent = new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, found);
        // The same device is sent twice, so the count afterwards shows that a repeated find adds
        // no second row.
        activity.sendBroadcast(intent);
        activity.sendBroadcast(intent);
        // The broadcasts are delivered through the main looper, so it is idled before the list is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        // The count is 2: one bonded device plus one found device, with the repeat dropped.
        assertEquals("a device found twice is listed once", 2, list.getAdapter().getCount());
        // Found devices are added after the bonded ones, so "POS-B" sits at index 1.
        assertEquals("POS-B", ((SearchResult) list.getAdapter().getItem(1)).getName());

        // Row 0 is the bonded device, so its address is the one expected back in the result.
        shadowOf(list).performItemClick(0);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The pick comes back as a SearchResult parcelable under the "device" extra, with
        // RESULT_OK and the screen finishing.
        SearchResult picked = shadowOf(activity).getResultIntent().getParcelableExtra("device");
        assertEquals("00:11:22:33:44:55", picked.getAddress());
    }
}
