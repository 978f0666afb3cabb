/*
 * Runnable that finishes the given Splash activity when it runs.
 */
package de.alsanor.rungps_uv_full;

class SplashCloseRunnable implements Runnable {
    final Splash splash;

    SplashCloseRunnable(Splash splash) {
        this.splash = splash;
    }

    @Override
    public void run() {
        splash.finish();
    }
}
