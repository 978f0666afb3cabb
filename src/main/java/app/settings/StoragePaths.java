/*
 * Chooses where configuration and data directories live on external storage. findConfigDir prefers
 * an app-specific external files directory and seeds it from a legacy location found by
 * findStorageDir, handing the copied files to ConfigFileMigrator. findStorageDir scans the primary
 * external storage and then the mount points gathered by listStorageMounts. A flag file named
 * kitkat_migration_checked marks a directory whose legacy check has already run. setContext must
 * be called before findConfigDir, which reads the static context.
 */
package app.settings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import androidx.core.content.ContextCompat;

import app.config.AppConfig;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Finds the directories (paths) that are available as storage for the configuration and data files.
 */
@SuppressLint("NewApi")
public class StoragePaths {
  /**
   * Returns the path of appConfigDirName under the chosen storage directory, creating that
   * directory when it is new.
   */
  public static String findConfigDir(String appConfigDirName) {
    File[] extCandidates = ContextCompat.getExternalFilesDirs(context, null);

    File storageDirPrivate = null;
    // Starting at -1 lets the first measured candidate win, since sizes are at least zero.
    long usableStorageSizeMax = -1;

    if ((extCandidates != null) && (extCandidates.length >= 1)) {

      // Scans from the last candidate backward. Because the size test is strict, the later array
      // entry wins among equal sizes.
      for (int i = extCandidates.length - 1; i >= 0; i--) {
        File candidate = extCandidates[i];
        if (candidate == null) {
          continue;
        }

        Log.d(AppConfig.appName, "ConfigurationRootPath.getExternalSDCardDataDirKitKat: checking " + candidate.getPath());

        // file writable at all?
        if (!candidate.canWrite()) {
          continue;
        }

        // verify by actually writing a test file
        if (!isWritableDir(candidate)) {
          // canWrite is only a quick filter; isWritableDir confirms the directory with a real
          // write.
          continue;
        }

        // if configuration.xml already there no need to search for a new one
        File f = new File(candidate, appConfigDirName);
        // An existing configuration.xml ends the search at once, overriding the size preference.
        if (f.exists()) {
          File configXml = new File(f, "configuration.xml");
          if (configXml.exists()) {
            storageDirPrivate = candidate;
            break;
          }
        }

        StatFs stats = new StatFs(candidate.getPath());
        long usableStorageSizeCandidate;

        // getTotalBytes is unavailable below API level 18, so the size is block size times block
        // count, e.g. 4096 * 1000000 = 4096000000 bytes. Both ways measure total capacity, not
        // free space.
        if (Build.VERSION.SDK_INT < 18) {
          long blockSize = stats.getBlockSize();
          long blockCount = stats.getBlockCount();
          usableStorageSizeCandidate = blockSize * blockCount;
        } else {
          usableStorageSizeCandidate = stats.getTotalBytes();
        }

        // accept highest size file candidate
        if (usableStorageSizeCandidate > usableStorageSizeMax) {
          usableStorageSizeMax = usableStorageSizeCandidate;
          storageDirPrivate = candidate;
        }
      }
    }


    // No candidate qualified, so the legacy search is used and creates the directory.
    if (storageDirPrivate == null) {
      // now fallback to the "old" findStorageDir
      return findStorageDir(appConfigDirName, true);
    }

    File configDir = new File(storageDirPrivate, appConfigDirName);
    // A config directory that does not exist yet triggers a one-time check for a legacy
    // configuration.
    if (configDir.exists() == false) {
      // look for an existing config dir at the old storage location

      String configDirCandidate = findStorageDir(appConfigDirName, false);
      if (configDirCandidate != null) {
        File configDirCandidateFile = new File(configDirCandidate);
        if (configDirCandidateFile.exists() == true) {
          // check if we already copied the files, if so just use this old path.
          File copiedFlagFile = new File(configDirCandidateFile, "kitkat_migration_checked");

          // If the flag is absent, the basic configuration files are copied and ConfigFileMigrator
          // records the pending full migration. If the flag is present, the legacy location was
          // already checked and stays in use.
          if (copiedFlagFile.exists() == false) {
            // yes - copy !
            ConfigFileMigrator.copyConfigTo(configDirCandidateFile, configDir); // copy what we already found

            Log.d(AppConfig.appName, "Moved BASIC Run.GPS files from " + configDirCandidate + " to " + configDir.getPath());
          } else {
            return findStorageDir(appConfigDirName, true);
          }
        }
      }

      // copyConfigTo may already have created this directory while copying.
      if (configDir.exists() == false) {
        configDir.mkdirs();
      }

      // The flag marks the new directory as checked. A write failure is only printed, and the path
      // is still returned.
      String flagFileName = (new File(configDir, "kitkat_migration_checked")).getPath();
      BufferedWriter bwFlagFile = null;
      try {
        bwFlagFile = new BufferedWriter(new FileWriter(flagFileName));
        bwFlagFile.write("done");
      } catch (IOException e) {
        e.printStackTrace();
      } finally {
        if (bwFlagFile != null) {
          try {
            bwFlagFile.close();
          } catch (IOException e) {
            e.printStackTrace();
          }
        }
      }
    }

    return configDir.getPath();
  }

  /**
   * Adds /storage/sdcardN when it is a writable directory that is not already listed.
   */
  private static void addSdCardIfWritable(List<String> lst, int sdcardIdx) {
    String path = "/storage/sdcard" + sdcardIdx;
    File sdcardDir = new File(path);

    if (sdcardDir.exists() && sdcardDir.isDirectory() && sdcardDir.canWrite() && (lst.contains(path) == false)) {
      lst.add(path);
    }
  }

  /**
   * Search order: primary external storage, then existing directories on listed mounts that pass a
   * write test, then mounts whose path contains ext, and finally the primary path.
   */
  public static String findStorageDir(String storageDirName, boolean createIfNotExists) {

    final File externalStorageDirectory = Environment.getExternalStorageDirectory();
    // check primary external storage first
    File storageDir = new File(externalStorageDirectory, storageDirName);

    // A directory found on primary storage is returned without a write test.
    if (storageDir.exists() && storageDir.isDirectory()) {
      return storageDir.getPath();
    }

    List<String> storageRoots = listStorageMounts();
    for (String storageRoot : storageRoots) {

      File candidateDir = new File(storageRoot, storageDirName);
      if (candidateDir.exists() && candidateDir.isDirectory() && candidateDir.canWrite()) {
        // verify by actually writing a test file
        if (isWritableDir(candidateDir)) {
          return candidateDir.getPath();
        }
      }
    }

    // Only mounts with ext in their path, such as /mnt/extSdCard, are tried for creation; the
    // first one where the directory exists is returned.
    for (String storageRoot : storageRoots) {
      if (!storageRoot.contains("ext")) {
        continue;
      }

      File candidateDir = new File(storageRoot, storageDirName);
      if (createIfNotExists) {
        candidateDir.mkdirs();
      }

      if (candidateDir.exists()) {
        return candidateDir.getPath();
      }
    }

    // Last resort: the primary storage path, returned even when it does not exist and creation was
    // not requested.
    if (createIfNotExists) {
      storageDir.mkdirs();
    }
    return storageDir.getPath();
  }

  /**
   * Builds mount roots from /proc/mounts, then appends /storage/sdcard0 to /storage/sdcard3 when
   * they are present and writable. A read error keeps whatever was gathered so far.
   */
  private static List<String> listStorageMounts() {
    List<String> storageRoots = new ArrayList<String>();

    BufferedReader bufReader = null;
    try {
      String mountsCommand = "/proc/mounts";
      bufReader = new BufferedReader(new FileReader(mountsCommand));

      String line;
      while ((line = bufReader.readLine()) != null) {
        // resulting lines e.g. /dev/fuse /mnt/shell/emulated fuse rw,nosuid,nodev,relatime,user_id=1023,group_id=1023,default_permissions
        if (line.contains("vfat") || line.contains("/mnt")) {

          // Each line is space-separated, with the device first and the mount point second.
          StringTokenizer tokens = new StringTokenizer(line, " ");
          @SuppressWarnings("unused")
          String unused = tokens.nextToken(); //device
          String mountPoint = tokens.nextToken(); //mount point

          // Accepts the primary external storage mount, or vold block devices other than secure,
          // asec, obb, device-mapper and tmpfs mounts. Duplicate mount points are not filtered
          // here.
          if
          (
                  mountPoint.equals(Environment.getExternalStorageDirectory().getPath())
                  || (line.contains("/dev/block/vold") // internal storage, adopted storage or external SD card
                          && (!line.contains("/mnt/secure")) // /dev/block/vold/254:0 /mnt/secure/staging tmpfs rw,relatime,size=4096k,nr_inodes=1024,mode=700 0 0
                          && (!line.contains("/mnt/asec"))
                          && (!line.contains("/mnt/obb"))
                          && (!line.contains("/dev/mapper"))
                          && (!line.contains("tmpfs"))) // /dev/block/vold/8:121 /mnt/extSdCard vfat rw,dirsync,nosuid,nodev,noexec,relatime,uid=1000,gid=1015,fmask=0002,dmask=0002,allow_utime=0020,codepage=cp437,iocharset=iso8859-1,shortname=f
          )
          {
            storageRoots.add(mountPoint);
          }
        }
      } // while
    } catch (FileNotFoundException e) {
      // nothing found
    } catch (IOException e) {
      // nothing found
    } finally {
      if (bufReader != null) {
        try {
          bufReader.close();
        } catch (IOException e) {
          // ignore
        }
      }
    }

    addSdCardIfWritable(storageRoots, 0);
    addSdCardIfWritable(storageRoots, 1);
    addSdCardIfWritable(storageRoots, 2);
    addSdCardIfWritable(storageRoots, 3);
    return storageRoots;
  }

  /**
   * Returns the mount list plus the primary external storage path and, when it is a writable
   * directory, /mnt/extSdCard. Each is added only if it is not already listed.
   */
  public static List<String> getStorageRoots() {
    List<String> storageRoots = listStorageMounts();
    String externalStoragePath = Environment.getExternalStorageDirectory().getPath();
    if ( !storageRoots.contains(externalStoragePath)) {
      storageRoots.add(externalStoragePath);
    }
    String alternativeStoragePath = "/mnt/extSdCard";
    if ( !storageRoots.contains(alternativeStoragePath)) {
      File dirF = new File(alternativeStoragePath);
      if ((dirF.exists()) && (dirF.isDirectory()) && (dirF.canWrite())) {
        storageRoots.add(alternativeStoragePath);
      }
    }
    return storageRoots;
  }

  public static void setContext(Context context) {
    StoragePaths.context = context;
  }

  /**
   * Set through setContext and read by findConfigDir.
   */
  private static Context context;

  /**
   * Writes a single byte to a fixed-name test file and deletes it in finally, whatever the
   * outcome. Any exception while opening or writing yields false.
   */
  private static boolean isWritableDir(File ff) {
    // Checks writability by actually creating, writing and deleting a test file.
    boolean writeable;

    File testFile = new File(ff, "hjez273hgas6ghg6a.dat");
    FileOutputStream out = null;

    try {
      out = new FileOutputStream(testFile);
      out.write('7');
      out.close();
      writeable = true;
    } catch (Exception e) {
      writeable = false;
    } finally {
      try {
        if (out != null) {
          out.close();
        }
      } catch (IOException e) {
        // ignore
      }
      testFile.delete();
    }

    return writeable;
  }
}
