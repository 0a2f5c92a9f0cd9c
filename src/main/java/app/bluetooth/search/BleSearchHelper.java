/*
 * Starts a search by wrapping the request in a SearchTask and handing it to the shared dispatcher.
 * Each listener event becomes a numeric code passed to the response: 1 started, 2 canceled, 3
 * stopped, 4 device found. Stopping goes through the same dispatcher's cancel, so it ends
 * whichever search is pending.
 */
package app.bluetooth.search;

import android.os.Bundle;

import com.inuker.bluetooth.library.connect.response.b_2;
import com.inuker.bluetooth.library.search.SearchRequest;
import com.inuker.bluetooth.library.search.SearchResult;

import response.SearchListener;

public class BleSearchHelper {

    public static void startSearch(SearchRequest request, final b_2 response) {
        SearchTask searchRequest = new SearchTask(request);
        SearchController dispatcher = SearchDispatcher.getInstance();
        dispatcher.start(searchRequest, new SearchListener() {
            @Override
            public void onDeviceFound(SearchResult device) {
                Bundle data = new Bundle();
                // The found result travels in a Bundle under this key; the other events pass null
                // data.
                data.putParcelable("extra.search.result", device);
                response.a(4, data);
            }

            @Override
            public void onSearchStopped() {
                response.a(3, null);
            }

            @Override
            public void onSearchCanceled() {
                response.a(2, null);
            }

            @Override
            public void onSearchStarted() {
                response.a(1, null);
            }
        });
    }

    public static void stopSearch() {
        SearchDispatcher.getInstance().cancel();
    }

}
