/*
 * Tracks one pending search task and hands out only a proxy of itself, whose interceptor posts
 * each start or cancel call as a message to a main-looper handler, where handleMessage replays it.
 * A new start cancels the pending task before launching its own. Each task's listener is wrapped
 * so that its stop or cancel event clears the pending slot.
 */
package app.bluetooth.search;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.inuker.bluetooth.library.search.SearchResult;

import java.lang.reflect.Method;

import proxy.ProxyInterceptor;
import proxy.ProxyInvocation;
import proxy.ProxyUtils;
import response.SearchListener;
import utils.BluetoothUtils;

public class SearchDispatcher implements SearchController, ProxyInterceptor, Handler.Callback {
    private SearchTask pendingRequest;
    private static SearchController instance;

    private Handler handler = new Handler(Looper.getMainLooper(), this);

    private SearchDispatcher() {
    }

    // calls through the proxy are posted to the main thread
    public static SearchController getInstance() {
        if (instance == null) {
            synchronized (SearchDispatcher.class) {
                if (instance == null) {
                    Class faceClass = SearchController.class;
                    SearchDispatcher dispatcher = new SearchDispatcher();
                    instance = (SearchController) ProxyUtils.getProxy(dispatcher, faceClass, dispatcher);
                }
            }
        }
        return instance;
    }

    @Override
    public void cancel() {
        if (pendingRequest != null) {
            pendingRequest.cancel();
            pendingRequest = null;
        }
    }

    @Override
    public void start(SearchTask request, SearchListener listener) {
        request.setListener(new ForwardingSearchListener(listener));
        // The forwarding listener is attached before the Bluetooth check, so the task carries the
        // wrapper on both branches.
        if (!BluetoothUtils.isBluetoothEnabled()) {
            request.cancel();
        } else {
            // Canceling first clears any earlier task, so only the new request is kept as pending.
            cancel();
            if (pendingRequest == null) {
                pendingRequest = request;
                request.start();
            }
        }
    }

    @Override
    public boolean handleMessage(Message message) {
        ProxyInvocation.invoke(message.obj);
        return true;
    }

    @Override
    public boolean onIntercept(Object proxy, Method method, Object[] args) {
        // Each call becomes a ProxyInvocation carried as the message object, which handleMessage
        // later passes to ProxyInvocation.invoke on the main looper.
        Message message = handler.obtainMessage(0, new ProxyInvocation(proxy, method, args));
        message.sendToTarget();
        return true;
    }

    /**
     * Wraps the caller's listener so that a finished search, whether stopped or canceled, also
     * frees the dispatcher's pending slot after the caller has been told.
     */
    private class ForwardingSearchListener implements SearchListener {
        SearchListener listener;

        ForwardingSearchListener(SearchListener listener) {
            this.listener = listener;
        }

        @Override
        public void onDeviceFound(SearchResult device) {
            listener.onDeviceFound(device);
        }

        @Override
        public void onSearchStopped() {
            listener.onSearchStopped();
            pendingRequest = null;
        }

        @Override
        public void onSearchCanceled() {
            listener.onSearchCanceled();
            pendingRequest = null;
        }

        @Override
        public void onSearchStarted() {
            listener.onSearchStarted();
        }
    }
}
