/*
 * Forwards each location update to the GpsProvider given at construction; processLocation runs on
 * the thread that calls onLocationChanged.
 */
package app.location.provider;

import android.location.Location;
import android.location.LocationListener;

/**
 * Hands every location from the LocationManager to the provider.
 */
public class GpsLocationListener implements LocationListener {
    final GpsProvider provider;

    public GpsLocationListener(GpsProvider provider) {
        this.provider = provider;
    }

    @Override
    public void onLocationChanged(Location location) {
        provider.processLocation(location);
    }
}
