package location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

/**
 * The device's last known position. latitude and longitude stay 0 while no provider has a fix or
 * the location permission is missing; the callers treat 0 as "no fix yet".
 */
public final class LocationHelper {
    public final Context context;
    public double latitude;
    public double longitude;

    public LocationHelper(Context context) {
        this.context = context;
        refresh();
    }

    /**
     * Reads the last known location again: GPS first, then any other enabled provider.
     */
    public final void refresh() {
        try {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            Location location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location == null) {
                for (String provider : manager.getProviders(true)) {
                    location = manager.getLastKnownLocation(provider);
                    if (location != null) break;
                }
            }
            if (location != null) {
                latitude = location.getLatitude();
                longitude = location.getLongitude();
            }
        } catch (Exception e) {
            // SecurityException without the location permission: the position stays as it was.
            Log.e("LocationHelper", e.toString());
        }
    }

    /** The same as refresh(), under the name ActSincronizacao uses. */
    public final void atualizarLocalizacao() {
        refresh();
    }
}
