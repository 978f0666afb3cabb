/*
 * Runnable that finishes the given Splash activity when it runs.
 */
package de.alsanor.rungps_uv_full;

class SplashFinishRunnable implements Runnable {
    final Splash splash;

    SplashFinishRunnable(Splash splash) {
        this.splash = splash;
    }

    @Override
    public void run() {
        splash.finish();
    }
}
