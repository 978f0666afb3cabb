/*
 * Reroutes a section inside the current route on a background thread by planning two legs,
 * startPoint to middlePoint and middlePoint to endPoint, and splicing them between the untouched
 * prefix and suffix points. Only when both legs are found is the old route pushed on the undo
 * stack, redo cleared and the spliced track installed on the navigator. A success or failure
 * callback is then posted to the UI thread and the progress dialog closed.
 */
package de.alsanor.rungps_uv_full.j.a.d.route.task;

import app.location.model.GeoPoint;
import app.core.AppCore;
import app.map.navigation.RouteNavigator;
import app.map.navigation.RouteTrack;
import app.routing.planner.RoutePlanner;
import d.a.a.a.map.MapView;
import d.a.a.a.map.Widget;
import app.net.ProgressBar;
import de.alsanor.framework.rungps.coreuv.gui.android.ProgressUi;
import java.util.List;
import java.util.Vector;

final class MergeRouteTask implements Runnable {
  final RouteHistory screen;
  final GeoPoint endPoint;
  final GeoPoint startPoint;
  final GeoPoint middlePoint;
  final RouteTrack firstRoute;
  final List prefixPoints;
  final List suffixPoints;
  final Widget view;

  MergeRouteTask(RouteHistory mapView, GeoPoint start, GeoPoint middle,
      GeoPoint end, RouteTrack prev, List before, List after,
      Widget treeProvider) {
    this.screen = mapView;
    this.startPoint = start;
    this.middlePoint = middle;
    this.endPoint = end;
    this.firstRoute = prev;
    this.prefixPoints = before;
    this.suffixPoints = after;
    this.view = treeProvider;
  }

  @Override
  public final void run() 
  {
    AppCore baseApp = AppCore.getInstance();
    RoutePlanner planner = baseApp.getRouteNavigator().getPlanner();
    RouteTrack src1 = planner.planRoute(
        this.startPoint, this.middlePoint, new ProgressBar());
    baseApp = AppCore.getInstance();
    planner = baseApp.getRouteNavigator().getPlanner();
    RouteTrack src2 = planner.planRoute(
        this.middlePoint, this.endPoint, 
        new ProgressBar());

    Runnable completionTask;
    // If either leg fails, nothing is changed, even when the other leg succeeded.
    if ((src1 != null) && (src2 != null)) 
    {
      Vector mergedPoints = new Vector();

      this.screen.getUndoStack().add(firstRoute);

      this.screen.getRedoStack().clear();

      // The order is prefix, first leg, second leg, suffix. addAll copies the element references
      // into the new Vector, so the caller's lists are left as they are; with an empty suffix the
      // destination becomes the second leg's last point.
      mergedPoints.addAll(prefixPoints);

      mergedPoints.addAll(src1.getPoints());

      mergedPoints.addAll(src2.getPoints());

      mergedPoints.addAll(suffixPoints);

      // The destination is the last point of the merged track, i.e. the end of the suffix.
      RouteTrack finalRoute = new RouteTrack(mergedPoints, (GeoPoint) mergedPoints.lastElement(), false);

      AppCore baseRoute = AppCore.getInstance();
      RouteNavigator navigator = baseRoute.getRouteNavigator();
      navigator.setRoute(finalRoute);
      screen.getListener().refreshAfterChange();

      completionTask = new ContinuationTask(2, this);
    } else {
      completionTask = FailureCallback.FAILED_BRANCH_TWO;
    }
    MapView.getInstance().runOnUiThread(completionTask);
    ProgressUi.dismissProgress();
  }
}
