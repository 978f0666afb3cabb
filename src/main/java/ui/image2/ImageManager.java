/*
 * Loads bitmaps for image ids either from the current skin's zip archive or from the app's
 * drawable resources, and wraps each hit in a BitmapIcon. Every decoded result is cached under a
 * source-qualified key, including null results. The static Skin fields (archived, skinName,
 * resourcePrefix) are read on each call to pick the source and key, so applying another skin
 * changes what is looked up. setResources must be called before drawable lookups can succeed;
 * until then getResourceId returns -1 and loadBitmap falls back to the "spacer" placeholder.
 */
package ui.image2;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import app.config.AppConfig;

import ui.image.BitmapIcon;
import ui.skin.Skin;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * ImageManager is a singleton class which retrieves Bitmap images from filesystem 
 * or from APK resources and caches loaded Images.
 */
public class ImageManager {

    /**
     * Archive images are keyed "<skinName>.zip:<id>", and drawables by their possibly prefixed
     * resource name; a stored value may be null.
     */
    private final Map<String, Bitmap> cache;
	
    /**
     * Created lazily by getInstance while holding lock, so at most one instance exists.
     */
    private static ImageManager instance;
    private static final Object lock = new Object();
    
    /**
     * Shared by loadBitmap, getResourceId and copyRawResourceToFile; it stays null until
     * setResources is called.
     */
    static Resources resources;
    
    /**
     * Placeholder loaded once from the drawable "spacer" and returned for any id that has no
     * usable resource.
     */
    private Bitmap spacer;

    private ImageManager() {
        cache = new HashMap<String, Bitmap>();
    }
    
    public static synchronized ImageManager getInstance() {
        synchronized(lock) {
            if (instance == null) {
                instance = new ImageManager();
            }
            return instance;
        }
    }
    
    public static void setResources(Resources resources) {
         ImageManager.resources = resources;
    }

    /**
     * Ids starting with "default_skin_" are always treated as built-in. For an archive skin, the
     * entry read is the lowercased id plus ".png": id "Arrow" in skin "night" reads "arrow.png"
     * and is cached as "night.zip:Arrow". Each call returns a new BitmapIcon around the shared
     * cached Bitmap, or null.
     */
    public BitmapIcon loadImage(final String id, boolean builtin) {
        if (id.startsWith("default_skin_"))
        	builtin = true;
        if (!builtin && Skin.archived) {
        	String fname = Skin.skinName + ".zip" + ":" + id;
            Bitmap b = null;
            // Lookup, decode and insert all happen under the cache lock, so two threads cannot
            // decode and store the same key at once.
            synchronized (cache) {
                if (cache.containsKey(fname)) {
                    b = cache.get(fname);
                } else {
                    InputStream is = null;
                	is = Skin.openEntry(id.toLowerCase() + ".png");
                	// A missing entry returns before anything is cached, so the archive is checked
                	// again on the next call.
                	if (is == null) {
                		Log.d(AppConfig.appName, "Cannot load image " + fname);
                		return null;
                	}
                    b = BitmapFactory.decodeStream(is);
                    try {
                    	is.close();
                    } catch (IOException ex) {
                    	Log.e(AppConfig.appName, "Cannot close skin archive file stream for resource " + fname, ex);
                    }
                    // A null decode result is cached as well, so an entry that cannot be decoded
                    // is not read again.
                    cache.put(fname, b);
                }
                if (b != null) {
                    BitmapIcon icon = new BitmapIcon(b);      
                    return icon;
                } else {
                    return null;
                }
            }
        } else {
	        String qualifiedId = id;
	        // Skin images get the current prefix: prefix "dark_" with id "btn" gives "dark_btn".
	        if(!builtin) {
	        	qualifiedId = Skin.resourcePrefix + id;
	        }
	        Bitmap b = null;
	        synchronized(cache) {
	            if (cache.containsKey(qualifiedId)) {
	                b = cache.get(qualifiedId);
	            } else {
	                b = loadBitmap(qualifiedId);
	                cache.put(qualifiedId, b);
	            }
	            if (b != null) {
	                BitmapIcon icon = new BitmapIcon(b);      
	                return icon;
	            } else {
	                return null;
	            }
	        }
        }
    }
    
    public boolean hasImage(String id, boolean builtin) {
        // Archive lookups need no decode here: only the existence of the ".png" entry is checked,
        // and a null archive counts as absent.
        if (cache.containsKey(id)) {
            return true;
        }
        if (id.startsWith("default_skin_"))
        	builtin = true;
        if (Skin.archived) {
        	String entryName = id.toLowerCase() + ".png";
        	// The ZipFile is owned and kept open by Skin, so it is not closed here.
        	ZipFile arc = Skin.openArchive();
        	if (arc != null) {
        		ZipEntry e = arc.getEntry(entryName);
        		if (e != null)
        			return true;
        		else
        			return false;
        	} else
        		return false;
        } else {
            return getResourceId(builtin ? id : (Skin.resourcePrefix + id)) > 0;
        }
    }
    
    public BitmapIcon getImage(String id, boolean builtin) {
        return loadImage(id, false);
    }

    /**
     * Copies the raw resource in 1 KB chunks and returns true, or logs the not-found or IO failure
     * and returns false.
     */
    public boolean copyRawResourceToFile(int raw_id, String file_name) {
        InputStream fis;
        try {
            fis = resources.openRawResource(raw_id);
            FileOutputStream fos = new FileOutputStream(file_name);
            byte[] buffer = new byte[1024];
            int count;

            // read returns -1 at end of stream, which ends the loop.
            while((count = fis.read(buffer)) > 0) {
                fos.write(buffer, 0, count);
            }
            fos.close();
            fis.close();
            return true;
        } catch (Resources.NotFoundException e) {
            android.util.Log.e("Run.GPS", "Exception in copyRawResourceToFile", e);
        } catch (FileNotFoundException e) {
            android.util.Log.e("Run.GPS", "Exception in copyRawResourceToFile", e);
        } catch (IOException e) {
            android.util.Log.e("Run.GPS", "Exception in copyRawResourceToFile", e);
        }
        return false;
    }

    Bitmap loadBitmap(final String id) {
        int resource = getResourceId(id);         
        if (resource <= 0) {
            Log.d(AppConfig.appName, "Cannot get resource id for " + id);
            /* no resource found - return placeholder */
            if (spacer == null && !"spacer".equals(id))
                spacer = loadBitmap("spacer");
            // The "spacer" test stops recursion: if "spacer" itself has no drawable, this returns
            // null and spacer stays null, so a later miss tries again.
            return spacer;
        }
       
        try {
            InputStream stream = resources.openRawResource(resource);
            Bitmap bitmap = BitmapFactory.decodeStream(stream);
            return bitmap;
        } catch (Exception e) {  
            /* no resource found - return placeholder */
            if (spacer == null && !"spacer".equals(id))
                spacer = loadBitmap("spacer");
            return spacer;
        }
    }
   
    /**
     * Names are normalized before lookup: "Day-Icon" becomes "day_icon" in the app package's
     * drawable type. getIdentifier returns 0 when nothing matches, so callers treat any value that
     * is not positive as "missing".
     */
    int getResourceId(final String id) {
        if (id == null || resources == null)
            return -1;
        return resources.getIdentifier(id.toLowerCase().replace('-', '_'), "drawable", AppConfig.packageName);
    }
}
