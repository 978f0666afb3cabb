/*
 * Runnable that, when run, makes the stored TrainerUV activity check background location again.
 */
package de.alsanor.rungps_uv_full;

class TrainerUVRefreshRunnable implements Runnable {
    final TrainerUV activity;

    TrainerUVRefreshRunnable(TrainerUV activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.checkBackgroundLocation();
    }

}
