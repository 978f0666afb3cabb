/*
 * Extends the current route backwards on a background thread: it plans a leg from startPoint to
 * endPoint and places its points before the existing route's points. On success the previous route
 * is pushed for undo, redo is cleared, the joined track is installed on the navigator and the
 * listener is refreshed. A success or failure callback is then posted to the UI thread and the
 * progress dialog closed.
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
import java.util.List;
import java.util.Vector;

final class PrependRouteTask implements Runnable {
  final RouteHistory screen;
  final GeoPoint endPoint;
  final GeoPoint startPoint;
  final RouteTrack route;
  final Widget view;

  PrependRouteTask(RouteHistory parent, GeoPoint start, GeoPoint end,
      RouteTrack route,
      Widget refresh) {
    this.screen = parent;
    this.startPoint = start;
    this.endPoint = end;
    this.route = route;
    this.view = refresh;
  }

  @Override
  public final void run() {
    AppCore baseApp = AppCore.getInstance();

    RouteTrack altered = baseApp.getRouteNavigator()
        .getPlanner()
        .planRoute(this.startPoint, this.endPoint, new ProgressBar());
    Runnable continuationTask;

    if (altered != null) {
      Vector pathPoints = new Vector();

      this.screen.getUndoStack().add(this.route);

      this.screen.getRedoStack().clear();

      // The new leg comes first, so when the old route has points the destination stays the old
      // route's last point.
      pathPoints.addAll(altered.getPoints());

      pathPoints.addAll(route.getPoints());

      // The route's end point is the last point of the merged path.
      RouteTrack mergedRoute = new RouteTrack(pathPoints,
          (GeoPoint) pathPoints.lastElement(), false);

      AppCore baseCfg = AppCore.getInstance();
      RouteNavigator navigator = baseCfg.getRouteNavigator();
      navigator.setRoute(mergedRoute);
      screen.getListener().refreshAfterChange();

      continuationTask = new ContinuationTask(1, this);
    } else
      continuationTask = FailureCallback.FAILED_BRANCH_ONE;
    MapView.getInstance().runOnUiThread(continuationTask);
    ProgressUi.dismissProgress();
  }
}
