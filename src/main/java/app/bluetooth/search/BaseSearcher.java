/*
 * Base for Bluetooth searchers: a factory picks a searcher by type, and a single listener receives
 * start, device-found, stop and cancel events. Setting a listener reports the start at once.
 * Stopping or canceling reports the end and then drops the listener, so later device reports reach
 * no one until a new listener is set.
 */
package app.bluetooth.search;

import android.bluetooth.BluetoothAdapter;

import com.inuker.bluetooth.library.search.SearchResult;

import ble.BleSearcher;
import classic.ClassicSearcher;
import response.SearchListener;

public class BaseSearcher {

    protected SearchListener listener;
    protected BluetoothAdapter adapter;

    /**
     * Type 1 gives the BLE searcher and type 2 the classic one; any other value, such as 0, throws
     * IllegalStateException.
     */
    public static BaseSearcher getSearcher(int searchType) {
        switch (searchType) {
            case 1:
                return BleSearcher.getInstance();
            case 2:
                return ClassicSearcher.getInstance();
            default:
                throw new IllegalStateException(String.format("unknown search type %d", searchType));
        }
    }


    protected void setListener(SearchListener listener) {
        this.listener = listener;
        notifyStarted();
    }

    private void notifyStarted() {
        if (listener != null) {
            listener.onSearchStarted();
        }
    }

    private void notifyStopped() {
        if (listener != null) {
            listener.onSearchStopped();
        }
    }

    private void notifyCanceled() {
        if (listener != null) {
            listener.onSearchCanceled();
        }
    }

    protected void notifyDeviceFound(SearchResult result) {
        if (listener != null) {
            listener.onDeviceFound(result);
        }
    }

    protected void cancel() {
        notifyCanceled();
        listener = null;
    }

    protected void stop() {
        notifyStopped();
        listener = null;
    }

}
