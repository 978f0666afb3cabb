/*
 * Plain holder of four public short values for one satellite, with no behaviour of its own.
 */
package app.frwd.header;

/**
 * One visible satellite: PRN, signal to noise ratio, elevation and azimuth in degrees.
 */
public class FrwdHeader {
    public short svid, cn0, elevation, azimuth;
}
