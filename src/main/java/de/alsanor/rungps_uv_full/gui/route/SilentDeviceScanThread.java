/*
 * Takes its parent's dialog path, with rescan fixed to false.
 */
package de.alsanor.rungps_uv_full.gui.route;

/**
 * Lists the map images already known, without scanning the folder again.
 */
class SilentDeviceScanThread extends FullDeviceScanThread
{
  SilentDeviceScanThread(MapSettingsMenu msm)
  {
    super(msm, false);
  }
}
