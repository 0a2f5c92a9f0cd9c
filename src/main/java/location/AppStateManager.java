/*
 * Runs one shared location client, created on the first request with bd09ll coordinates, for any
 * number of callers. Each requestLocation wraps its listener in an SDK listener, records it,
 * registers it and starts the client. GPS and network fixes are reported as text coordinates and
 * any other outcome as a failure with the SDK's type code. stopLocation stops the client,
 * unregisters and forgets every wrapper, and drops the client, so the next request builds a new
 * one.
 */
package location;

import android.app.Activity;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the location SDK's client (coordinates in bd09ll) for the listeners that asked: each fix
 * goes to every listener until stopLocation, which stops the client and drops them all.
 */
public final class AppStateManager {

    private static final AppStateManager INSTANCE = new AppStateManager();

    private LocationClient client;
    private final List<BDAbstractLocationListener> registered = new ArrayList<>();

    private AppStateManager() {
    }

    public static AppStateManager getInstance() {
        return INSTANCE;
    }

    public void requestLocation(Activity activity, final LocationListener listener) {
        if (client == null) {
            // The application context is kept so that the long-lived singleton does not hold the
            // activity.
            client = new LocationClient(activity.getApplicationContext());
            LocationClientOption option = new LocationClientOption();
            option.setCoorType("bd09ll");
            client.setLocOption(option);
        }
        BDAbstractLocationListener sdkListener = new BDAbstractLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                int type = location.getLocType();
                // Only GPS and network fixes count as success; every other location type goes to
                // onFailure with its type code and description.
                if (type == BDLocation.TypeGpsLocation || type == BDLocation.TypeNetWorkLocation) {
                    listener.onSuccess(String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()));
                } else {
                    listener.onFailure(type, location.getLocTypeDescription());
                }
            }
        };
        registered.add(sdkListener);
        client.registerLocationListener(sdkListener);
        // start is called on every request, including when the client is already running from an
        // earlier one.
        client.start();
    }

    public void stopLocation() {
        if (client == null) {
            return;
        }
        client.stop();
        for (BDAbstractLocationListener sdkListener : registered) {
            client.unRegisterLocationListener(sdkListener);
        }
        registered.clear();
        client = null;
    }
}
