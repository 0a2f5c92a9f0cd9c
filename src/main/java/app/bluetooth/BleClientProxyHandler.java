/*
 * Exposes one BLE device's operations as a BleConnection whose calls all run on a chosen looper
 * thread. newProxy builds a single instance that is both the target and the interceptor. Calls on
 * the returned proxy reach invoke, which wraps them in a ProxyCall and posts it to the handler.
 * handleMessage then passes each posted call to ProxyCall.execute on that thread. The
 * BleConnection methods here forward each call unchanged to a BleDeviceConnector that is created
 * on first use for the stored address.
 */
package app.bluetooth;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.inuker.bluetooth.library.connect.options.BleConnectOptions;
import com.inuker.bluetooth.library.connect.response.BleGeneralResponse;

import java.lang.reflect.Method;
import java.util.UUID;

import proxy.ProxyCall;
import proxy.ProxyFactory;
import proxy.ProxyInterceptor;

public class BleClientProxyHandler implements BleConnection, ProxyInterceptor, Handler.Callback
{
    /**
     * Device address, read only when the connector is first built in getDelegate.
     */
    private String deviceMac;

    /**
     * Bound to the caller's looper with this object as the callback, so every posted message lands
     * in handleMessage on that looper's thread.
     */
    private Handler handler;

    /**
     * Null until the first forwarded call; after that the same connector serves every later call.
     */
    private BleDeviceConnector client;

    private BleDeviceConnector getDelegate()
    {
        if (client == null)
            client = BleDeviceConnector.newInstance(deviceMac);
        return client;
    }

    private BleClientProxyHandler(String mac, Looper looper)
    {
        deviceMac = mac;
        handler = new Handler(looper, this);
    }

    // The same instance serves as the proxied target and as the call interceptor.
    static BleConnection newProxy(String mac, Looper looper)
    {
        BleClientProxyHandler proxyHandler = new BleClientProxyHandler(mac, looper);
        return (BleConnection) ProxyFactory.create(proxyHandler, BleConnection.class, proxyHandler);
    }

    @Override
    public void disconnect()
    {
        getDelegate().disconnect();
    }

    @Override
    public void release()
    {
        getDelegate().release();
    }

    @Override
    public void connect(BleConnectOptions options, BleGeneralResponse response)
    {
        getDelegate().connect(options, response);
    }

    @Override
    public void readDescriptor(UUID service, UUID character, BleGeneralResponse response)
    {
        getDelegate().readDescriptor(service, character, response);
    }

    @Override
    public void readRemoteRssi(BleGeneralResponse response)
    {
        getDelegate().readRemoteRssi(response);
    }

    @Override
    public void writeDescriptor(UUID service, UUID character, UUID descriptor, byte[] value, BleGeneralResponse response)
    {
        getDelegate().writeDescriptor(service, character, descriptor, value, response);
    }

    @Override
    public void readCharacteristic(UUID service, UUID character, BleGeneralResponse response)
    {
        getDelegate().readCharacteristic(service, character, response);
    }

    @Override
    public void registerNotify(UUID service, UUID character, BleGeneralResponse response)
    {
        getDelegate().registerNotify(service, character, response);
    }

    @Override
    public void unregisterNotify(UUID service, UUID character, BleGeneralResponse response)
    {
        getDelegate().unregisterNotify(service, character, response);
    }

    @Override
    public void requestMtu(int mtu)
    {
        getDelegate().requestMtu(mtu);
    }

    @Override
    public void readDescriptorValue(UUID servicek, UUID character, UUID descriptor, BleGeneralResponse response)
    {
        getDelegate().readDescriptorValue(servicek, character, descriptor, response);
    }

    @Override
    public void writeWithoutResponse(UUID service, UUID character, byte[] value, BleGeneralResponse response)
    {
        getDelegate().writeWithoutResponse(service, character, value, response);
    }

    @Override
    public void writeCharacteristic(UUID service, UUID character, byte[] value, BleGeneralResponse response)
    {
        getDelegate().writeCharacteristic(service, character, value, response);
    }

    // Every intercepted call is posted to the looper thread and executed there.
    @Override
    public boolean invoke(Object object, Method method, Object[] objects)
    {
        // Message code 0 has no meaning, since handleMessage treats every message alike.
        // sendToTarget only queues the ProxyCall, so invoke returns before the connector sees the
        // call, and results come back only through the BleGeneralResponse callbacks. Calls posted
        // from one thread run in the order they were posted.
        handler.obtainMessage(0, new ProxyCall(object, method, objects)).sendToTarget();
        return true;
    }

    @Override
    public boolean handleMessage(Message msg)
    {
        // Returning true tells Handler the message is handled, so Handler's own handleMessage is
        // not called.
        ProxyCall.execute(msg.obj);
        return true;
    }

}
