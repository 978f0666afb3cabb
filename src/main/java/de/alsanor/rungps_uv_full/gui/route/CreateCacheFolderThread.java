/*
 * Background thread that creates the hidden cache folder for the menu's cache entry, then rescans
 * it. The folder path is the map image directory, a separator, a dot and the entry's dirName. It
 * writes the scan result into the menu's size row, shows the menu again and dismisses the progress
 * indicator that MapCacheMenu.createCacheFolder opened.
 */
package de.alsanor.rungps_uv_full.gui.route;

import java.io.File;
import app.geo.units.FileUtil;
import app.geo.units.Stats;
import app.map.images.MapImage;
import d.a.a.a.map.MapView;
import de.alsanor.framework.rungps.coreuv.gui.android.ProgressUi;

class CreateCacheFolderThread extends Thread
{
  final MapCacheMenu menu;

  public void run()
  {
    // The dot prefix must match the name ScanCacheFolderThread builds, so that both threads scan
    // the same folder.
    String path = MapImage.getMapImageDir() + File.separatorChar +
       "." + menu.cacheEntry.dirName;
    FileUtil.ensureDirectory(path);
    File f = new File(path);
    f.mkdir();
    
    // recalculate cache size
    Stats stats = FileUtil.scanDirectory(f);
    // The label shows formatSize(stats.timestamp) followed by stats.misses and "files", for
    // example "12 MB (340 files)".
    menu.sizeItem.setLabel(
       menu.formatSize(stats.timestamp) + " (" + stats.misses + " files)");
    
    MapView.getInstance().setScreen(menu, true);
    ProgressUi.dismissProgress();    
  }

  CreateCacheFolderThread(MapCacheMenu msm)
  {
   menu = msm;
  }
}
