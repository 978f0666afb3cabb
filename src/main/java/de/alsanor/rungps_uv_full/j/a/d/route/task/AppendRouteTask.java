/*
 * Extends the current route on a background thread by planning a leg from startPoint to endPoint
 * and appending its points after the existing route's points. On success the old route goes on the
 * undo stack, the redo stack is emptied, the joined track becomes the navigator's route and the
 * listener refreshes. Either way a UI-thread callback is posted and the progress dialog is
 * dismissed.
 */
package de.alsanor.rungps_uv_full.j.a.d.route.task;

import app.location.model.GeoPoint;
import app.core.AppCore;
import app.map.navigation.RouteNavigator;
import app.map.navigation.RouteTrack;
import d.a.a.a.map.MapView;
import d.a.a.a.map.Widget;
import app.net.ProgressBar;
import de.alsanor.framework.rungps.coreuv.gui.android.ProgressUi;
import java.util.Vector;

final class AppendRouteTask implements Runnable {
  final RouteHistory screen;
  final GeoPoint startPoint;
  final GeoPoint endPoint;
  final RouteTrack route;
  final Widget view;

  AppendRouteTask(RouteHistory parent, GeoPoint start, GeoPoint end,
      RouteTrack route, Widget callback) {
    this.screen = parent;
    this.startPoint = start;
    this.endPoint = end;
    this.route = route;
    this.view = callback;
  }

  @Override
  public final void run() {
    AppCore baseApp = AppCore.getInstance();
    RouteTrack newRoute = baseApp.getRouteNavigator()
        .getPlanner()
        .planRoute(this.startPoint, this.endPoint, new ProgressBar());
    Runnable postProcessor;
    if (newRoute != null) {
      Vector combinedPoints = new Vector();

      // The prior route is saved before setRoute replaces it, and redo is cleared because its
      // history no longer follows from this new state.
      this.screen.getUndoStack().add(this.route);

      this.screen.getRedoStack().clear();

      combinedPoints.addAll(route.getPoints());

      combinedPoints.addAll(newRoute.getPoints());

      RouteTrack combinedRoute = new RouteTrack(combinedPoints, endPoint, false);

      AppCore baseForRoute = AppCore.getInstance();
      RouteNavigator navigator = baseForRoute.getRouteNavigator();
      navigator.setRoute(combinedRoute);
      screen.getListener().refreshAfterChange();

      postProcessor = new ContinuationTask(0, this);
    } else
      postProcessor = FailureCallback.FAILED_DEFAULT;
    MapView.getInstance().runOnUiThread(postProcessor);
    ProgressUi.dismissProgress();
  }
}
