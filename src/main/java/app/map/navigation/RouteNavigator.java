package app.map.navigation;

import android.support.v4.media.session.u;

import app.core.AppCore;
import app.activity2.TrainingProfile;
import app.location.model.GeoPoint;
import app.location.model.Vector2D;
import app.routing.planner.RoutePlanner;
import app.ui.progress.ProgressReporter;

public class RouteNavigator {

    RouteTrack route = null;
    RouteStore data = new RouteStore();
    RoutePlanner settings = new RoutePlanner();

    /**
     * Negative infinity means there is no route, so callers must check before using the value.
     */
    public double getRemainingDistance() {
        if (route == null) {
            return Double.NEGATIVE_INFINITY;
        }
        return route.heading;
    }

    public void updateRoute(GeoPoint startPoint, GeoPoint userPoint) {
        // A missing or empty route leaves every field unchanged.
        if (route == null || route.pointList.size() == 0) {
            return;
        }
        int totalPoints = route.pointList.size();

        RoutePlanner settings = AppCore.getInstance().getPhotoStore().settings;

        // With one stored point and a waypoint, that point is replaced by the waypoint position
        // before the tiles are rebuilt.
        boolean singleWaypoint = route.waypoint != null && totalPoints == 1;
        if (singleWaypoint) {
            route.pointList.set(0, route.waypoint.position);
        }

        Vector2D[] tiles = route.tiles;
        // The lock is on the array taken before buildTiles; route.tiles is read again after the
        // rebuild.
        synchronized (tiles) {
            route.buildTiles(userPoint, singleWaypoint);
            Vector2D userLoc = u.l(startPoint.b, startPoint.a, userPoint.b, userPoint.a, 6371007.0);
            Vector2D[] tilesArray = route.tiles;
            int indexInPathTrack = route.previousIndex;
            Vector2D currentPathTrackSegment = tilesArray[indexInPathTrack];

            // Index 0 has no previous point, so the two-point form replaces the segment form.
            if (indexInPathTrack == 0) {
                route.speed = u.b(userLoc.a, userLoc.b, currentPathTrackSegment.a, currentPathTrackSegment.b);
            } else {
                Vector2D previousTrackSegment = tilesArray[indexInPathTrack - 1];
                route.speed = u.c(
                    previousTrackSegment.a, previousTrackSegment.b,
                    currentPathTrackSegment.a, currentPathTrackSegment.b,
                    userLoc.a, userLoc.b, startPoint,
                    route.pointList.elementAt(indexInPathTrack - 1),
                    route.pointList.elementAt(route.previousIndex)
                );
            }

            // previousIndex moves forward by at most one step per call, and only when the next
            // segment scores lower.
            if (route.previousIndex < totalPoints - 1) {
                Vector2D nextTrackSegment = route.tiles[route.previousIndex + 1];
                double nextDist = u.c(
                    currentPathTrackSegment.a, currentPathTrackSegment.b,
                    nextTrackSegment.a, nextTrackSegment.b,
                    userLoc.a, userLoc.b, startPoint,
                    route.pointList.elementAt(route.previousIndex),
                    route.pointList.elementAt(route.previousIndex + 1)
                );
                if (nextDist < route.speed) {
                    route.speed = nextDist;
                    route.previousIndex++;
                }
            }

            // update rerouting logic
            route.offRoute = totalPoints > 1 && route.speed > 28;
            if (!route.offRoute) { // on route logic
                // Back on route, the deviation and reroute timer reset, so the next off-route
                // episode starts fresh.
                route.maxDeviation = 0;
                // Rerouting is allowed only while lastSpeed is below 200 and lastUpdateMs is under
                // 7000 ms old.
                route.rerouteAllowed = route.lastSpeed < 200
                        && u.Y() - route.lastUpdateMs < 7000;
                route.lastRerouteMs = 0;
            } else { // off route logic
                if (route.speed > route.maxDeviation) {
                    route.maxDeviation = (int) route.speed;
                }
                long now = u.Y();
                // Zero marks the start of an off-route episode; the on-route branch resets it to
                // zero.
                if (route.lastRerouteMs == 0) {
                    route.lastRerouteMs = now;
                }
                route.lastUpdateMs = now;
                route.rerouteAllowed = false;
                // find closest route segment
                if (now - route.lastCheckMs >= route.interval) {
                    route.lastCheckMs = now;
                    int updateCounter = route.searchStart;
                    double tmpNextVar = route.cumulativeDistances[route.currentIndex];
                    // searchStart only moves forward, past points more than 500 behind
                    // currentIndex's cumulative distance, and never beyond currentIndex.
                    while (++updateCounter < totalPoints
                            && updateCounter <= route.currentIndex
                            && tmpNextVar - route.cumulativeDistances[updateCounter] > 500.0) {
                        route.searchStart = updateCounter;
                    }
                    int iterCounter = route.searchStart;
                    double offset = Double.MAX_VALUE;
                    int segmentIndex = 0;
                    // The scan reads tiles[iterCounter - 1], so searchStart must be at least 1
                    // here.
                    while (iterCounter < totalPoints) {
                        Vector2D currentSegment = route.tiles[iterCounter - 1];
                        Vector2D currentSegment2 = route.tiles[iterCounter];
                        double segmentOffset = u.c(
                            currentSegment.a, currentSegment.b,
                            currentSegment2.a, currentSegment2.b,
                            userLoc.a, userLoc.b, startPoint,
                            route.pointList.elementAt(iterCounter - 1),
                            route.pointList.elementAt(iterCounter)
                        );
                        if (segmentOffset < offset) {
                            offset = segmentOffset;
                            segmentIndex = iterCounter;
                        }
                        ++iterCounter;
                    }

                    // Jump only on a changed segment with an offset below 100000.0, then recompute
                    // speed against it.
                    if (route.previousIndex != segmentIndex && offset < 100000.0) {
                        route.previousIndex = segmentIndex;
                        currentPathTrackSegment = route.tiles[route.previousIndex - 1];
                        Vector2D currentSegment = route.tiles[route.previousIndex];
                        route.speed = u.c(
                            currentPathTrackSegment.a, currentPathTrackSegment.b,
                            currentSegment.a, currentSegment.b,
                            userLoc.a, userLoc.b, startPoint,
                            route.pointList.elementAt(route.previousIndex - 1),
                            route.pointList.elementAt(route.previousIndex - 0)
                        );
                    }
                }

                boolean didReroute = false;
                String tmpTrackId = route.trackId;
                if (tmpTrackId != null) {
                    // Only track ids starting with "<online-" can reroute, and only after
                    // getReroutingTimeSec seconds off route, with both planner checks true.
                    didReroute = didReroute || tmpTrackId.startsWith("<online-");
                    long delta = now - route.lastRerouteMs;
                    didReroute = didReroute && delta > 1000L * settings.getReroutingTimeSec();
                    didReroute = didReroute && settings.isOffRoute();
                    didReroute = didReroute && settings.isBeyondRerouteDistance();
                }

                if (didReroute) {
                    settings.startPlanning();
                    // Resetting the timestamp spaces out further reroute attempts.
                    route.lastRerouteMs = now;
                }
            }

            // update route progress
            int indexTmp = route.previousIndex;
            GeoPoint trackSegmentPoint;
            double userOffset = 0.0;
            // Skip points within 35 of startPoint; passing the last one sets reachedEnd.
            // userOffset ends as the distance to the first point beyond 35, or to the last point
            // examined.
            while (indexTmp < totalPoints) {
                trackSegmentPoint = route.pointList.elementAt(indexTmp);
                userOffset = u.a(startPoint.a, startPoint.b, trackSegmentPoint.a, trackSegmentPoint.b);
                if (userOffset > 35.0) {
                    break;
                }
                if (indexTmp == totalPoints - 1) {
                    route.reachedEnd = true;
                }
                ++indexTmp;
            }
            // Clamp so currentIndex always stays a valid point index.
            if (indexTmp >= totalPoints) {
                indexTmp = totalPoints - 1;
            }
            route.currentIndex = indexTmp;
            route.offset = userOffset;
            GeoPoint headingTarget;
            // Project ahead only when off route beyond OFF_ROUTE_THRESHOLD_M with a previous
            // point; otherwise aim at the current route point.
            boolean didProjectTurn = route.offRoute && route.speed > RouteTrack.OFF_ROUTE_THRESHOLD_M;
            if (didProjectTurn && route.previousIndex > 0) {
                Vector2D prevPath = route.tiles[route.previousIndex - 1];
                Vector2D nextPath2 = route.tiles[route.previousIndex];
                route.turnAheadDistance = u.d(prevPath.a, prevPath.b, nextPath2.a, nextPath2.b,
                        userLoc.a, userLoc.b);
                headingTarget = u.m(route.turnAheadDistance, userPoint.b, userPoint.a, 6371007.0);
                route.cachedPoint = headingTarget;
            } else {
                headingTarget = route.getCurrentPoint();
            }

            route.heading = u.e(startPoint, headingTarget);
        }
    }

    public String startRoute(GeoPoint userPoint, ProgressReporter returnProgress) {
        AppCore core = AppCore.getInstance();

        // On failure route is left as it was and the planner's error is returned; null means
        // success.
        RouteTrack track = settings.planRoute(core.getSensorSource().getLastFix(), userPoint, returnProgress);
        if (track == null) {
            return settings.getErrorMessage();
        }
        route = track;

        return null;
    }

    public RoutePlanner getSettings() {
        return settings;
    }

    public double getRemainingTime() {
        if (route == null) {
            return Double.NEGATIVE_INFINITY;
        }
        return route.getCumulativeOffset();
    }

    /**
     * Scales elapsed seconds by remaining over covered distance; e.g. 600 s over 2000 with 1000
     * remaining gives 300. Returns -1 without a route, core, tracker, distance or a whole elapsed
     * second.
     */
    public int getEstimatedSeconds() {
    	if (route == null) {
    		return -1;
    	}
        AppCore core = AppCore.getInstance();
        if (core == null) {
            return -1;
        }
        TrainingProfile tracker = core.getTracker();
        if (tracker == null) {
            return -1;
        }
        double localCopyConstant = tracker.distance;
        // Integer division truncates, so under one second elapsed returns -1.
        int lastElapsedTime = (int) (tracker.getStopwatch().elapsedMillis() / 1000);
        if (localCopyConstant == 0.0 || lastElapsedTime == 0) {
            return -1;
        }
        return (int) (lastElapsedTime / localCopyConstant * route.getCumulativeOffset());
    }

    public RouteTrack getRoute() {
        return route;
    }

    public RouteStore getNavigationData() {
    	return data;
    }

    /**
     * Releases the previous route before replacing it; null clears the route.
     */
    public void setRoute(RouteTrack newRoute) {
        if (route != null) {
            route.releaseTrack();
        }
        route = newRoute;
    }

}
