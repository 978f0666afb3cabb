/*
 * Keeps the planned route that the app's route navigator holds and changes it in response to edits
 * from the planner screen, with undo and redo. Each edit reads the current RouteTrack from
 * AppCore's navigator, builds a new point list and stores a new RouteTrack back. It then calls the
 * listener's refreshAfterChange so the screen's buttons follow. Routed inserts, when a route
 * exists and the vehicle is not "beeline", are handed to a task on a new thread after a progress
 * message is shown. A routeChanged flag records unsaved edits until exportKml succeeds.
 */
package de.alsanor.rungps_uv_full.j.a.d.route.task;

import android.support.v4.media.session.u;

import d.a.a.a.map.Widget;
import app.core.AppCore;
import app.map.navigation.RouteStore;
import app.map.navigation.RouteTrack;
import app.text.Strings;
import app.geo.units.FileUtil;
import app.location.model.GeoPoint;
import app.export.KmlParser;
import app.xml.XmlElement;
import de.alsanor.framework.rungps.coreuv.gui.android.ProgressUi;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public final class RouteHistory {

    /**
     * Set to true by undo, redo and every insert or erase call, and set back to false only by a
     * successful exportKml; RoutePlannerScreen offers saving only while it is true.
     */
    private boolean routeChanged;
    private EditMode mode;
    private final RoutePlannerScreen listener;
    /**
     * Earlier route snapshots, newest last. An entry can be null when redo pushes a navigator
     * route that was null.
     */
    private final List undoStack;
    private final List redoStack;

    public RouteHistory(RoutePlannerScreen routeChangedListener) {
        this.listener = routeChangedListener;
        this.undoStack = new ArrayList();
        this.redoStack = new ArrayList();
        this.mode = EditMode.insertAtEnd;
    }

    public final EditMode getMode() {
        return this.mode;
    }

    public final void setMode(EditMode mode) {
        this.mode = mode;
    }

    public final RoutePlannerScreen getListener() {
        return this.listener;
    }

    public final List getUndoStack() {
        return this.undoStack;
    }

    public final List getRedoStack() {
        return this.redoStack;
    }

    public final boolean isRouteChanged() {
        return this.routeChanged;
    }

    /**
     * Swaps the current route with the newest undo snapshot. For example, with undo [A, B],
     * current C and empty redo, the result is current B, undo [A] and redo [C]. Nothing happens
     * when the undo stack is empty.
     */
    public final void undo() {
        if (!this.undoStack.isEmpty()) {
            RouteTrack track = (RouteTrack) undoStack.get(undoStack.size() - 1);
            undoStack.remove(undoStack.size() - 1);
            // The route being replaced goes onto redo before the swap, so redo can bring it back.
            redoStack.add(AppCore.getInstance().getRouteNavigator().getRoute());
            AppCore.getInstance().getRouteNavigator().setRoute(track);
            listener.refreshAfterChange();
            this.routeChanged = true;
        }
    }

    public final void redo() {
        if (!this.redoStack.isEmpty()) {
            RouteTrack track = (RouteTrack) redoStack.get(redoStack.size() - 1);
            redoStack.remove(redoStack.size() - 1);
            // Mirror of undo: the current route goes back onto the undo stack, so undo and redo
            // can alternate without losing either route.
            undoStack.add(AppCore.getInstance().getRouteNavigator().getRoute());
            AppCore.getInstance().getRouteNavigator().setRoute(track);
            listener.refreshAfterChange();
            this.routeChanged = true;
        }
    }

    /**
     * Adds via according to the edit mode's ordinal: 0 appends, 1 prepends, and any other ordinal
     * splits the route. routeChanged is set before any routing thread finishes, so the caller sees
     * the edit as made while the task still runs.
     */
    public final void insertPoint(GeoPoint via, String vehicle, Widget guiObject) {
        switch (mode.ordinal()) {
            case 0: {
                // append the point after the last route point
                RouteTrack route = AppCore.getInstance().getRouteNavigator().getRoute();
                // A missing route or the "beeline" vehicle takes the straight branch below, which
                // updates the route at once without routing.
                if (route != null && !"beeline".equals(vehicle)) {
                    GeoPoint lastPoint = route.getLastPoint();
                    ProgressUi.showProgressMessage(Strings.getString(505) + " ...");
                    new Thread(new AppendRouteTask(this, lastPoint, via, route, guiObject)).start();
                } else {
                    Vector points = new Vector();
                    if (route != null) {
                        points.addAll(route.getPoints());
                    }
                    points.add(via);
                    // The new route's end point is via itself, which is now the last element.
                    RouteTrack newRoute = new RouteTrack(points, via, false);
                    AppCore.getInstance().getRouteNavigator().setRoute(newRoute);
                    listener.refreshAfterChange();
                }
                this.routeChanged = true;
                break;
            }
            case 1: {
                // put the point in front of the first route point
                RouteTrack route = AppCore.getInstance().getRouteNavigator().getRoute();
                if (route != null && !"beeline".equals(vehicle)) {
                    GeoPoint firstPoint = route.getFirstPoint();
                    ProgressUi.showProgressMessage(Strings.getString(505) + " ...");
                    new Thread(new PrependRouteTask(this, via, firstPoint, route, guiObject)).start();
                } else {
                    Vector points = new Vector();
                    points.add(via);
                    if (route != null) {
                        points.addAll(route.getPoints());
                    }
                    // lastElement is the old last point, or via when there was no route before.
                    RouteTrack newRoute = new RouteTrack(points, (GeoPoint) points.lastElement(), false);
                    AppCore.getInstance().getRouteNavigator().setRoute(newRoute);
                    listener.refreshAfterChange();
                }
                this.routeChanged = true;
                break;
            }
            default: {
                // split the route at the nearest segment and put the point in between
                RouteTrack route = AppCore.getInstance().getRouteNavigator().getRoute();
                if (route != null) {
                    // Points with an index below nearestSegment go to keep1 and the rest to keep2.
                    // For example, with P0..P3 and nearestSegment 2 the halves are [P0, P1] and
                    // [P2, P3], and the straight result is P0, P1, via, P2, P3. With
                    // nearestSegment 0, keep1 is empty and via ends up first.
                    int nearestSegment = route.findNearestSegment(via);
                    Iterable currentTrack = route.getPoints();
                    ArrayList keep1 = new ArrayList();
                    ArrayList keep2 = new ArrayList();

                    int index = 0;
                    for (Object item : currentTrack) {
                        GeoPoint position = (GeoPoint) item;
                        if (index < nearestSegment) {
                            keep1.add(position);
                        } else {
                            keep2.add(position);
                        }
                        index++;
                    }

                    if (!"beeline".equals(vehicle) && !keep1.isEmpty() && !keep2.isEmpty()) {
                        // A routed middle insert needs a point on each side. A split that leaves
                        // either half empty is joined by straight lines instead.
                        GeoPoint end = (GeoPoint) keep1.get(keep1.size() - 1);
                        GeoPoint start = (GeoPoint) keep2.get(0);
                        ProgressUi.showProgressMessage(Strings.getString(505) + " ...");
                        new Thread(new MergeRouteTask(this, end, via, start, route, keep1, keep2, guiObject)).start();
                    } else {
                        // Straight join, also used for "beeline" and for a split that left one
                        // half empty.
                        Vector points = new Vector();
                        points.addAll(keep1);
                        points.add(via);
                        points.addAll(keep2);
                        RouteTrack newRoute = new RouteTrack(points, (GeoPoint) points.lastElement(), false);
                        AppCore.getInstance().getRouteNavigator().setRoute(newRoute);
                        listener.refreshAfterChange();
                    }
                    // Set only when a route exists; with no route a middle insert does nothing.
                    this.routeChanged = true;
                }
                break;
            }
        }

    }

    /**
     * Keeps only the points strictly farther than radius from position, so a point at exactly
     * radius is removed. Every call pushes an undo entry, even when no point was removed.
     */
    public final void eraseNear(GeoPoint position, int radius) {
        RouteTrack currentRoute = AppCore.getInstance().getRouteNavigator().getRoute();
        if (currentRoute != null) {
            Vector points = new Vector();
            for (GeoPoint point : (Iterable<GeoPoint>) currentRoute.getPoints()) {
                if (position.distanceTo(point) > radius) {
                    points.add(point);
                }
            }

            // The old route is saved before replacement, and redo is cleared because a new edit
            // starts a new branch of history.
            this.undoStack.add(currentRoute);
            this.redoStack.clear();
            // Erasing every point leaves the navigator with no route (null), not an empty one.
            RouteTrack newRoute = !points.isEmpty() ? new RouteTrack(points, (GeoPoint) points.lastElement(), false) : null;
            AppCore.getInstance().getRouteNavigator().setRoute(newRoute);
            this.listener.refreshAfterChange();
        }

        // Also set when there was no route at all.
        this.routeChanged = true;
    }

    /**
     * Drops the final point. For example, [A, B] becomes [A], and [A] becomes no route (null).
     */
    public final void removeLastPoint() {
        RouteTrack currentRoute = AppCore.getInstance().getRouteNavigator().getRoute();
        if (currentRoute != null) {
            Vector points = new Vector();
            points.addAll(currentRoute.getPoints());
            // A route with no points returns early: it records no undo entry and leaves
            // routeChanged as it was.
            if (points.isEmpty()) {
                return;
            }

            this.undoStack.add(currentRoute);
            this.redoStack.clear();
            points.remove(points.size() - 1);
            RouteTrack newRoute = !points.isEmpty() ? new RouteTrack(points, (GeoPoint) points.lastElement(), false) : null;
            AppCore.getInstance().getRouteNavigator().setRoute(newRoute);
            this.listener.refreshAfterChange();
        }

        this.routeChanged = true;
    }

    /**
     * Writes the current route as a KML file in the route store directory and returns its path, or
     * null when there is no route, it has no points or the write fails. The route title is regenerated and stored
     * on the route before use.
     */
    public final String exportKml() {
        RouteTrack currentRoute = AppCore.getInstance().getRouteNavigator().getRoute();
        if (currentRoute != null) {
            Vector points = new Vector();
            points.addAll(currentRoute.getPoints());
            if (points.isEmpty()) {
                return null;
            }

            KmlParser parser = new KmlParser();
            parser.setPoints(points);
            XmlElement xmlElement = parser.toXml();
            String title = RouteInfoScreen.titleOrDefault(currentRoute.getTitle());
            currentRoute.setTitle(title);
            RouteStore routeStore = AppCore.getInstance().getRouteNavigator().getRouteStore();
            String dir = routeStore.getDirectory();
            // The path is the store directory, the platform separator, the sanitised title and
            // ".kml".
            String fileName = dir + File.separatorChar + FileUtil.toSafeFileName(title) + ".kml";

            try {
                // A write failure is printed and null is returned; the route stays marked as
                // changed.
                u.l0(xmlElement, fileName);
            } catch (IOException error) {
                error.printStackTrace();
                return null;
            }

            // Clearing the flag makes the screen's save action unavailable until the next edit.
            this.routeChanged = false;
            return fileName;
        }

        return null;
    }

}
