/*
 * Keeps the one list of screen entries, loaded from screens.csv in the app's base directory and
 * written back by save. The constructor turns each line into a RouteEntry through
 * RouteEntry.parse. It then appends every ScreenDefaults entry whose key is not yet present, so
 * stored entries keep their order and missing defaults follow them. The list and the key map hold
 * the same entries, and addScreen and removeScreen update both together. Reordering and slot
 * changes stay in memory until save rewrites the whole file.
 */
package de.alsanor.rungps_uv_full.screens;

import android.util.Log;
import app.config.AppConfig;
import app.core.AppCore;
import app.util.TextBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class Preferences {

    /**
     * Index by key over the same entries as screens; every add and remove updates both, so a
     * lookup and the list never disagree.
     */
    Map screensByKey;
    List screens;

    /**
     * Created on the first getInstance call, so the screens file is read only then.
     */
    private static Preferences instance = null;

    private Preferences()
    {
        screens = new LinkedList();
        screensByKey = new HashMap();

        String filePath = getFilePath();
        if (TextBuilder.hasText(filePath))
        {
            FileInputStream fis = null;
            InputStreamReader isr = null;
            LineNumberReader lnr = null;
            try {
                fis = new FileInputStream(filePath);
                isr = new InputStreamReader(fis);
                lnr = new LineNumberReader(isr);
                String line;
                while (null != (line = lnr.readLine())) {
                    // A line that parses to null, such as one with fewer than six fields, is
                    // skipped; addScreen drops a repeated key, so the first line with a given key
                    // wins.
                    RouteEntry e = RouteEntry.parse(line);
                    if (e != null) {
                        addScreen(e);
                    }
                }

                lnr.close();
                fis.close();
                if (screens.size() == 0) {
                }
            }
            catch (FileNotFoundException e)
            {
                Log.e(AppConfig.appName, "Cannot read screens file.", e);
            }
            catch (IOException e)
            {
                Log.e(AppConfig.appName, "Cannot read screens file.", e);
            }
        }

        // add system screens where necessary

        List preset = ScreenDefaults.createDefaults();
        Iterator i = preset.iterator();
        while (i.hasNext())
        {
            RouteEntry e = (RouteEntry) i.next();
            String key = e.getKey();

            // Only defaults absent from the file are added, so a stored version of a default
            // screen is kept, and a default that was removed and saved comes back on the next
            // load.
            if (findScreen(key) == null)
            {
                addScreen(e);
            }
        }
    }

    public int countEnabled()
    {
        int num = 0;
        Iterator i = screens.iterator();
        while (i.hasNext())
            if (((RouteEntry) i.next()).isEnabled())
                ++num;
        return num;
    }

    public void removeScreen(String key)
    {
        RouteEntry e = (RouteEntry) screensByKey.get(key);
        if (e != null) {
            screens.remove(e);
            screensByKey.remove(key);
        }
    }

    /**
     * Expects three underscore-separated parts: the middle is the screen key and the last is the
     * slot index, e.g. infoButtonUsc_recorder_2 gives slot 2 of recorder. Any other part count, an
     * unknown key or an index outside 0 to 17 returns null, and a non-numeric index makes parseInt
     * throw.
     */
    public String getSlotValue(String name)
    {
        String parts[] = name.split("_");
        if (parts.length != 3) return null;
        RouteEntry e = findScreen(parts[1]);
        if (e == null) return null;
        int slot = Integer.parseInt(parts[2]);
        if (slot < 0 || slot >= e.getSlotCount()) return null;

        return e.slots[slot];
    }

    public void setSlotValue(String name, String value, boolean save) {
        String parts[] = name.split("_");
        if (parts.length != 3) return;
        RouteEntry e = findScreen(parts[1]);
        if (e == null) return;
        int slot = Integer.parseInt(parts[2]);
        // An index out of range is ignored, but the file is still saved when save is true.
        if (slot >= 0 && slot < e.getSlotCount())
            e.slots[slot] = value;
        if (save)
            save();
    }

    public static Preferences getInstance() {
        if (instance == null) instance = new Preferences();
        return instance;
    }

    public void addScreen(RouteEntry screen)
    {
        // An entry whose key is already present is ignored rather than replacing the stored one.
        if (screensByKey.containsKey(screen.getKey())) return;
        screens.add(screen);
        screensByKey.put(screen.getKey(), screen);
    }

    public RouteEntry findScreen(String key)
    {
        return (RouteEntry) screensByKey.get(key);
    }

    String getFilePath()
    {
        String basepath = AppCore.getInstance().getBaseDir();
        File dir = new File(
                basepath);
        // The base directory is created if missing so that save can open the file for writing.
        if (!dir.exists())
            dir.mkdirs();
        return TextBuilder.appendPath(
                TextBuilder.newBuilder(basepath),
                        File.separatorChar, "screens.csv");
    }

    public List getScreens()
    {
        // Returns the live list, so a caller's changes affect what save writes.
        return screens;
    }

    public void moveDown(String key)
    {
        RouteEntry e = (RouteEntry) screensByKey.get(key);
        if (e == null) return;

        // Stops one short of the end, so the last entry never moves; for A,B,C, moving B removes
        // it at 1 and reinserts it at 2, giving A,C,B.
        for (int i = 0; i < screens.size() - 1; ++i)
            if (screens.get(i) == e) {
                screens.remove(i);
                screens.add(i + 1, e);
                break;
            }
    }

    public void moveUp(String key)
    {
        RouteEntry e = (RouteEntry) screensByKey.get(key);
        if (e == null) return;

        // Starts at 1, so the first entry cannot move further up.
        for (int i = 1; i < screens.size(); ++i)
            if (screens.get(i) == e) {
                screens.remove(i);
                screens.add(i - 1, e);
                break;
            }
    }

    public void save()
    {
        FileOutputStream fos;
        PrintWriter pw;

        String filePath = getFilePath();
        try {
            fos = new FileOutputStream(filePath);
            pw = new PrintWriter(fos);
            // Overwrites the file with one serialized line per entry in list order, which is the
            // order the constructor restores.
            Iterator i = screens.iterator();
            while (i.hasNext()) {
                RouteEntry e = (RouteEntry) i.next();
                String s = e.serialize() + "\n";
                pw.write(s);
            }
            pw.close();
            fos.close();
        }
        catch (FileNotFoundException e)
        {
            Log.e(AppConfig.appName, "Cannot write screens file.", e);
        }
        catch (IOException e)
        {
            Log.e(AppConfig.appName, "Cannot write screens file.", e);
        }
    }
}
