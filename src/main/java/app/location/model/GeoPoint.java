/*
 * Mutable position with altitude, satellite count and fix type, offering a field copy, a distance
 * through u.a, an in-place north/east offset and a fix-type reliability test.
 */
package app.location.model;

import android.support.v4.media.session.u;

public class GeoPoint {
    public double lat, lon, alt;
    public int satellites;
    public byte fixType;

    @Override
    public GeoPoint clone() {
        GeoPoint that = new GeoPoint();
        that.alt = alt;
        that.lat = lat;
        that.lon = lon;
        that.satellites = satellites;
        that.fixType = fixType;
        return that;
    }

    public double distanceTo(GeoPoint pt2) {
        double lat1 = pt2.lat;
        double lon1 = pt2.lon;
        double lat2 = this.lat;
        double lon2 = this.lon;
        return u.a(lat1, lon1, lat2, lon2);
    }

    /**
     * Fix type 3 or higher passes.
     */
    public boolean isReliable() {
        return fixType > 2;
    }

    /**
     * north and east must share earthRadius's units; dLon uses the latitude before lat is moved.
     */
    public void offsetBy(double north, double east) {
        final double earthRadius = 6371007.0;
        double dLon = east / (earthRadius * Math.cos(u.i(lat)));
        lat += u.n(north / earthRadius);
        lon += u.n(dLon);
    }

    public boolean isZero() {
        return (this.lat == 0d && this.lon == 0d);
    }
}
