/*
 * Builds the map image list dialog on its own thread, telling it whether to scan again through the
 * rescan flag. It makes the settings menu the dialog's child, puts the dialog on the UI root, and
 * only then dismisses the progress display.
 */
package de.alsanor.rungps_uv_full.gui.route;

import d.a.a.a.map.MapView;
import de.alsanor.framework.rungps.coreuv.gui.android.ProgressUi;
import de.alsanor.rungps_uv_full.dialogs.MapImageListDialog;

/**
 * Scans the map images folder again (creating it if missing) and lists what it found.
 */
class FullDeviceScanThread extends Thread
{
  final MapSettingsMenu menu;
  final boolean rescan;

  public void run()
  {
    MapImageListDialog dialog = new MapImageListDialog(rescan);
    dialog.setChild(menu);
    MapView.getInstance().setScreen(dialog, true);
    ProgressUi.dismissProgress();
  }

  FullDeviceScanThread(MapSettingsMenu msm)
  {
    this(msm, true);
  }

  FullDeviceScanThread(MapSettingsMenu msm, boolean rescan)
  {
    menu = msm;
    this.rescan = rescan;
  }
}
