package de.alsanor.rungps_uv_full.gui.route;

import d.a.a.a.map.MapView;
import de.alsanor.framework.rungps.coreuv.gui.android.ProgressUi;
import de.alsanor.rungps_uv_full.dialogs.MapImageListDialog;

/**
 * Lists the map images already known, without scanning the folder again.
 */
class SilentDeviceScanThread extends Thread
{
  final MapSettingsMenu menu;

  public void run()
  {
    MapImageListDialog dialog = new MapImageListDialog(false);
    dialog.setChild(menu);
    MapView.getInstance().setScreen(dialog, true);
    ProgressUi.dismissProgress();
  }

  SilentDeviceScanThread(MapSettingsMenu msm)
  {
    menu = msm;
  }
}
