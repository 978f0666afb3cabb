/*
 * Moves configuration data from an old directory to a new one in two steps that share static
 * state. copyConfigTo first copies a fixed set of configuration files that are missing at the
 * target and records both directories, which makes isMigrationPending report true.
 * migrateToNewLocation later copies the whole recorded old tree through copyRecursive, never
 * overwriting existing files and reporting progress for each copied file. It then renames the old
 * directory and clears the pending state. It returns null on success or the IO error message, and
 * it relies on copyConfigTo having run first.
 */
package app.settings;

import android.util.Log;

import app.config.AppConfig;
import app.geo.units.FileUtil;
import app.geo.units.Stats;
import app.text.Strings;

import de.alsanor.framework.rungps.coreuv.gui.android.ProgressUi;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 
 * This class migrates old config file locations from one path to another
 */
public class ConfigFileMigrator
{
	/**
	 * Set by copyConfigTo; oldDir is cleared after a successful full migration.
	 */
	private static File oldDir, newDir; 
	
	// files copied by copyConfigTo
	private static String [] configFileNames = new String [] {
		"configuration.xml",
		"licenceuv.dat",
		"users/uv-user/user.xml",
		"users_lite/uv-user/user.xml",
		"maps.xml",
		"waypoints.xml",
		"screens.csv",
		"itm/itm.dat",
		"itm/itm_index.dat"
	};
	
	public static String migrateToNewLocation()
	{
		File oldDir = ConfigFileMigrator.oldDir;
		File newDir = ConfigFileMigrator.newDir;
		// The misses field of this result is used as the total shown in progress messages.
		Stats stats = FileUtil.countFiles(oldDir);
		try
		{
			// Progress text is the localized string followed by "$i/total", where copyRecursive
			// replaces $i with the running count, e.g. "... 3/40".
			String msgFormat = Strings.get(871) + " $i/" + stats.misses;
			// One buffer is shared by every file copy in the recursion.
			byte[] buf = new byte[1024];
			// A fresh Stats serves as the per-file counter. Overwriting is off, so files already
			// placed by copyConfigTo are kept.
			copyRecursive(oldDir, newDir, false, msgFormat, new Stats(), buf);
		}
		catch(IOException e)
		{
			Log.e(AppConfig.appName, "Failed to copy all Run.GPS files to new location " +  newDir.getPath(), e);
			// On failure the old directory is not renamed and stays recorded, so the migration is
			// still pending.
			return e.getMessage();
		}
		
		// Renames the old tree to a sibling with an _OLD suffix, e.g. cfg becomes cfg_OLD.
		ConfigFileMigrator.oldDir.renameTo(new File(ConfigFileMigrator.oldDir.getParent(), ConfigFileMigrator.oldDir.getName() + "_OLD"));
		ConfigFileMigrator.oldDir = null;
		
		return null;
	}
	
	public static void copyConfigTo(File oldDir, File newDir)
	{
		// Same directory: nothing is copied and nothing is recorded, so no migration becomes
		// pending.
		if(oldDir.equals(newDir)) return;
		
		for(String fn : configFileNames)
		{
			File of = new File(oldDir, fn),
			     nf = new File(newDir, fn);
			// Missing sources are skipped, and existing targets are never overwritten.
			if(of.exists() == false) continue;
			if(nf.exists()) continue;
			
			// Names with subfolders, such as itm/itm.dat, need their parent directories created
			// first.
			if(nf.getParentFile().exists() == false) nf.getParentFile().mkdirs();
			
			FileUtil.copyFile(of.getPath(), nf.getPath());
		}
		
		// Recorded even when no file was copied, which marks the full migration as pending.
		ConfigFileMigrator.oldDir = oldDir;
		ConfigFileMigrator.newDir = newDir;
	}
	
	/**
	 * Copies a file or a whole directory tree; s counts copied files and buf is reused for every
	 * read.
	 */
	private static void copyRecursive(File oldLocation, File newLocation,
			boolean overwriteIfExists, String msgFormat, Stats s, byte[] buf)
	throws IOException
	{
		if( oldLocation.isDirectory()) 
		{
	        // Target directories are created even when the source directory is empty.
	        if(newLocation.exists() == false && newLocation.mkdirs() == false)
				throw new IOException("Cannot create dir " + newLocation.getAbsolutePath());
	        String [] fl = oldLocation.list();
	        for(int i = 0; i < fl.length; i++)
	        {
	        	copyRecursive
	        	( new File(oldLocation, fl[i]),
	        	  new File(newLocation, fl[i]),
	        	  overwriteIfExists, msgFormat, s, buf
	        	);
	        }
	    }
		else 
		{
	        // Existing targets are skipped without counting toward progress.
	        if(overwriteIfExists == false && newLocation.exists()) return;
	        
	        File ndf = newLocation.getParentFile();
	        if(ndf != null && ndf.exists() == false && ndf.mkdirs() == false)
	        {
	        	throw new IOException("Cannot create dir " + ndf.getAbsolutePath());
	        }
	        
	        InputStream in = new FileInputStream(oldLocation);
	        OutputStream out = new FileOutputStream(newLocation);
	
	        int read; 
	        // Copies in chunks of at most buf.length bytes until read signals end of stream.
	        while (( read = in.read(buf)) > 0)
	        {
	            out.write(buf, 0, read);
	        }
	        in.close();
	        out.close();
	        
	        // The counter is incremented before formatting, so the first copied file reports 1.
	        ProgressUi.updateProgress(msgFormat.replace("$i", String.valueOf(++s.misses)));
	    }
	}

	/**
	 * True from a copyConfigTo call with differing directories until a successful
	 * migrateToNewLocation.
	 */
	public static boolean isMigrationPending()
	{
		return (oldDir != null && newDir != null);
	}
}
