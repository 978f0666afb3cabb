/*
 * Background thread behind the MapCacheMenu scan button. It measures the entry's hidden cache
 * folder without creating it, writes size and file count into the menu's size row, redisplays the
 * menu and dismisses the progress indicator.
 */
package de.alsanor.rungps_uv_full.gui.route;

import static app.util.TextBuilder.newBuilder;

import java.io.File;
import app.geo.units.FileUtil;
import app.geo.units.Stats;
import app.map.images.MapImage;
import d.a.a.a.map.MapView;
import de.alsanor.framework.rungps.coreuv.gui.android.ProgressUi;

class ScanCacheFolderThread extends Thread
{
   final MapCacheMenu menu;
   
   public void run()
   {
      // Builds the same dot-prefixed folder as CreateCacheFolderThread, but through the
      // File(parent, child) constructor.
      File f = new File(MapImage.getMapImageDir(), 
	   newBuilder(".").append(menu.cacheEntry.dirName).toString());
      
      // recalculate cache size
      Stats stats = FileUtil.scanDirectory(f);
      menu.sizeItem.setLabel(
         menu.formatSize(stats.timestamp) + " (" + stats.misses + " files)");
      
      MapView.getInstance().setScreen(menu, true);
      ProgressUi.dismissProgress();
   }
   
   ScanCacheFolderThread(MapCacheMenu msm)
   {
	   menu = msm;
   }
}
