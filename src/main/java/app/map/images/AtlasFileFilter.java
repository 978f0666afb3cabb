/*
 * Accepts directory entries whose names end in ".ratlas" in any letter case, except hidden names
 * starting with a dot; the constructor argument is ignored.
 */
package app.map.images;

import android.annotation.SuppressLint;

import java.io.File;
import java.io.FilenameFilter;

class AtlasFileFilter implements FilenameFilter {

	AtlasFileFilter(MapSources mapSources) {	
	}

	@Override
	@SuppressLint("DefaultLocale") public boolean accept(File dir, String name) {
		if(name.toLowerCase().endsWith(".ratlas") == false) return false;
		if(name.startsWith(".")) return false;
		return true;
	}

}
