/*
 * Holds the active skin as static state shared by all skins and by ImageManager: the resource
 * prefix, the name, whether it lives in a zip archive, and a name-to-color map. Subclasses fill in
 * colors and then call load, which copies "bg" into bgColor. A single ZipFile is cached in
 * archive; openEntry streams entries from it, and openArchive reopens it from the skins directory
 * when the name changes. Colors come from putColor, from parseColors on "name,r,g,b" text, or from
 * a string resource.
 */
package ui.skin;

import android.content.res.Resources;
import android.graphics.Color;
import android.util.Log;

import app.config.AppConfig;

import app.geo.units.GeoFormat;

import d.a.a.a.map.MapView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

public abstract class Skin {
	public static String resourcePrefix;
	public static String skinName;
	public static boolean archived;
	public static int bgColor;

	/**
	 * putColor only adds or overwrites keys, so colors from an earlier skin stay unless the next
	 * one redefines them.
	 */
	public static Map<String, Integer> colors = new HashMap<String, Integer>();

	public void load() {
		bgColor = getColor("bg");
		getColor("fg");
		float textSize = MapView.defaultTextSize;
	}
	
	/**
	 * Color.rgb packs the channels with alpha 255: (0xAD, 0xD8, 0xE6) becomes 0xFFADD8E6.
	 */
	protected static void putColor(String name, int r, int g, int b) {
		colors.put(name, Color.rgb(r, g, b));
	}
	
	/**
	 * Holds at most one open archive; openArchive and closeArchive replace it or clear it.
	 */
	static ZipFile archive;
	
	public static void closeArchive() {
		if (archive != null) {
			try {
				archive.close();
			} catch (IOException ioe) {
				Log.e(AppConfig.appName, "Cannot close skin archive file " + archive.getName(), ioe);
			}
			archive = null;
		}
	}
	
	/**
	 * A missing key logs an error and yields Color.RED instead of failing.
	 */
	public static int getColor(String name) {
		if (colors.containsKey(name)) {
			return colors.get(name).intValue();
		} else {
			Log.e(AppConfig.appName, "Color key " + name + " not found.");
			return Color.RED;
		}
	}
	
	/**
	 * The cached archive is reused when its getName equals skinName + ".zip". Otherwise the old
	 * one is closed and skinsDir/skinName.zip is opened; null is returned if that fails.
	 */
	public static ZipFile openArchive() {
		if (archive != null && archive.getName().equals(skinName + ".zip")) 
			return archive;
		File skinsDir = new File(SkinManager.getSkinsPath());
		File f = new File(skinsDir, skinName + ".zip");
		if (archive != null) {
			try {
    			archive.close();
			} catch (IOException ioe) {
				Log.e(AppConfig.appName, "Cannot close skin archive file " + archive.getName(), ioe);
			}
		}
		try {
			archive = new ZipFile(f);
			return archive;
		} catch (ZipException e) {
			Log.e(AppConfig.appName, "Cannot open skin archive file " + f.getPath(), e);
		} catch (IOException e) {
			Log.e(AppConfig.appName, "Cannot open skin archive file " + f.getPath(), e);
		}
		return null;
	};
	
	/** Open stream from the entry in the skin's archive
	 * 
	 * @param resourceName
	 * @return null if the resource with such name does not exist
	 */
	public static InputStream openEntry(String resourceName) {
		// Returns null when the archive cannot be opened, when the entry is absent, or when
		// opening the stream fails. The caller closes the returned stream, and the archive stays
		// open.
		ZipFile arc = openArchive();
		if (arc == null) {
			return null;
		}
		InputStream is = null;
		try {
			ZipEntry e = arc.getEntry(resourceName);
			if (e == null)
				return null;
    		is = arc.getInputStream(e);
		} catch (ZipException e) {
			Log.e(AppConfig.appName, "Cannot open skin archive file " + arc.getName(), e);
		} catch (IOException e) {
			Log.e(AppConfig.appName, "Cannot open skin archive file " + arc.getName(), e);
		}
		return is;
	}
	
	static Resources resources;
	
	/**
	 * Does nothing until setResources has supplied Resources.
	 */
	public static void loadColorsFromResource(int colorsResId) {
        if (resources != null)
            parseColors(resources.getString(colorsResId));
	}

	public static void parseColors(String s) {
		if (s == null)
			return;
		// Tokens are read in groups of four, "name,r,g,b": "bg,173,216,230,fg,255,255,255" yields
		// two colors. An incomplete trailing group is dropped, and a group with a non-numeric
		// channel is logged and skipped.
		String[] colors = GeoFormat.splitString(s, ',');
		for (int i = 0; i < colors.length; i = i + 4) {
			if (i + 4 > colors.length)
				break; // not enough parts to constitute a color...
			String colorName = colors[i].trim();
			try {
				int r = Integer.parseInt(colors[i + 1].trim());
				int g = Integer.parseInt(colors[i + 2].trim());
				int b = Integer.parseInt(colors[i + 3].trim());
				putColor(colorName, r, g, b);
			} catch (NumberFormatException ex) {
				Log.d(AppConfig.appName, "Malformed color in " + s);
			}
		}
	}

    public static void setResources(Resources resources) {
        Skin.resources = resources;
    }

} // end of class Skin
