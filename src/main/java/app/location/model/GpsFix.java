package app.location.model;

import android.support.v4.media.session.u;

/**
 * An object describing a single GPS fix
 */

public class GpsFix {
    //The number of satellites visible when the fix was made
    public byte satelliteCount;
    public short quality;

    //An estimate of the horizontal accuracy of the fix in metres
    public double accuracy;

    //True if the fix is valid (the accuracy is below the required threshold)
    public boolean valid;

    public boolean locked;

    //The location of the fix
    public double latitude;
    public double longitude;

    //The altitude as received (with the user's offset) and as smoothed by SpeedCalculator
    public double correctedAltitude = Double.NaN;
    public double rawAltitude = Double.NaN;
    //The slope in percent (SpeedCalculator)
    public double slope;
    public double pressureHpa;
    //The raw total distance in metres
    public double rawDistance;

    //The current speed in km/h
    public double speedKmh;

    //The vertical speed (SpeedCalculator)
    public double ascentRate;
    public double speedAccuracy;

    public double climbRate;

    public double verticalAccuracy;

    //The current track of the user, in degrees from north
    public double bearing;

    //The course in degrees from north (SpeedCalculator; the compass heading when slow)
    public double altitudeCorrection;

    //The distance of the simplified track in metres, which recording adds up
    public double filterValue;

    public double ascent, descent;

    //The filtered speed in km/h
    public double uncertainty;

    //gpsTime is the time at which the GPS position was valid, as reported in the GPS message.
    //receivedAt is the system time at which the fix was processed.
    public long gpsTime;
    public long receivedAt;

    //Accuracy thresholds in metres
    public static double accuracyGood = 7.0;
    public static double accuracyUsable = 20.0;
    public static double accuracyDefault = 25.0;

    public GpsFix() {
        valid = false;
        // -1 marks the satellite count as unknown until a real fix sets it.
        satelliteCount = (byte) -1;
        locked = false;
        // 25 m is above accuracyUsable (20 m), so a fresh fix counts as unusable until an accuracy
        // is assigned.
        accuracy = accuracyDefault;
    }

    //Copy constructor (for cloning)
    public GpsFix(GpsFix old) {
        this.satelliteCount = old.satelliteCount;
        this.accuracy = old.accuracy;
        // A copy always starts invalid and unlocked. slope, ascentRate,
        // filterValue and uncertainty are not copied and stay 0.
        this.valid = false;
        this.locked = false;
        this.latitude = old.latitude;
        this.longitude = old.longitude;
        this.correctedAltitude = old.correctedAltitude;
        this.rawAltitude = old.rawAltitude;
        this.speedKmh = old.speedKmh;
        this.climbRate = old.climbRate;
        this.verticalAccuracy = old.verticalAccuracy;
        this.quality = old.quality;
        this.bearing = old.bearing;
        this.speedAccuracy = old.speedAccuracy;
        this.altitudeCorrection = old.altitudeCorrection;
        this.pressureHpa = old.pressureHpa;
        this.rawDistance = old.rawDistance;

        this.receivedAt = old.receivedAt;
        this.gpsTime = old.gpsTime;
    }




    //Returns true if this fix was received more than 15s ago
    public boolean isStale() {
        // The 15000 limit is measured in the same units as receivedAt, which the provider sets
        // from the same clock.
        return u.Y() - receivedAt > 15000L;
    }

    /**
     * Returns the difference between the times at which the two fixes were received.
     */
    public long timeDifferenceTo(GpsFix old) {
        // The absolute value is used, so the order of the two fixes does not matter.
        return Math.abs(old.receivedAt - receivedAt);
    }

    public double distanceTo(GpsFix other) {
        return u.a(this.latitude, this.longitude, other.latitude, other.longitude);
    }

}
