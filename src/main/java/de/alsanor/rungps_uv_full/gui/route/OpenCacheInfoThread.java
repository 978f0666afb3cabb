/*
 * Background thread started by the MapCacheMenu delete button. It opens an OsmDownloadScreen whose
 * child is that menu, so the screen can return to it, and then dismisses the progress indicator
 * shown before the start.
 */
package de.alsanor.rungps_uv_full.gui.route;

import d.a.a.a.map.MapView;
import app.ui.calendar.ContainerWidget;
import de.alsanor.framework.rungps.coreuv.gui.android.ProgressUi;
import de.alsanor.rungps_uv_full.routeselect.OsmDownloadScreen;

class OpenCacheInfoThread extends Thread
{
  final MapCacheMenu menu;

  public void run()
  {
    ContainerWidget dialog = new OsmDownloadScreen();
    dialog.setChild(menu);
    MapView.getInstance().setScreen(dialog, true);
    ProgressUi.dismissProgress();    
  }
  
  OpenCacheInfoThread(MapCacheMenu msm) 
  {
    menu = msm;
  }
}
