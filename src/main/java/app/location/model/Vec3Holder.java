package app.location.model;

import app.location.provider.GpsProvider;

/**
 * Holds the shared GPS provider instance
 */
public class Vec3Holder {

    /**
     * shared instance, created on first use
     */
    private static GpsProvider inst = null;

    /**
     * singleton getInstance
     */
    public static GpsProvider getInstance() {
        if (inst == null) inst = new GpsProvider();
        return inst;
    }
}
