/*
 * Runs sendCommand off the calling thread, so the sync handler can confirm a received training to
 * the watch by its relative path.
 */
package de.alsanor.rungps_uv_full.coreuv.gui.wearable2.app_connector;

class SyncConfirmThread extends Thread {
    final TheWearableListenerService main;
    final String trainingPath;
    SyncConfirmThread(TheWearableListenerService m, String tp) {
        main = m; trainingPath = tp;
    }
    @Override
    public void run() { TheWearableListenerService.sendCommand(main, "syncTrainingConfirmed", trainingPath); }
}
