/*
 * Scale gesture listener that logs each scale step and passes the detector's scale factor to the
 * activity core's onScroll, reached through the view's activity field.
 */
package de.alsanor.rungps_uv_full;

import android.util.Log;
import android.view.ScaleGestureDetector;

import app.config.AppConfig;
import app.util.TextBuilder;

class ZoomGestureListener implements ScaleGestureDetector.OnScaleGestureListener {
    final TrainerUV$MyView view;

    ZoomGestureListener(TrainerUV$MyView view) {
        this.view = view;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        Log.d(AppConfig.appName, TextBuilder.create("zoom ongoing, scale: ").append(detector.getScaleFactor()).toString());
        view.activity.core.onScroll(detector.getScaleFactor());
        // Returning false tells the detector not to reset, so each factor stays relative to the
        // gesture's start.
        return false;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        // Returning true is what lets the detector go on reporting this gesture.
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {

    }
}
