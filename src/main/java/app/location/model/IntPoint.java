/*
 * Mutable integer column/row pair; the empty constructor leaves both at zero.
 */
package app.location.model;

/**
 * An integer point class
 */
public class IntPoint {
    public int column;
    public int row;

    public IntPoint() {
    }

    public IntPoint(int c, int r) {
        this.column = c;
        this.row = r;
    }
}
