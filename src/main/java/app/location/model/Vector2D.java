/*
 * Mutable 2D vector that can copy itself and rotate in place.
 */
package app.location.model;

import android.support.v4.media.session.u;

/**
 * A simple 2D vector that can be rotated by an angle.
 */
public class Vector2D {

    public double x;
    public double y;

    public Vector2D() {
    }

    public Vector2D(double _x, double _y) {
        x = _x;
        y = _y;
    }

    @Override
    public Object clone() {
        return new Vector2D(this.x, this.y);
    }

    /**
     * With theta = u.i(angleDeg), a positive theta turns the vector clockwise in an x-right, y-up
     * frame: theta pi/2 maps (1,0) to (0,-1).
     */
    public void rotate(double angleDeg) {
        double theta = u.i(angleDeg);
        double cs = Math.cos(theta);
        double sn = Math.sin(theta);
        double px = this.x * cs + this.y * sn;
        double py = this.x * -sn + this.y * cs;
        this.x = px;
        this.y = py;
    }
}
