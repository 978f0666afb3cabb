package app.location.model;

/**
 * A 3D vector class
 */


public class Vec3 {

    public double north;
    public double east;
    public double up;

    public Vec3() {

    }
}
