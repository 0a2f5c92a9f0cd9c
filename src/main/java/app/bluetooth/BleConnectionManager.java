/*
 * Static entry point that keeps one BleConnection proxy per device address and forwards each
 * request to it. Proxies are built by BleClientProxyHandler.newProxy on a single HandlerThread
 * started on first use, so operations for every device are queued on that one background looper.
 * Map entries are never removed, so after release or disconnect the address stays mapped and later
 * calls reuse the same proxy.
 */
package app.bluetooth;

import android.os.HandlerThread;
import android.os.Looper;

import com.inuker.bluetooth.library.connect.options.BleConnectOptions;
import com.inuker.bluetooth.library.connect.response.BleGeneralResponse;

import java.util.HashMap;
import java.util.UUID;

public class BleConnectionManager {
    /**
     * Used only as the name of the background HandlerThread.
     */
    private static final String TAG = "b";

    /**
     * Shared by all proxies; null until getHandlerLooper first runs.
     */
    private static HandlerThread handlerThread;
    /**
     * Keyed by the exact address string, so the same device written in different letter case gets
     * a second proxy and connector.
     */
    private static HashMap<String, BleConnection> sessions = new HashMap<>();

    public static void requestMtu(String address, int mtu)
    {
        getProxy(address).requestMtu(mtu);
    }

    public static void connect(String address, BleConnectOptions options, BleGeneralResponse response)
    {
        getProxy(address).connect(options, response);
    }

    public static void disconnect2(String address)
    {
        getProxy(address).disconnect();
    }

    // One proxy per device address, created lazily on the shared looper thread.
    private static BleConnection getProxy(String address)
    {
        BleConnection session = sessions.get(address);
        if (session == null)
        {
            // Reached only on the first request for an address. For example, connect followed by
            // readRemoteRssi for the same address both go to this one proxy.
            session = BleClientProxyHandler.newProxy(address, getHandlerLooper());
            sessions.put(address, session);
        }
        return session;
    }
    private static Looper getHandlerLooper()
    {
        // start() must come before getLooper. HandlerThread.getLooper returns null for a thread
        // that is not alive, and for a started one it waits until the looper exists.
        if (handlerThread == null)
        {
            handlerThread = new HandlerThread(TAG);
            handlerThread.start();
        }
        return handlerThread.getLooper();
    }
    public static void readCharacteristic(String address, UUID serviceUUID, UUID characterUUID, BleGeneralResponse response)
    {
        getProxy(address).readCharacteristic(serviceUUID, characterUUID, response);
    }
    public static void registerNotify(String address, UUID serviceUUID, UUID characterUUID, BleGeneralResponse response)
    {
        getProxy(address).registerNotify(serviceUUID, characterUUID, response);
    }
    public static void unregisterNotify(String address, UUID serviceUUID, UUID characterUUID, BleGeneralResponse response)
    {
        getProxy(address).unregisterNotify(serviceUUID, characterUUID, response);
    }
    public static void readDescriptor(String address, UUID serviceUUID, UUID descriptorUUID, UUID characterUUID, BleGeneralResponse response)
    {
        getProxy(address).readDescriptorValue(serviceUUID, descriptorUUID, characterUUID, response);
    }
    public static void readRemoteRssi(String address, BleGeneralResponse response)
    {
        getProxy(address).readRemoteRssi(response);
    }
    /**
     * Like every method here, this creates a proxy if the address has none yet, and it leaves the
     * map entry in place.
     */
    public static void release(String address)
    {
        getProxy(address).release();
    }

    public static void readDescriptorValue(String address, UUID serviceUUID, UUID characterUUID, BleGeneralResponse response)
    {
        getProxy(address).readDescriptor(serviceUUID, characterUUID, response);
    }
    public static void writeCharacteristic(String address, UUID serviceUUID, UUID characterUUID, byte value[], BleGeneralResponse response)
    {
        getProxy(address).writeCharacteristic(serviceUUID, characterUUID, value, response);
    }
    public static void writeDescriptor(String address, UUID serviceUUID, UUID characterUUID, UUID descriptorUUID, byte value[], BleGeneralResponse response)
    {
        getProxy(address).writeDescriptor(serviceUUID, characterUUID, descriptorUUID, value, response);
    }
    public static void writeWithoutResponse(String address, UUID serviceUUID, UUID writeUUID, byte value[], BleGeneralResponse response)
    {
        getProxy(address).writeWithoutResponse(serviceUUID, writeUUID, value, response);
    }


}
