package ui.skin;

import android.util.Log;

import app.config.AppConfig;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps a registry mapping each skin name to either "filesystem" or the class name of a Skin
 * subclass. setBasePath must run first: it creates and records the skins directory that
 * scanFilesystemSkins and Skin.openArchive both read. applySkin looks up a name and loads either a
 * FileSkin or an instance created by reflection.
 */
public class SkinManager {
	private static String skinsPath;

	/**
	 * Each "*.zip" file that is not a "*_tmp.zip" is registered without its extension, so
	 * "night.zip" becomes "night". If the directory cannot be listed, nothing is registered.
	 */
	public static void scanFilesystemSkins() {
		File skinsDir = new File(skinsPath);
		File[] files = skinsDir.listFiles();
		if (files == null)
			return;
		for (File f : files) {
			if (
				f.isFile() 
				&& f.getName().endsWith(".zip")
				&& (!f.getName().endsWith("_tmp.zip"))
				) {
				registerSkin(f.getName().replace(".zip", ""), "filesystem");
			}
		}
	}
	
	public static String getSkinsPath() {
		return skinsPath;
	}

	private static Map<String, String> registeredSkins = new HashMap<String, String>();
	
	/**
	 * Names come out in HashMap iteration order, not in registration order.
	 */
	public static String[] getSkinNames() {
		String[] r = new String[registeredSkins.size()];
		int i = 0;
		for (String k: registeredSkins.keySet())
			r[i++] = k;
		return r;
	}
	
	/**
	 * The first registration of a name wins, and later ones are ignored.
	 */
	public static void registerSkin(String name, String className) {
		if (!registeredSkins.containsKey(name))
			registeredSkins.put(name, className);
	}
	
	/**
	 * Set path for application working directories
	 * @param path directory where applications working tree resides
	 */
	public static void setBasePath(String path) {
		File wd = new File(path);
		// The "skins" directory is created under the base path if it does not exist yet.
		File skinsDir = new File(wd, "skins");
		if(!skinsDir.exists())
			skinsDir.mkdirs();
		skinsPath = skinsDir.getPath();
	}

	
	/** Apply skin
	 *
	 * @param name
	 */
	public static void applySkin(String name) {
		if (!registeredSkins.containsKey(name)) {
			// Unknown names fall back to "modern"; if that is not registered either, nothing is
			// applied.
			if (!"modern".equals(name))
				applySkin("modern");
			return;
		}
		String s = registeredSkins.get(name);
		if ("filesystem".equals(s)) {
			new FileSkin(name).load();
			return;
		}
		Class<?> klass = null;
		try {
			// The class must be a Skin subclass with an accessible no-argument constructor. A
			// failure is only logged and leaves the current skin state unchanged.
			klass = Class.forName(s);
		} catch (ClassNotFoundException ex) {
			Log.e(AppConfig.appName, "Skin instantiation failed", ex);
		}
		if (klass != null)
			try {
				Skin skin = (Skin) klass.newInstance();
				skin.load();
			} catch (InstantiationException ex) {
				Log.e(AppConfig.appName, "Skin instantiation failed", ex);
			} catch (IllegalAccessException ex) {
				Log.e(AppConfig.appName, "Skin instantiation failed", ex);
			}
	}
}
