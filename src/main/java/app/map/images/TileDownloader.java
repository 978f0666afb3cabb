/*
 * Fetches map tiles of one selected source over HTTP into the map image directory, and reports
 * which tiles of a lat/lon box can be shown. requestTiles converts the box to tile ranges with
 * TileKey and reuses tiles kept from the previous call. It loads local images, then either
 * downloads missing tiles synchronously or queues them for the background thread. Finally it drops
 * tiles not requested in the latest call. The thread started by the constructor executes run,
 * which takes queued tiles one at a time and calls downloadTile. setSource changes the source and
 * empties the queue.
 */
package app.map.images;

import app.util.TextBuilder;
import app.core.AppCore;
import app.config.AppConfig;
import app.location.model.GeoPoint;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Vector;

public class TileDownloader implements Runnable {
    /**
     * Holds the tiles returned by the latest requestTiles call, keyed by TileKey.getPath().
     * Entries from older calls are recycled and removed at the end of each call.
     */
    HashMap tilesInFlight = new HashMap();
    private AtlasLoader cache = new AtlasLoader();
    /**
     * Tiles waiting for the background thread. Every access here synchronizes on this vector.
     */
    Vector queue = new Vector();

    AtlasMetadata source;
    Thread thread;
    /**
     * Incremented on each requestTiles call and stamped onto every tile that call returns, so
     * current tiles can be told apart from stale ones.
     */
    int generation;

    public TileDownloader(String dirName) {
        // The thread starts before setSource assigns source. run waits 3 s before its first look
        // at the queue.
        thread = new Thread(this);
        thread.setName("osmDownloader");
        thread.start();

        setSource(dirName);
    }

    /**
     * Returns true when the tile file already exists or was fetched. Only a failure on the main
     * tile gives false; a hill shade failure still returns true.
     */
    public boolean downloadTile(
            int tileX, int tileY, int zoom, String filename, boolean mapUpdate) {
        byte buffer[] = new byte[2048];

        String filenameFull =
                TextBuilder.joinPath(new StringBuilder().append(MapImage.getMapImageDir()),
                        File.separatorChar, filename);
        // Data is written under this name with a trailing underscore and renamed only after the
        // whole body has been read. The final name therefore never holds a partial download.
        String tmpName = filenameFull + "_";

        // mapUpdate forces a fresh fetch by deleting the existing file first.
        if (mapUpdate && TextBuilder.fileExists(filenameFull))
            new File(filenameFull).delete();

        if (TextBuilder.fileExists(filenameFull))
            return true;

        try {
            // For example, zoom 12, x 2200 and y 1343 turn a pattern ending in $z/$x/$y.png into
            // one ending in 12/2200/1343.png.
            String urlString = source.urlPattern.replace("$z", "" + zoom).replace("$x", "" + tileX).replace("$y", "" + tileY);
            URL url = new URL(urlString);
            URLConnection conn =  url.openConnection();
            conn.setRequestProperty("REFERER", AppConfig.websiteUrl);
            conn.setRequestProperty("USER-AGENT", AppConfig.appName + " " + AppCore.VERSION + " build " + AppCore.launchCount);

            InputStream fis = conn.getInputStream();
            String tmpFolder = new File(tmpName).getParent();
            (new File(tmpFolder)).mkdirs();
            FileOutputStream fos = new FileOutputStream(tmpName, false);
            for (; ; ) {
                int bytesRead = fis.read(buffer, 0, buffer.length);
                // read returns -1 at the end of the stream, which ends the copy.
                if (bytesRead <= 0)
                    break;
                fos.write(buffer, 0, bytesRead);
            }
            fis.close();
            fos.close();
            new File(tmpName).renameTo(new File(filenameFull));
        } catch (Exception e) {
            String m = e.getMessage();
            return false;
        }

        if(source.hasHillShade()) {
            // The hill shade image lies next to the tile; for example, .osm/12/2200/1343.png
            // becomes .osm/12/2200/1343_hillShade.png.
            filenameFull = filenameFull.replace(".png", "_hillShade.png");
            tmpName = filenameFull + "_";
            if (mapUpdate && TextBuilder.fileExists(filenameFull))
                new File(filenameFull).delete();

            // An existing hill shade file ends the method with true, because the main tile has
            // already succeeded.
            if (TextBuilder.fileExists(filenameFull))
                return true;

            try {
                String urlString = source.hillShadeUrlPattern.replace("$z", "" + zoom).replace("$x", "" + tileX).replace("$y", "" + tileY);
                URL url = new URL(urlString);
                URLConnection conn =  url.openConnection();
                conn.setRequestProperty("REFERER", AppConfig.websiteUrl);
                conn.setRequestProperty("USER-AGENT", AppConfig.appName + " " + AppCore.VERSION + " build " + AppCore.launchCount);

                InputStream fis = conn.getInputStream();
                String tmpFolder = new File(tmpName).getParent();
                (new File(tmpFolder)).mkdirs();
                FileOutputStream fos = new FileOutputStream(tmpName, false);
                for (; ; ) {
                    int bytesRead = fis.read(buffer, 0, buffer.length);
                    if (bytesRead <= 0)
                        break;
                    fos.write(buffer, 0, bytesRead);
                }
                fis.close();
                fos.close();
            } catch (Exception e) {
                String m = e.getMessage();
                return true;
            }

            try {
                new File(tmpName).renameTo(new File(filenameFull));
            } catch (Exception ex) {
                String m = ex.getMessage();
            }
        }

        return true;
    }

    /**
     * a is taken as the north-west corner and b as the south-east corner. If a lies east or south
     * of b, a range is empty and that call returns no tiles. With load set, onlyLocal queues
     * missing tiles for the background thread, while !onlyLocal downloads them during this call.
     */
    public Vector requestTiles(GeoPoint a, GeoPoint b, int zoomIn,
                               boolean load, boolean onlyLocal) {
        // For example, zoomIn 19 with maxZoom 17 becomes 17, and zoomIn 3 with minZoom 6 becomes
        // 6.
        int zoom = zoomIn;
        if (zoom > source.maxZoom)
            zoom = source.maxZoom;
        if(zoom < source.minZoom)
            zoom = source.minZoom;

        Vector r = new Vector();
        generation++;

        TileKey i = new TileKey(source.dirName, source.hasHillShade());
        i.setCoordinates(a.lat, a.lon, zoom);

        int y0 = i.tileY;
        int x0 = i.tileX;

        i.setCoordinates(b.lat, b.lon, zoom);
        int y1 = i.tileY;
        int x1 = i.tileX;

        for (int x = x0; x <= x1; x++) {
            for (int y = y0; y <= y1; y++) {
                i = new TileKey(source.dirName, source.hasHillShade());
                i.tileX = x;
                i.tileY = y;
                i.zoom = zoom;
                String key = i.getPath();

                boolean ready = false;
                // A tile kept from the previous call is reused together with its image and bounds.
                if (tilesInFlight.containsKey(key)) {
                    ready = true;
                    i = (TileKey) tilesInFlight.get(key);
                } else {
                    if (i.getImage().loadImage() == null) {
                        // Sources whose pattern does not start with http, such as atlas sources,
                        // cannot be downloaded. The tile is returned as ready here without being
                        // kept in tilesInFlight or given bounds.
                        if(!source.urlPattern.startsWith("http")) {
                            ready = true;
                        }
                        else if (onlyLocal) {
                            if(load) {
                                // add to queue of background downloader thread,
                                // if not already in there
                                synchronized (queue) {
                                    boolean found = false;
                                    String path = i.getPath();
                                    for (Object anInfight : queue) {
                                        TileKey k = (TileKey) anInfight;
                                        if (k.getPath().equals(path)) {
                                            found = true;
                                            break;
                                        }
                                    }
                                    if (!found) {
                                        queue.add(i);
                                    }
                                }
                            }
                        } else {
                            if (load) {
                                // This download runs synchronously. On failure the tile is left
                                // out of the result and is tried again on the next call.
                                if (downloadTile(x, y, zoom, key, false)) {
                                    ready = true;
                                    i.computeBounds();
                                    tilesInFlight.put(key, i);
                                }
                            }
                        }
                    } else {
                        ready = true;
                        i.computeBounds();
                        tilesInFlight.put(key, i);
                    }
                }

                if (ready) {
                    i.generation = generation;
                    r.add(i);
                }
            }
        }

        // Tiles not stamped in this call are recycled and collected first, then removed after the
        // loop. Removing from the HashMap while iterating its values would throw
        // ConcurrentModificationException.
        Vector v = new Vector();
        for (Object o : tilesInFlight.values()) {
            i = (TileKey) o;
            if (i.generation != generation) {
                i.getImage().recycleImage();
                v.add(i);
            }
        }

        for (Object aV : v) {
            i = (TileKey) aV;
            tilesInFlight.remove(i.getPath());
        }
        return r;
    }

    @Override
    public void run() {
        try {
            Thread.sleep(3000);
        } catch (InterruptedException e1) {
        }

        while(true) {
            if(AppConfig.licenseChecked) break;

            TileKey i;
            synchronized (queue) {
                if(queue.size() == 0) i = null;
                else {
                    i = (TileKey)queue.elementAt(0);
                    queue.remove(0);
                }
            }

            if (i != null) {
                downloadTile(i.tileX, i.tileY, i.zoom, i.getPath(), false);
                continue;
            }

            try {
                Thread.sleep(1000);
            } catch (InterruptedException e1) {
            }
        }
    }

    /**
     * Interrupts the download thread, which only shortens a pending sleep, and closes the atlas
     * loader.
     */
    public void stop() {
        if (thread != null) {
            try {
                thread.interrupt();
            } catch (java.lang.Exception e) {
            }
        }
        cache.close();
    }

    /**
     * Clears all, then fills it with every tile of the box at every zoom from minZoom to maxZoom.
     * The returned vector holds those whose main tile file is not on disk; hill shade files are
     * not checked. For example, a box covering 2 by 3 tiles at one zoom adds 6 entries to all at
     * that zoom.
     */
    public Vector findMissingTiles(GeoPoint a, GeoPoint b, Vector all) {
        Vector r = new Vector();
        all.clear();
        for(int zoom = source.minZoom; zoom <= source.maxZoom; zoom++) {
            TileKey i = new TileKey(source.dirName, source.hasHillShade());
            i.setCoordinates(a.lat, a.lon, zoom);

            int y0 = i.tileY;
            int x0 = i.tileX;

            i.setCoordinates(b.lat, b.lon, zoom);
            int y1 = i.tileY;
            int x1 = i.tileX;

            for (int x = x0; x <= x1; x++) {
                for (int y = y0; y <= y1; y++) {
                    i = new TileKey(source.dirName, source.hasHillShade());
                    i.tileX = x;
                    i.tileY = y;
                    i.zoom = zoom;
                    String key = i.getPath();
                    String filenameFull = MapImage.getMapImageDir() + File.separatorChar+key;

                    all.add(i);

                    if (!TextBuilder.fileExists(filenameFull)) {
                        r.add(i);
                    }
                }
            }
        }
        return r;
    }

    public CacheFile openEntry(String key) {
        // Delegates to the AtlasLoader with the current source.
        return cache.loadAtlas(key, source);
    }

    /**
     * An unknown dirName falls back to the default source. Tiles queued for the previous source
     * are dropped. tilesInFlight keeps its entries until the next requestTiles call finds them
     * stale.
     */
    public void setSource(String dirName) {
        MapSources sources = MapSources.getInstance();
        source = sources.getSource(dirName);
        if(source == null) source = sources.getDefault();
        synchronized (queue) {
            queue.clear();
        }
    }
}
