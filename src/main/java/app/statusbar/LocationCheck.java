/*
 * Reports whether location is switched on, using LocationManagerCompat so the check works on every
 * supported platform version.
 */
package app.statusbar;

import android.content.Context;
import android.location.LocationManager;

import androidx.core.location.LocationManagerCompat;

/**
 * Whether the device's location service is switched on.
 */
public final class LocationCheck {

    private LocationCheck() {
    }

    public static boolean isAvailable(Context context) {
        // A null context or a missing location service counts as off.
        LocationManager manager = context == null ? null : (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager != null && LocationManagerCompat.isLocationEnabled(manager);
    }
}
