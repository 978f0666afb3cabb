/*
 * Holds the active route and moves the user's progress along it as new positions arrive.
 * startRoute or setRoute installs a RouteTrack. updateRoute then rebuilds the route's tiles and
 * works under a lock on that array. It scores segments to advance lastTurn, chooses the on-route
 * or off-route branch, may ask the planner to reroute, and finally writes currentTurn, offset and
 * heading. The getters read the fields that updateRoute writes and return sentinel values when no
 * route is set.
 */
package app.map.navigation;

import android.support.v4.media.session.u;

import app.core.AppCore;
import app.activity2.TrainingProfile;
import app.location.model.GeoPoint;
import app.location.model.Vector2D;
import app.routing.planner.RoutePlanner;
import app.net.ProgressBar;

public class RouteNavigator {

    /**
     * Null until startRoute or setRoute assigns a route; updateRoute and the estimate getters
     * return early while it is null.
     */
    RouteTrack route = null;
    RouteStore routeStore = new RouteStore();
    RoutePlanner planner = new RoutePlanner();

    /**
     * Returns route.heading as last written at the end of updateRoute, or negative infinity when
     * there is no route.
     */
    public double getRemainingDistance() {
        if (route == null) {
            return Double.NEGATIVE_INFINITY;
        }
        return route.heading;
    }

    /**
     * Needs a route with at least one point, otherwise it returns without touching any state;
     * everything after the tile rebuild happens inside the lock on the tiles array.
     */
    public void updateRoute(GeoPoint startPoint, GeoPoint userPoint) {
        if (route == null || route.points.size() == 0) {
            return;
        }
        int totalPoints = route.points.size();

        // Rerouting thresholds come from the planner of the navigator held by AppCore, not from
        // this instance's own field.
        RoutePlanner settings = AppCore.getInstance().getRouteNavigator().planner;

        // With a single point and a user waypoint, that point is replaced by the waypoint's
        // position before the tiles are built.
        boolean singleWaypoint = route.wpUser != null && totalPoints == 1;
        if (singleWaypoint) {
            route.points.set(0, route.wpUser.position);
        }

        Vector2D[] tiles = route.tiles;
        synchronized (tiles) {
            route.buildTiles(userPoint, singleWaypoint);
            Vector2D userLoc = u.l(startPoint.lon, startPoint.lat, userPoint.lon, userPoint.lat, 6371007.0);
            // Read again after buildTiles so indexing uses whatever array the rebuild left on the
            // route.
            Vector2D[] tilesArray = route.tiles;
            int indexInPathTrack = route.lastTurn;
            Vector2D currentPathTrackSegment = tilesArray[indexInPathTrack];

            // The first point has no previous segment, so the score comes from u.b against the
            // first tile alone; later points use u.c over the segment that ends at lastTurn.
            if (indexInPathTrack == 0) {
                route.speed = u.b(userLoc.x, userLoc.y, currentPathTrackSegment.x, currentPathTrackSegment.y);
            } else {
                Vector2D previousTrackSegment = tilesArray[indexInPathTrack - 1];
                route.speed = u.c(
                    previousTrackSegment.x, previousTrackSegment.y,
                    currentPathTrackSegment.x, currentPathTrackSegment.y,
                    userLoc.x, userLoc.y, startPoint,
                    (GeoPoint) route.points.elementAt(indexInPathTrack - 1),
                    (GeoPoint) route.points.elementAt(route.lastTurn)
                );
            }

            // lastTurn moves forward by at most one step per call, and only when the next
            // segment scores lower.
            if (route.lastTurn < totalPoints - 1) {
                Vector2D nextTrackSegment = route.tiles[route.lastTurn + 1];
                double nextDist = u.c(
                    currentPathTrackSegment.x, currentPathTrackSegment.y,
                    nextTrackSegment.x, nextTrackSegment.y,
                    userLoc.x, userLoc.y, startPoint,
                    (GeoPoint) route.points.elementAt(route.lastTurn),
                    (GeoPoint) route.points.elementAt(route.lastTurn + 1)
                );
                if (nextDist < route.speed) {
                    route.speed = nextDist;
                    route.lastTurn++;
                }
            }

            // update rerouting logic
            route.isGuided = totalPoints > 1 && route.speed > 28;
            // With more than one point and a speed of 30, isGuided is true and the off-route
            // branch runs; a speed of 28 or less, or a one-point route, keeps the on-route branch.
            if (!route.isGuided) { // on route logic
                // Back on route, guidedPosition and lastLocationTime (the off-route start time)
                // are cleared so the next excursion starts fresh.
                route.guidedPosition = 0;
                // Rerouting is allowed only while lastDistance is below 200 and locationTime is under
                // 7000 ms old.
                route.isReversed = route.lastDistance < 200
                        && u.Y() - route.locationTime < 7000;
                route.lastLocationTime = 0;
            } else { // off route logic
                // guidedPosition keeps the largest value seen during this excursion, truncated: a
                // speed of 45.7 over a stored 40 gives 45.
                if (route.speed > route.guidedPosition) {
                    route.guidedPosition = (int) route.speed;
                }
                long now = u.Y();
                // Stamped only on the first off-route call after being cleared, so now minus
                // lastLocationTime is how long the user has been off route.
                if (route.lastLocationTime == 0) {
                    route.lastLocationTime = now;
                }
                // locationTime is refreshed on every off-route call, and the on-route branch
                // compares it with the current time.
                route.locationTime = now;
                route.isReversed = false;
                // find closest route segment
                if (now - route.lastTime >= route.interval) {
                    route.lastTime = now;
                    // Example: cumulativeDistances[currentTurn] is 1200, turnIncrement is 2, and
                    // entries 3 and 4 are 600 and 800. Entry 3 is 600 behind, so turnIncrement
                    // becomes 3; entry 4 is only 400 behind, so the loop stops.
                    int updateCounter = route.turnIncrement;
                    double tmpNextVar = route.cumulativeDistances[route.currentTurn];
                    // turnIncrement only moves forward, past points more than 500 behind
                    // currentTurn's cumulative distance, and never beyond currentTurn.
                    while (++updateCounter < totalPoints
                            && updateCounter <= route.currentTurn
                            && tmpNextVar - route.cumulativeDistances[updateCounter] > 500.0) {
                        route.turnIncrement = updateCounter;
                    }
                    // Scans each segment from turnIncrement to the last point and keeps the lowest
                    // u.c result; if nothing is scanned, offset stays at Double.MAX_VALUE and no
                    // jump happens below.
                    int iterCounter = route.turnIncrement;
                    double offset = Double.MAX_VALUE;
                    int segmentIndex = 0;
                    // The scan reads tiles[iterCounter - 1], so turnIncrement must be at least 1
                    // here.
                    while (iterCounter < totalPoints) {
                        Vector2D currentSegment = route.tiles[iterCounter - 1];
                        Vector2D currentSegment2 = route.tiles[iterCounter];
                        double segmentOffset = u.c(
                            currentSegment.x, currentSegment.y,
                            currentSegment2.x, currentSegment2.y,
                            userLoc.x, userLoc.y, startPoint,
                            (GeoPoint) route.points.elementAt(iterCounter - 1),
                            (GeoPoint) route.points.elementAt(iterCounter)
                        );
                        if (segmentOffset < offset) {
                            offset = segmentOffset;
                            segmentIndex = iterCounter;
                        }
                        ++iterCounter;
                    }

                    // lastTurn jumps to the best segment only if that segment differs and its
                    // score is under 100000; speed is then recomputed for it so later checks use
                    // the new segment.
                    if (route.lastTurn != segmentIndex && offset < 100000.0) {
                        route.lastTurn = segmentIndex;
                        currentPathTrackSegment = route.tiles[route.lastTurn - 1];
                        Vector2D currentSegment = route.tiles[route.lastTurn];
                        route.speed = u.c(
                            currentPathTrackSegment.x, currentPathTrackSegment.y,
                            currentSegment.x, currentSegment.y,
                            userLoc.x, userLoc.y, startPoint,
                            (GeoPoint) route.points.elementAt(route.lastTurn - 1),
                            (GeoPoint) route.points.elementAt(route.lastTurn - 0)
                        );
                    }
                }

                boolean didReroute = false;
                // A null fileName disables rerouting. Otherwise every check must hold: the name
                // starts with "<online-", the off-route time exceeds getReroutingTimeSec seconds
                // (for 10 s the delta must pass 10000 ms), and both planner checks pass.
                String tmpTrackId = route.fileName;
                if (tmpTrackId != null) {
                    didReroute = didReroute || tmpTrackId.startsWith("<online-");
                    long delta = now - route.lastLocationTime;
                    didReroute = didReroute && delta > 1000L * settings.getReroutingTimeSec();
                    didReroute = didReroute && settings.isOffRoute();
                    didReroute = didReroute && settings.isBeyondRerouteDistance();
                }

                if (didReroute) {
                    settings.startPlanning();
                    // Restarting the off-route timer makes the next reroute wait a full rerouting
                    // period again.
                    route.lastLocationTime = now;
                }
            }

            // update route progress
            int indexTmp = route.lastTurn;
            GeoPoint trackSegmentPoint;
            double userOffset = 0.0;
            // Skip points within 35 of startPoint; passing the last one sets finished.
            // userOffset ends as the distance to the first point beyond 35, or to the last point
            // examined.
            while (indexTmp < totalPoints) {
                trackSegmentPoint = (GeoPoint) route.points.elementAt(indexTmp);
                userOffset = u.a(startPoint.lat, startPoint.lon, trackSegmentPoint.lat, trackSegmentPoint.lon);
                if (userOffset > 35.0) {
                    break;
                }
                if (indexTmp == totalPoints - 1) {
                    route.finished = true;
                }
                ++indexTmp;
            }
            // Clamp so currentTurn always stays a valid point index.
            if (indexTmp >= totalPoints) {
                indexTmp = totalPoints - 1;
            }
            route.currentTurn = indexTmp;
            route.offset = userOffset;
            GeoPoint headingTarget;
            // Project ahead only when off route beyond SPEED_THRESHOLD (the bring-me-back distance)
            // with a previous point; otherwise aim at the current route point.
            boolean didProjectTurn = route.isGuided && route.speed > RouteTrack.SPEED_THRESHOLD;
            // The lastTurn > 0 check keeps tiles[lastTurn - 1] in range; guidedPoint is updated
            // only on this path and keeps its old value otherwise.
            if (didProjectTurn && route.lastTurn > 0) {
                Vector2D prevPath = route.tiles[route.lastTurn - 1];
                Vector2D nextPath2 = route.tiles[route.lastTurn];
                route.guidedTile = u.d(prevPath.x, prevPath.y, nextPath2.x, nextPath2.y,
                        userLoc.x, userLoc.y);
                headingTarget = u.m(route.guidedTile, userPoint.lon, userPoint.lat, 6371007.0);
                route.guidedPoint = headingTarget;
            } else {
                headingTarget = route.getCurrentPoint();
            }

            // heading comes from u.e between startPoint and the chosen target, and
            // getRemainingDistance returns this value.
            route.heading = u.e(startPoint, headingTarget);
        }
    }

    /**
     * Plans from the GPS provider's last position to userPoint. When planning yields null, it
     * returns the planner's error text and leaves the current route in place; on success it
     * returns null.
     */
    public String startRoute(GeoPoint userPoint, ProgressBar returnProgress) {
        AppCore core = AppCore.getInstance();

        RouteTrack track = planner.planRoute(core.getGpsProvider().getLastPosition(), userPoint, returnProgress);
        if (track == null) {
            return planner.getErrorMessage();
        }
        route = track;

        return null;
    }

    public RoutePlanner getPlanner() {
        return planner;
    }

    /**
     * Returns route.getCumulativeOffset(), or negative infinity when there is no route.
     */
    public double getRemainingTime() {
        if (route == null) {
            return Double.NEGATIVE_INFINITY;
        }
        return route.getCumulativeOffset();
    }

    /**
     * Scales elapsed time by cumulative offset over tracker distance: 600 s over a distance of
     * 2000 with an offset of 3000 gives 900. Returns -1 with no route, core or tracker, with zero
     * distance, or with under one second elapsed, since converting to whole seconds truncates to
     * 0.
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
        int lastElapsedTime = (int) (tracker.getStopwatch().getPrimaryDifferenceNow() / 1000);
        if (localCopyConstant == 0.0 || lastElapsedTime == 0) {
            return -1;
        }
        return (int) (lastElapsedTime / localCopyConstant * route.getCumulativeOffset());
    }

    public RouteTrack getRoute() {
        return route;
    }

    public RouteStore getRouteStore() {
    	return routeStore;
    }

    /**
     * Releases the old route before replacing it; passing null only releases and clears it.
     */
    public void setRoute(RouteTrack newRoute) {
        if (route != null) {
            route.releaseTrack();
        }
        route = newRoute;
    }

}
