/*
 * Keeps one atlas CacheFile open at a time, keyed by name, and reopens only when loadAtlas gets a
 * different name. Opening closes the previous atlas first, then copies zoom bounds and a
 * description from fixed keys into the caller's metadata; close releases both streams and forgets
 * the name.
 */
package app.map.images;

import android.util.Log;

import app.config.AppConfig;

import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

public class AtlasLoader {
	CacheFile atlas = null;
	String atlasName = null;
	
	public void close() {
		if(atlas != null) {
			try {
				if(atlas.output != null) atlas.output.close();
				if(atlas.file != null) atlas.file.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		atlas = null;
		atlasName = null;
	}
	
	public CacheFile loadAtlas(String name, AtlasMetadata metadata) {
		if(!name.equals(atlasName)) {
			close();
			
			try {
				atlas = new CacheFile(name, false);
			} catch (IOException e) {
				Log.e (AppConfig.appName, "Error reading atlas file", e);
			}
			atlasName = name;
			
			// A file that fails to open or has no positive format version stays remembered by
			// name, so repeat calls with that name return null without retrying.
			if(atlas == null || atlas.header.formatVersion <= 0) {
				close();
				atlasName = name;
				return null;
			}
			
			try {
				metadata.minZoom = (int) atlas.findOffset(CacheFile.parseKey("/0/1/1"));
				metadata.maxZoom = (int) atlas.findOffset(CacheFile.parseKey("/0/1/2"));

				byte [] descriptionBuffer = atlas.readEntry(CacheFile.parseKey("/0/0/3"));
				String description = null;
				if (descriptionBuffer != null)
					description = new String(descriptionBuffer, "UTF-8");
	            metadata.description = description;
	            if (metadata.description == null) metadata.description = "";
			} catch (IOException e) {
				Log.e (AppConfig.appName, "Error reading atlas file", e);
			}
		}
		
		return atlas;
	}
}
