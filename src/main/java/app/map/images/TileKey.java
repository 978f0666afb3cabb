/*
 * Identifies one map tile by source folder, zoom and x/y tile indices in the Web Mercator tiling,
 * and derives its relative file path and geographic bounds. setCoordinates turns a lat/lon into
 * tile indices. computeBounds turns indices back into corner coordinates. getImage creates a
 * MapImage that shares the same corner point objects.
 */
package app.map.images;

import android.support.v4.media.session.u;

import app.location.model.GeoPoint;

import java.io.File;

import app.util.TextBuilder;

public class TileKey {
    boolean hillShade = false;
    public int tileX;
    public int tileY;
    public int zoom;
    public GeoPoint topLeft = new GeoPoint();
    public GeoPoint bottomRight = new GeoPoint();
    public int generation;
    MapImage image = null;
    String root;

    public void computeBounds() {
        // scale is the tile width as a fraction of the world. For example, zoom 1 and tileX 1 give
        // longitudes 0 to 180. tileY 0 gives a top edge at mercatorLimit and a bottom edge at
        // Mercator value 0, which is the equator.
        double scale = 1.0 / (1 << zoom);

        double latDiv = tileY * scale;
        double lat0 = mercatorToLatitude(mercatorLimit - 2.0 * mercatorLimit * latDiv);
        double lat1 = mercatorToLatitude(mercatorLimit - 2.0 * mercatorLimit * (latDiv + scale));

        double lon0 = tileX * (scale * 360.0) - 180.0;
        double lon1 = lon0 + scale * 360.0;

        topLeft.lat = lat0;
        topLeft.lon = lon0;
        bottomRight.lat = lat1;
        bottomRight.lon = lon1;
        // The image gets the same point objects and diameter as in getImage, whether it was
        // created before or after this call.
        if(image != null) {
            image.upperLeft = topLeft;
            image.lowerRight = bottomRight;
            image.imageDiameter = 362;
        }
    }

    static double mercatorToLatitude(double mercator) {
        // Inverts the Mercator projection as atan(sinh(m)) in degrees; for example, 0 gives 0.
        return Math.atan((Math.pow(Math.E, mercator) - Math.pow(Math.E, -mercator)) / 2.0) * 180.0
                / Math.PI;
    }

    public MapImage getImage() {
        if(image != null)
            return image;
        // The image is created once and cached. Its path and hill shade flag are fixed at that
        // moment, so tileX, tileY and zoom must be set before the first call.
        image = new MapImage(getPath(), hillShade);
        image.upperLeft = topLeft;
        image.lowerRight = bottomRight;
        image.imageDiameter = 362;
        return image;
    }

    public TileKey(String rootIn, boolean hillShadeIn) {
        hillShade = hillShadeIn;
        // Atlas files keep their name as the root. Other sources get a leading dot, matching the
        // dotted tile folders that MapSources moves into place.
        if(rootIn.endsWith(".ratlas"))
            root = rootIn;
        else
            root = TextBuilder.concat(".", rootIn);
    }

    public void setCoordinates(double lat, double lon, int zoomIn) {
        // 2 << (zoom - 1) equals 2^zoom for zoom 1 and up. At zoom 0 the shift count wraps to 31
        // and the int becomes 0, so both indices come out 0, the single tile at that level.
        double n = 2 << (zoomIn - 1);

        double latRad = lat * Math.PI / 180.0;
        double tan = Math.tan(latRad);
        double y = (1.0 - Math.log(1.0 / Math.cos(latRad) + tan) / Math.PI) / 2.0;

        // For example, lon 0 and lat 0 at zoom 1 give n = 2, so tileX = floor(0.5 * 2) = 1.
        // Likewise y = (1 - ln(1)/π)/2 = 0.5, so tileY = 1.
        tileX = (int) Math.floor((lon + 180.0) / 360.0 * n);
        tileY = (int) Math.floor(y * n);
        zoom = zoomIn;
    }

    /**
     * Holds the Mercator value ln(sec + tan) of the angle set in the static block. computeBounds
     * maps the top edge of row 0 to this value and the bottom edge of the last row to its
     * negative.
     */
    static double mercatorLimit = 0.0;

    static {
        double rad = u.i(85.0511);
        double tan = Math.tan(rad);
        mercatorLimit = Math.log(1.0 / Math.cos(rad) + tan);
    }

    public String getPath() {
        // The path is relative to the map image directory; with '/' as separator it looks like
        // .osm/12/2200/1343.png. It also serves as the key in tilesInFlight and for de-duplicating
        // the queue.
        return this.root + File.separatorChar + this.zoom + File.separatorChar + this.tileX +
                File.separatorChar + this.tileY + ".png";
    }
}
