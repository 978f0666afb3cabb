/*
 * Builds the list of map tile sources and keeps it as a lazily created singleton. Once a profile
 * flag is set, the constructor loads mapSource entries from maps.xml in the base directory. If the
 * flag is not set, or the file yields nothing, it adds a built-in set, passes it for writing to
 * that file and sets the flag. It then adds one source per atlas file found in the map image
 * directory. names and dirNames grow in parallel insertion order, and sourcesByDir maps each
 * dirName to its AtlasMetadata.
 */
package app.map.images;

import android.support.v4.media.session.u;

import app.util.TextBuilder;
import de.alsanor.framework.rungps.coreuv.gui.android.MessageDialog;
import app.core.AppCore;
import app.settings2.UserProfile;
import app.xml.XmlElement;

import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class MapSources {
    static MapSources instance = null;

    /**
     * Parallel to dirNames: index i of each vector belongs to the same source. A repeated dirName
     * adds a second vector entry, while the map keeps only the last one.
     */
    Vector names = new Vector();
    Vector dirNames = new Vector();
    HashMap sourcesByDir = new HashMap();

    private MapSources() {
        UserProfile dataStore = AppCore.getInstance().getUserProfile();

        // once the defaults have been written, the definition file is read instead
        boolean loaded = false;
        // The flag is set only at the end of the defaults branch below. Until then the file is
        // never read, and the defaults are used and written out.
        if (dataStore.getExtendedBoolean("mapSourcesUpdated_3_2_13a", false)) {
            synchronized (sourcesByDir) {
                String configPath = getConfigPath();
                if (new File(configPath).exists()) {
                    XmlElement root = new XmlElement();
                    boolean parsed = true;
                    try {
                        FileReader reader = new FileReader(configPath);
                        root.parse(reader, 1);
                        reader.close();
                    } catch (Exception e) {
                        MessageDialog.showMessage("Error reading map sources definition file '"
                                + configPath + "', message: " + e.getMessage());
                        parsed = false;
                    }
                    if (parsed) {
                        Vector children = root.getChildren();
                        // A root without children leaves loaded false, so the defaults follow.
                        if (children != null && children.size() != 0) {
                            try {
                                for (Object childObject : children) {
                                    XmlElement child = (XmlElement) childObject;
                                    // Elements with any other name are skipped and add no source.
                                    if (!child.getName().equals("mapSource"))
                                        continue;

                                    AtlasMetadata m = new AtlasMetadata();
                                    Map attributes = child.getAttributes();
                                    m.name = u.X(attributes, "name");
                                    m.dirName = u.X(attributes, "dirName");
                                    m.copyright = u.X(attributes, "copyright");
                                    m.minZoom = u.M(attributes, "minZoom");
                                    m.maxZoom = u.M(attributes, "maxZoom");
                                    m.urlPattern = u.X(attributes, "urlPattern");
                                    m.hillShadeUrlPattern = u.X(attributes, "hillShadeUrlPattern");
                                    sourcesByDir.put(m.dirName, m);
                                    names.add(m.name);
                                    dirNames.add(m.dirName);

                                    // tile folders are kept with a leading dot, move a folder without it
                                    String imageDir = AppCore.getInstance().getBaseDir() + File.separatorChar
                                            + "map_images" + File.separatorChar;
                                    String hiddenDir = imageDir + "." + m.dirName;
                                    String visibleDir = imageDir + m.dirName;
                                    // A folder is moved only when the dotted folder does not exist
                                    // yet, so an existing dotted folder is left as it is. TileKey
                                    // builds its paths from the dotted name.
                                    if (new File(visibleDir).exists() && !new File(hiddenDir).exists())
                                        new File(visibleDir).renameTo(new File(hiddenDir));
                                }
                                // loaded is set only after the whole loop. If an element throws,
                                // the entries already put stay in place and the defaults are then
                                // added after them.
                                loaded = !sourcesByDir.isEmpty();
                            } catch (Exception e) {
                                MessageDialog.showMessage("Error reading map source definitions file '"
                                        + configPath + "', message: " + e.getMessage());
                            }
                        }
                    }
                }
            }
        }

        if (!loaded) {
            // The defaults are built once into the static list. Later instances created after
            // reset or invalidate reuse it, so they share the same AtlasMetadata objects.
            if(defaultSources == null) {
                List sources = new ArrayList();

                AtlasMetadata m = new AtlasMetadata();
                m.name = "OpenStreetMap";
                m.dirName = "osm";
                m.copyright = "OpenStreetMap.org";
                m.minZoom = 6;
                m.maxZoom = 17;
                m.urlPattern = "https://tile.openstreetmap.org/$z/$x/$y.png";
                sources.add(m);

                m = new AtlasMetadata();
                m.name = "OpenSeaMap";
                m.dirName = "seaMap";
                m.copyright = "OpenSeaMap.org";
                m.minZoom = 6;
                m.maxZoom = 17;
                m.urlPattern = "https://tile.openstreetmap.org/$z/$x/$y.png";
                m.hillShadeUrlPattern = "https://tiles.openseamap.org/seamark/$z/$x/$y.png";
                sources.add(m);

                m = new AtlasMetadata();
                m.name = "OpenTopoMap EU";
                m.dirName = "openTopoMap";
                m.copyright = "OSM/OpenTopoMap.org";
                m.minZoom = 6;
                m.maxZoom = 17;
                m.urlPattern = "https://b.tile.opentopomap.org/$z/$x/$y.png";
                sources.add(m);

                m = new AtlasMetadata();
                m.name = "HikeBikeMap";
                m.dirName = "hikeBikeMap";
                m.copyright = "HikeBikeMap.de";
                m.minZoom = 6;
                m.maxZoom = 17;
                m.urlPattern = "http://a.tiles.wmflabs.org/hikebike/$z/$x/$y.png";
                m.hillShadeUrlPattern = "http://a.tiles.wmflabs.org/hillshading/$z/$x/$y.png";
                sources.add(m);

                m = new AtlasMetadata();
                m.name = "Stamen B&W";
                m.dirName = "stamenBW";
                m.copyright = "Stamen Design";
                m.minZoom = 6;
                m.maxZoom = 17;
                m.urlPattern = "http://b.tile.stamen.com/toner/$z/$x/$y.png";
                sources.add(m);

                defaultSources = sources;
            }
            for(Object sourceObject : defaultSources) {
                AtlasMetadata m = (AtlasMetadata) sourceObject;
                sourcesByDir.put(m.dirName, m);
                names.add(m.name);
                dirNames.add(m.dirName);
            }

            // The sources are serialized in dirNames order, the same order the read loop adds them
            // in. This keeps the same source first for getDefault.
            synchronized (sourcesByDir) {
                XmlElement root = new XmlElement();
                root.setName("mapSources");

                for(Object dirNameObject : dirNames) {
                    String dirName = (String) dirNameObject;
                    AtlasMetadata m = (AtlasMetadata)sourcesByDir.get(dirName);
                    XmlElement xe = new XmlElement();
                    xe.setName("mapSource");
                    u.u(xe, "name", m.name);
                    u.u(xe, "dirName", m.dirName);
                    u.u(xe, "copyright", m.copyright);
                    u.u(xe, "minZoom", String.valueOf(m.minZoom));
                    u.u(xe, "maxZoom", String.valueOf(m.maxZoom));
                    u.u(xe, "urlPattern", m.urlPattern);
                    // A missing hill shade pattern is stored as an empty string on the metadata
                    // object itself. Because the default objects are shared, later instances keep
                    // this change.
                    if(m.hillShadeUrlPattern == null) m.hillShadeUrlPattern = "";
                    u.u(xe, "hillShadeUrlPattern", m.hillShadeUrlPattern);
                    root.addChild(xe);
                }

                try {
                    // Any exception from this call is reported as a write error and is not
                    // rethrown.
                    u.l0(root, getConfigPath());
                } catch (Exception e) {
                    MessageDialog.showMessage("Error writing to map sources definition file '"
                            + getConfigPath() + "', message: " + e.getMessage());
                }
            }

            // The flag is set even when the write failed. The next construction then finds no
            // file, skips the read branch and uses the defaults again.
            dataStore.setExtendedParameter("mapSourcesUpdated_3_2_13a", "true");
        }

        // atlas sources
        String myPath = MapImage.getMapImageDir();
        // Each matching file becomes a source. Its dirName is the file name including .ratlas,
        // which TileKey keeps unchanged as its path root. Its urlPattern does not start with http,
        // so TileDownloader never downloads tiles for it. list returns null when the directory is
        // missing or cannot be read.
        String[] files = (new File(myPath)).list(new AtlasFileFilter(this));
        if (files != null) {
            for (String s : files) {
                // Every occurrence of ".ratlas" is removed to form the display name; for example,
                // alps.ratlas becomes alps.
                String name = s.replace(".ratlas", "");

                AtlasMetadata m = new AtlasMetadata();
                m.copyright = "";
                m.dirName = s;
                m.name = name;
                m.urlPattern = "ratlas://";

                sourcesByDir.put(s, m);
                names.add(m.name);
                dirNames.add(m.dirName);
            }
        }
    }

    /**
     * Returns the source listed first. dirNames is never empty after construction: the read branch
     * counts as loaded only with at least one entry, and otherwise the defaults are added.
     */
    public AtlasMetadata getDefault() {
        return (AtlasMetadata) sourcesByDir.get(dirNames.elementAt(0));
    }

    static List defaultSources = null;

    public static String getConfigPath() {
        StringBuilder buf = new StringBuilder();
        TextBuilder.appendBaseDir(buf);

        return TextBuilder.joinPath(
                buf,
                File.separatorChar, "maps.xml");
    }

    /**
     * The first call does the whole construction, including file reads and possibly a write.
     */
    public static MapSources getInstance() {
        if(instance == null)
            instance = new MapSources();
        return instance;
    }

    /**
     * Unlike invalidate, this rebuilds at once, so maps.xml and the atlas folder are read again
     * immediately.
     */
    public static void reset() {
        instance = null;
        getInstance();
    }

    /**
     * Returns null for an unknown dirName; TileDownloader.setSource then falls back to getDefault.
     */
    public AtlasMetadata getSource(String dirName) {
        if (sourcesByDir.containsKey(dirName))
            return (AtlasMetadata) sourcesByDir.get(dirName);
        else
            return null;
    }

    /**
     * Returns the live vector, not a copy, so any change the caller makes alters this instance.
     */
    public Vector getDirNames() {
        return dirNames;
    }

    /**
     * Only clears the static reference. This object keeps its data, and the next getInstance
     * builds a fresh instance.
     */
    public void invalidate() {
        instance = null;
    }
}
