/*
 * Loads a route from a GPX or KML file, a training recording, a supplied point list or a single
 * waypoint, and prepares it for navigation. The multi-point constructors run computeAscentDescent
 * on the raw points, then buildPointList to thin them, then computeCumulativeDistances and
 * computeTurns on the kept points, so the per-point arrays line up with points. During navigation
 * updateCurrentPoint matches elapsed stopwatch seconds against per-point times held in satellites.
 * It publishes the interpolated spot as the temporary waypoint wpNear, which releaseTrack removes.
 * findTurnAhead picks activeTurn and nextTurn, and buildTiles projects every point around a
 * reference position.
 */
package app.map.navigation;

import android.support.v4.media.session.u;

import app.core.AppCore;
import app.activity2.PointType;
import app.activity2.TrackPoint;
import app.activity2.TrainingProfile;
import app.geo.altitude.AscentDescentCalculator;
import app.places.search.Waypoint;
import app.places.search.WaypointList;
import app.places.search.WaypointScope;
import app.text.Strings;
import app.location.model.GeoPoint;
import app.location.model.Vector2D;
import app.gpx.GpxParser;
import app.export.KmlParser;
import app.xml.XmlElement;
import app.util.TextBuilder;

import java.io.File;
import java.io.FileReader;
import java.util.Collections;
import java.util.Iterator;
import java.util.Vector;

public class RouteTrack {

    /**
     * Set instead of throwing when a file is missing, unreadable or of another type; the track
     * then has no points, so callers read getError.
     */
    private String error;

    /**
     * Speed above which a guided track uses guidedTile and the guided-turn branch of
     * findTurnAhead.
     */
    public static int SPEED_THRESHOLD = 70;

    /**
     * Route points after buildPointList; tiles and cumulativeDistances are indexed in parallel
     * with this vector.
     */
    Vector points = new Vector();

    Vector turns = new Vector();
    Vector2D[] tiles = new Vector2D[0];
    /**
     * Entry i holds the summed u.a values from point i to the last point, so the last entry is 0.
     */
    double[] cumulativeDistances = new double[0];
    TurnPoint activeTurn;
    TurnPoint nextTurn;
    /**
     * Written by updateCurrentPoint; Double.MAX_VALUE means no segment matched the elapsed time.
     */
    double distanceToTurn = Double.MAX_VALUE;
    String title;
    private String subtitle;
    double totalDistance;
    long interval = 5000;
    Waypoint wpUser;
    String fileName;
    private double ascent;
    private double descent;
    int positionCount = 0;
    double minX;
    double maxX;
    double minY;
    double maxY;
    GeoPoint currentPosition = new GeoPoint();
    long lastLocationTime = 0;
    long locationTime = 0;
    long lastTime = 0;
    /**
     * Result of the previous getDistanceFromTurn call, read by findTurnAhead to decide whether to
     * search for turns.
     */
    double lastDistance = 0;
    boolean isGuided = false;
    int guidedPosition = 0;
    boolean isReversed = false;
    int lastTurn = 0;
    int currentTurn = 0;
    int turnIncrement = 1;
    double speed;
    /**
     * Added to the cumulative distance at currentTurn in getCumulativeOffset, and turned into
     * extra seconds in updateCurrentPoint.
     */
    double offset;
    public boolean finished = false;
    public boolean finishAnnounced = false;
    Vector2D guidedTile = new Vector2D();
    GeoPoint guidedPoint = new GeoPoint();
    int cachedIndex = -1;
    /**
     * Integer.MIN_VALUE whenever the current point has no time, that is satellites is 0.
     */
    int lastTurnIndex = Integer.MIN_VALUE;
    /**
     * Exclusive minimum for the absolute u.f value at which computeTurns records a turn; the
     * point-list constructor lowers it to 12 for precise routes.
     */
    private int thresholdAngle = 30;

    GeoPoint nearestPoint = new GeoPoint();

    /**
     * Temporary waypoint for the interpolated position; it is added to and removed from the shared
     * waypoint list only while holding that list's lock.
     */
    Waypoint wpNear = new Waypoint();

    private String author;
    private String creator;
    private String source;
    private String category;

    /**
     * Builds the path inside the route store directory and deletes the file; it returns true
     * whatever File.delete reports.
     */
    public static boolean unlinkFile(String name)
    {
        String tlPath = TextBuilder.path(new StringBuilder().append(AppCore.getInstance().getRouteNavigator().routeStore.directory), File.separatorChar, name);
        File f = new File(tlPath);
        f.delete();
        return true;
    }

    /**
     * Needs at least three points and a running stopwatch: it finds the segment whose two point
     * times bracket the elapsed seconds, interpolates a position on it, and stores that position
     * and the remaining distance, which also decide whether wpNear is shown.
     */
    public void updateCurrentPoint()
    {
		if(getCurrentPoint().satellites == 0)
			lastTurnIndex = Integer.MIN_VALUE;
		else
		{
			// Elapsed time in whole seconds, shifted by the time offset would take at the average
			// speed; offset 100 with average speed 18 adds 100*3.6/18 = 20 seconds.
			int timeSeconds = (int) (AppCore.getInstance().getTracker().getStopwatch().getPrimaryDifferenceNow() / 1000);
			double averageSpeed = AppCore.getInstance().getTracker().avgSpeedActive;
			if(averageSpeed != 0)
			{
				int offsetSeconds = (int) (offset * 3.6 / averageSpeed);
				timeSeconds += offsetSeconds;
			}
			// Difference between the current point's time and the adjusted elapsed seconds.
			lastTurnIndex = getCurrentPoint().satellites - timeSeconds;
		}

        // Update distance to turn
        int turnIndex = points.size();
        int t0 = 0;
        int t1 = 0;
        int index0 = -1;
        double distance = Double.MAX_VALUE;
        GeoPoint nearPoint = new GeoPoint();

        if(turnIndex < 3)
        {
            distance = Double.MAX_VALUE;
        }
        else
        {
            // Zero elapsed seconds means the stopwatch has not run, so no distance is computed.
            int currentIndex = (int) (AppCore.getInstance().getTracker().getStopwatch().getPrimaryDifferenceNow() / 1000);
            if(currentIndex != 0)
            {
                // Search forward from the current position
                index0 = -1;
                // Scanning starts at currentTurn; a following point with time 0 ends it, and a
                // segment starting after the elapsed time means the position lies before
                // currentTurn.
                for(int i = currentTurn; i < turnIndex - 1; i++)
                {
                    t0 = ((GeoPoint) points.elementAt(i)).satellites;
                    t1 = ((GeoPoint) points.elementAt(i + 1)).satellites;

                    if(t1 == 0) // No time for next point
                        break;

                    if((currentIndex >= t0) && (currentIndex <= t1))
                    {
                        index0 = i;
                        break;
                    }

                    if(currentIndex < t0)
                        break;
                }

                if(index0 == -1) // Not found, check backward
                {
                    // The backward scan covers elapsed times earlier than currentTurn's own time,
                    // stopping at the first segment that ends before the elapsed time.
                    for(int i = currentTurn - 1; i >= 0; i--)
                    {
                        t0 = ((GeoPoint) points.elementAt(i)).satellites;
                        t1 = ((GeoPoint) points.elementAt(i + 1)).satellites;

                        if(t1 == 0) // No time for next point
                            break;

                        if((currentIndex >= t0) && (currentIndex <= t1))
                        {
                            index0 = i;
                            break;
                        }

                        if(currentIndex > t1)
                            break;
                    }
                }

                if(index0 == -1)
                    distance = Double.MAX_VALUE;
                else
                {
                    // f is the share of the segment's time already passed: t0 100, t1 120 and 105
                    // elapsed give f = 0.25.
                    double dt = currentIndex - t0;
                    double dt0 = t1 - t0;
                    double f = dt / dt0;
                    GeoPoint p0 = (GeoPoint) points.elementAt(index0);
                    GeoPoint p1 = (GeoPoint) points.elementAt(index0 + 1);
                    nearPoint = new GeoPoint();
                    nearPoint.lat = p0.lat + (p1.lat - p0.lat) * f;
                    nearPoint.lon = p0.lon + (p1.lon - p0.lon) * f;

                    double distFrom0 = getCumulativeDistance(index0);
                    double distFrom1 = getCumulativeDistance(index0 + 1);
                    // Interpolates between the two cumulative entries: 500 at index0, 400 at
                    // index0+1 and f 0.25 give 0.75*100+400 = 475, from which getCumulativeOffset
                    // is subtracted.
                    distance = (1.0 - f) * (distFrom0 - distFrom1) + distFrom1;
                    distance -= getCumulativeOffset();
                }
            }
            else
                distance = Double.MAX_VALUE;
        }
        distanceToTurn = distance;
        nearestPoint = nearPoint;

        WaypointList wplist = AppCore.getInstance().getWaypoints();

        GeoPoint near = nearestPoint;
        // Only a nearest point at exactly 0,0 removes wpNear; any other point moves the waypoint
        // there and adds it if needed.
        if((near.lat == 0.0) && (near.lon == 0.0))
        {
            synchronized(wplist)
            {
                if(wplist.contains(wpNear))
                    wplist.removeWaypoint(wpNear);
            }
        }
        else
        {
            wpNear.position = near;
            wpNear.resetCachedPoint();
            synchronized(wplist)
            {
                // The contains check keeps repeated updates from adding the waypoint twice.
                if(!wplist.contains(wpNear))
                    wplist.add(wpNear);
            }
        }
    }

    /**
     * Returns offset plus the remaining distance at currentTurn; an index outside the array adds
     * 0.
     */
    public double getCumulativeOffset()
    {
        double turnDistance = (cumulativeDistances==null || currentTurn < 0 || currentTurn >= cumulativeDistances.length) ? 0 : cumulativeDistances[currentTurn];
        return offset + turnDistance;
    }

    /**
     * Chooses activeTurn and nextTurn and returns activeTurn's stored distanceToTurn, or 0 when
     * none is chosen. currentSpeed is truncated and compared with heading as an angle, and
     * lastDistance from the previous getDistanceFromTurn call helps decide whether the search
     * runs.
     */
    public int findTurnAhead(GeoPoint current, double currentSpeed)
    {
        int bearing = (int) currentSpeed;
        int direction = (int) heading;
        int difference = bearing - direction;

        // Folds the difference into -180..180: 350 against 10 gives 340, which becomes -20, an
        // absolute difference of 20.
        if(difference > 180)
            difference -= 360;

        if(difference < -180)
            difference += 360;

        int absDifference = Math.abs(difference);

        // Guided mode above SPEED_THRESHOLD builds a synthetic turn from guidedPoint instead of
        // using the detected turns; it needs the absolute difference within 80 and guidedPosition
        // at least 50, or both turns are cleared.
        if((isGuided) && (speed > SPEED_THRESHOLD))
        {
            if(!(absDifference > 80.0) && (guidedPosition >= 50))
            {
                int previousIndex = ((activeTurn == null) ? -1 : activeTurn.pointIndex);
                activeTurn = null;
                nextTurn = null;
                int index = currentTurn;
                int maxIndex = points.size();
                // With currentTurn on the last point there is no following point, so activeTurn
                // stays null.
                if(index + 1 < maxIndex)
                {
                    // Guided mode: angle towards the first route point at least 15 m from the guided position
                    activeTurn = new TurnPoint();
                    activeTurn.pointIndex = currentTurn;
                    activeTurn.isGuidedTurn = true;
                    GeoPoint p0 = guidedPoint;
                    GeoPoint p1 = null;
                    // The do-while always takes the point at currentTurn first, then advances
                    // while its u.a value from guidedPoint stays under 15, stopping at the last
                    // point.
                    do
                    {
                        p1 = (GeoPoint) points.elementAt(index++);
                    }
                    while(index < maxIndex && u.a(p0.lat, p0.lon, p1.lat, p1.lon) < 15);

                    // The guided turn keeps the u.f value in distanceToTurn, the same field
                    // computeTurns fills with its turn value.
                    activeTurn.distanceToTurn = u.f(current, p0, p1);

                    if(!isGuided)
                    {
                        if(activeTurn.pointIndex != previousIndex)
                        {
                            activeTurn = null;
                            nextTurn = null;
                        }
                    }
                }
            }
            else
            {
                activeTurn = null;
                nextTurn = null;
            }
        }
        else if(!(lastDistance > 100.0) || !(absDifference > 80.0))
        {
            // Reached unless lastDistance exceeds 100 and the absolute difference exceeds 80 at
            // the same time.
            int turnIndex = lastTurn;

            // The selection is recomputed only when no turn is active or cachedIndex differs from
            // lastTurn; otherwise the current turns stay.
            if((activeTurn == null) || (cachedIndex != turnIndex))
            {
                // Find the first turn at or after the last turn index
                int matchingIndex = Integer.MIN_VALUE;
                TurnPoint matchingTurn = null;

                // Picks the turn with the smallest pointIndex not below lastTurn; the loop does
                // not rely on the order of turns.
                for(TurnPoint pt : (Vector<TurnPoint>) turns)
                {
                    int index = pt.pointIndex;
                    if((index >= turnIndex) && ((matchingTurn == null) || (index < matchingIndex)))
                    {
                        matchingIndex = index;
                        matchingTurn = pt;
                    }
                }

                if(matchingTurn != null)
                {
                    // Retrieve previous turn and next turn
                    TurnPoint previousTurn = null;
                    TurnPoint nextTurnCandidate2 = null;
                    // One pass finds, by pointIndex, the closest turn after the match and the
                    // closest before it.
                    for(TurnPoint pt : (Vector<TurnPoint>) turns)
                    {
                        int pointIndex = pt.pointIndex;
                        if((pointIndex > matchingTurn.pointIndex) &&
                                ((nextTurnCandidate2 == null) || (pointIndex < nextTurnCandidate2.pointIndex)))
                            nextTurnCandidate2 = pt;

                        if((pointIndex < matchingTurn.pointIndex) &&
                                ((previousTurn == null) || (pointIndex > previousTurn.pointIndex)))
                            previousTurn = pt;
                    }

                    boolean useTurn = true;

                    // Bypass if direction too far off
                    if(previousTurn != null)
                    {
                        // The u.e value from the previous turn point to the matching one is
                        // compared with bearing: bearing 90 against 170 gives -80, beyond 60, so
                        // the turn is dropped.
                        GeoPoint start = (GeoPoint) points.elementAt(previousTurn.pointIndex);
                        GeoPoint end = (GeoPoint) points.elementAt(matchingTurn.pointIndex);
                        int inbound = (int) u.e(start, end);

                        int diff = bearing - inbound;
                        if(diff > 180)
                            diff -= 360;
                        if(diff < -180)
                            diff += 360;

                        if(Math.abs(diff) > 60.0)
                            useTurn = false;
                    }

                    if(!useTurn)
                    {
                        activeTurn = null;
                        nextTurn = null;
                    }
                    else
                    {
                        activeTurn = matchingTurn;
                        nextTurn = nextTurnCandidate2;
                    }
                }
                else
                {
                    activeTurn = null;
                    nextTurn = null;
                }
            }
        }
        else
        {
            activeTurn = null;
            nextTurn = null;
        }
        int result = ((activeTurn != null) ? activeTurn.distanceToTurn : 0);
        return result;
    }

    /**
     * Builds a track from a supplied point list; the file name becomes an id from turnAt's
     * latitude and longitude, which getTrackId returns.
     */
    public RouteTrack(Vector points3, GeoPoint turnAt, boolean usePrecise)
    {
        fileName = TextBuilder.start("<online-").append(turnAt.lat).append("-").append(turnAt.lon).append(">").toString();
        // usePreciseFix must be settled before buildPointList and computeTurns, which both read
        // it.
        usePreciseFix = usePrecise;

        // Precise fixes are only used with crossroads-based routing; the lower 12 degree turn threshold
        // still follows the requested flag.
        if(!AppCore.getInstance().getAppSettings().isDoCrossroadsBasedRouting())
            usePreciseFix = false;

        if(usePrecise)
            thresholdAngle = 12;

        // Ascent, descent and positionCount come from the unthinned points; totalDistance is then
        // replaced by computeCumulativeDistances.
        computeAscentDescent(points3);

        buildPointList(points3);

        computeCumulativeDistances();
        computeTurns();
    }

    boolean usePreciseFix = false;

    /**
     * Single-waypoint track: one point, a one-entry distance array, no turns and no tiles until
     * buildTiles runs.
     */
    public RouteTrack(Waypoint newWP)
    {
        title = newWP.name;
        subtitle = "";
        points.add(newWP.position);
        cumulativeDistances = new double[1];
        if(newWP.kind.equals("USR"))
            wpUser = newWP;
        initItem();
    }

    public static boolean isSharpTurn(int i)
    {
        // The sign is ignored and the bound is exclusive, so exactly 110 is not sharp.
        return Math.abs(i) > 110;
    }

    public static boolean isStraight(int i)
    {
        // Exactly 60 is not straight, so absolute values from 60 to 110 are neither straight nor
        // sharp.
        return Math.abs(i) < 60;
    }

    public static boolean exceedsThreshold(int i, int threshold)
    {
        // A value equal to the threshold does not exceed it.
        return Math.abs(i) > threshold;
    }

    /**
     * Sums distanceTo between consecutive points and feeds each altitude with its running distance
     * to the calculator; positionCount counts points whose isReliable is true.
     */
    private void computeAscentDescent(Vector points)
    {
        AscentDescentCalculator ad = new AscentDescentCalculator();
        GeoPoint previous = null;
        double distance = 0;

        positionCount = 0;
        for(int i = 0; i < points.size(); i++)
        {
            GeoPoint pt = (GeoPoint) points.elementAt(i);

            if(pt.isReliable())
                positionCount++;

            if(previous != null)
            {
                distance += previous.distanceTo(pt);
            }

            ad.addSample(distance, pt.alt);
            previous = pt;
        }

        ascent = ad.ascent;
        descent = ad.descent;
        totalDistance = distance;
    }

    /**
     * Projects c around currentPosition, the reference of the last buildTiles, and returns the end
     * index of the segment with the smallest u.c value; fewer than two points give 0 and ties keep
     * the earlier segment. tiles must match the current points, so buildTiles has to run first.
     */
    public int findNearestSegment(GeoPoint c)
    {
        double minDistance = Double.MAX_VALUE;
        Vector2D current = u.l(c.lon, c.lat, currentPosition.lon, currentPosition.lat, 6371007);

        int index = 0;
        for(int i = 1; i < points.size(); i++)
        {
            Vector2D p0 = tiles[i - 1];
            Vector2D p1 = tiles[i];

            double segmentDistance = u.c(p0.x, p0.y, p1.x, p1.y, current.x, current.y, c,
                                         (GeoPoint) points.elementAt(i - 1),
                                         (GeoPoint) points.elementAt(i));
            if(segmentDistance < minDistance)
            {
                minDistance = segmentDistance;
                index = i;
            }
        }

        return index;
    }

    public double getAscent()
    {
        return ascent;
    }

    public String getSource()
    {
        return source;
    }

    public String getCategory()
    {
        return category;
    }

    public int getCurrentIndex()
    {
        return currentTurn;
    }

    public GeoPoint getCurrentPoint()
    {
        // An empty track yields a fresh GeoPoint instead of an index error.
        if(points.size() == 0)
            return new GeoPoint();
        return (GeoPoint) points.elementAt(currentTurn);
    }

    public double getDescent()
    {
        return descent;
    }

    public String getError()
    {
        return error;
    }

    public String getSubtitle()
    {
        return subtitle;
    }

    public double getSpeed()
    {
        return speed;
    }

    public double getOffset()
    {
        return offset;
    }

    public GeoPoint getLastPoint()
    {
        if(points.size() == 0)
            return new GeoPoint();
        return (GeoPoint) points.elementAt(points.size() - 1);
    }

    public GeoPoint getFirstPoint()
    {
        if(points.size() == 0)
            return new GeoPoint();
        return (GeoPoint) points.elementAt(0);
    }

    public double getCumulativeDistance(int index)
    {
        if(cumulativeDistances == null || index < 0 || index >= cumulativeDistances.length)
            return 0;
        return cumulativeDistances[index];
    }

    public String getTitle()
    {
        return title;
    }

    public int getActiveTurnIndex()
    {
        return ((activeTurn == null) ? -1 : activeTurn.pointIndex);
    }

    public int getPositionCount()
    {
        return positionCount;
    }

    public int getPointCount()
    {
        return points.size();
    }

    public String getAuthor()
    {
        return author;
    }

    public String getCreator()
    {
        return creator;
    }

    public double getTotalDistance()
    {
        return totalDistance;
    }

    public int getTurnThreshold()
    {
        return thresholdAngle;
    }

    /**
     * Prepares wpNear as a temporary TPA waypoint named from string entry 577; every constructor
     * except the point-list one calls it.
     */
    void initItem()
    {
        wpNear.scope = WaypointScope.temp;
        wpNear.kind = "TPA";
        wpNear.name = Strings.get(577);
    }

    /**
     * Loads a GPX or KML file from the route store directory; reversed flips the parser's own list
     * in place before any processing.
     */
    public RouteTrack(String routeFile, boolean compress, boolean reversed)
    {
        fileName = routeFile;

        initItem();

        String tlPath = AppCore.getInstance().getRouteNavigator().routeStore.directory + File.separatorChar +
            fileName;
        if(!TextBuilder.exists(tlPath))
        {
            this.error = TextBuilder.join("File '", tlPath, "' does not exist");
            return;
        }

        String fileNameLower = fileName.toLowerCase();
        // KML points are processed only when compress is true; otherwise just the title and
        // metadata are read.
        if(fileNameLower.endsWith(".kml"))
        {
            KmlParser kmp = new KmlParser();
            try
            {
                XmlElement xml = new XmlElement();
                try
                {
                    FileReader reader = new FileReader(tlPath);
                    xml.parse(reader, 1);
                    reader.close();
                }
                catch(Exception ex)
                {
                    error = "Error reading route file: " + ex.getMessage();
                    return;
                }

                kmp.parse(xml, compress);
                title = kmp.getName();
                // A missing or empty name falls back to the file name.
                if((title == null) || (title.length() == 0))
                    title = fileName;

                subtitle = kmp.getDescription();
                this.author = kmp.getAuthor();
                this.creator = kmp.getCreator();
                this.source = kmp.getSource();
                this.category = kmp.getCategory();

                if(compress)
                {
                    if(reversed)
                        Collections.reverse(kmp.getPoints());
                    computeAscentDescent(kmp.getPoints());
                    buildPointList(kmp.getPoints());
                    computeCumulativeDistances();
                    computeTurns();
                }
            }
            catch(Exception e)
            {
                error = "Failed reading data from '" + tlPath + "':" +
                    e.getMessage();
            }
        }
        else if(fileNameLower.endsWith(".gpx"))
        {
            GpxParser gpxp = new GpxParser();

            try
            {
                gpxp.parseFile(tlPath);
                title = gpxp.getName();
                if((title == null) || (title.length() == 0))
                    title = fileName;
                subtitle = gpxp.getDescription();

                if(reversed)
                    Collections.reverse(gpxp.getPoints());
                computeAscentDescent(gpxp.getPoints());
                buildPointList(gpxp.getPoints());
                computeCumulativeDistances();
                computeTurns();
            }
            catch(Exception e)
            {
                error = "Failed reading data from '" + tlPath + "':" +
                    e.getMessage();
            }
        }
        else
        {
            error = "unsupported file type";
        }
    }

    /**
     * Builds a track from the Position entries of a training, holding both the training and its
     * entry list locked while reading. recalc rewrites each entry's satellites to its sequence in
     * whole seconds, and reversed prepends points so the last comes first.
     */
    public RouteTrack(TrainingProfile training, boolean reversed, boolean recalc)
    {
        initItem();

        Vector points = new Vector();

        // itemCount is the last entry's sequence in whole seconds; with 600000 a reversed point at
        // 150 becomes 600 - 150 = 450, counting from the new start.
        int itemCount = (reversed && (training.getEntries().size() > 0)) ?
            (int) (((TrackPoint) training.getEntries().elementAt(
                                                                 training.getEntries().size() -
                                                                 1)).sequence / 1000)
            : 0;

        synchronized(training)
        {
            synchronized(training.getEntries())
            {
                for(TrackPoint point : (Vector<TrackPoint>) training.getEntries())
                {
                    if(recalc)
                    {
                        // This changes the training's own GeoPoint objects, for every entry type.
                        point.position.satellites = (int) (point.sequence / 1000);
                    }
                    // Only position entries are used
                    if(point.type == PointType.Position)
                    {
                        GeoPoint pos = point.position;

                        if(!reversed)
                            points.add(pos);
                        else
                        {
                            if(recalc)
                                pos.satellites = itemCount - pos.satellites;
                            points.add(0, pos);
                        }
                    }
                }
            }
        }
        computeAscentDescent(points);
        buildPointList(points);

        computeCumulativeDistances();
        computeTurns();
    }

    /**
     * Rebuilds when tiles is missing or sized differently, when asActive is set, or when
     * newPosition moved; every point is then projected with u.l around newPosition, the bounds are
     * refreshed and newPosition becomes the reference for findNearestSegment.
     */
    public synchronized void buildTiles(GeoPoint newPosition, boolean asActive)
    {
        if((tiles == null) || tiles.length != getPointCount() || asActive ||
           ((newPosition.lat != currentPosition.lat) ||
            (newPosition.lon != currentPosition.lon)))
        {
            // Bounds start at opposite extremes so the first projected point sets all four.
            minX = Double.MAX_VALUE;
            maxX = -Double.MAX_VALUE;
            minY = Double.MAX_VALUE;
            maxY = -Double.MAX_VALUE;

            // A new array whenever the point count changed.
            if(tiles.length != getPointCount())
                tiles = new Vector2D[getPointCount()];

            synchronized(tiles)
            {
                int idx = 0;
                for(GeoPoint point : (Vector<GeoPoint>) points)
                {
                    Vector2D pos = u.l(point.lon, point.lat, newPosition.lon,
                                       newPosition.lat, 6371007);
                    if(pos.x < minX)
                        minX = pos.x;
                    if(pos.x > maxX)
                        maxX = pos.x;
                    if(pos.y < minY)
                        minY = pos.y;
                    if(pos.y > maxY)
                        maxY = pos.y;
                    this.tiles[idx] = pos;
                    idx++;
                }
            }
            currentPosition = newPosition;
        }
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    /**
     * Walks backwards from the last point, so values 100 then 50 between three points give 150,
     * 50, 0; totalDistance becomes entry 0, and an empty list leaves both untouched.
     */
    void computeCumulativeDistances()
    {
        int count = points.size();
        if(count > 0)
        {
            cumulativeDistances = new double[count];

            GeoPoint p1 = (GeoPoint) points.elementAt(count - 1);
            cumulativeDistances[count - 1] = 0;

            double distance = 0;
            for(int i = count - 2; i >= 0; i--)
            {
                GeoPoint p0 = (GeoPoint) points.elementAt(i);
                distance += u.a(p0.lat, p0.lon, p1.lat, p1.lon);
                cumulativeDistances[i] = distance;
                p1 = p0;
            }

            totalDistance = distance;
        }
    }

    /**
     * Finds candidate turns over the thinned points, then keeps a non-overlapping subset in the
     * order given by AbsoluteOrderComparator; it appends to turns, so it runs once per track.
     */
    void computeTurns()
    {
        Vector highAngleTurns = new Vector();

        int turnIndex = -1;
        int previousIndex, nextIndex;

        // Scan for turns exceeding the threshold angle
        for(GeoPoint center : (Vector<GeoPoint>) points)
        {
            turnIndex = turnIndex + 1;

            // Walk back to the earliest point within 35 m (at least one point)
            GeoPoint p0 = new GeoPoint();
            // A Double.MAX_VALUE longitude means no neighbour was found, which happens only for
            // the first point.
            p0.lon = Double.MAX_VALUE;
            previousIndex = -1;

            for(int i = turnIndex - 1; i >= 0; i--)
            {
                GeoPoint p1 = (GeoPoint) points.elementAt(i);

                if((u.a(center.lat, center.lon, p1.lat, p1.lon) < 35) || (previousIndex == -1))
                {
                    p0 = p1;
                    previousIndex = i;
                }
                else
                    break;
            }

            if(p0.lon == Double.MAX_VALUE)
                continue;

            GeoPoint p2 = new GeoPoint();
            // Same marker on the forward side; only the last point has no following neighbour.
            p2.lon = Double.MAX_VALUE;

            nextIndex = -1;
            for(int i = turnIndex + 1; i < points.size(); i++)
            {
                GeoPoint p1 = (GeoPoint) points.elementAt(i);
                if((u.a(center.lat, center.lon, p1.lat, p1.lon) < 35) || (nextIndex == -1))
                {
                    p2 = p1;
                    nextIndex = i;
                }
                else
                    break;
            }

            if(p2.lon == Double.MAX_VALUE)
                continue;

            // The u.f value over the window ends is compared with thresholdAngle and stored in
            // TurnPoint.distanceToTurn.
            int change = u.f(p0, center, p2);
            // With precise fixes only reliable points may form turns
            boolean highAngleTreshold = !usePreciseFix || center.isReliable();

            if(highAngleTreshold && (exceedsThreshold(change, thresholdAngle)))
            {
                TurnPoint newTurn = new TurnPoint();
                newTurn.distanceToTurn = change;
                newTurn.pointIndex = turnIndex;
                newTurn.previousIndex = previousIndex;
                newTurn.nextIndex = nextIndex;
                highAngleTurns.add(newTurn);
            }
        }

        // This order decides which of two overlapping candidates survives.
        Collections.sort(highAngleTurns, new AbsoluteOrderComparator(this));
        boolean[] bypassedTurns = new boolean[points.size()];

        // An accepted turn marks every index strictly between its previousIndex and nextIndex,
        // itself included, and a later candidate at a marked index is dropped: a turn at 10 with
        // window 8 to 13 marks 9 through 12.
        for(TurnPoint pt : (Vector<TurnPoint>) highAngleTurns)
        {
            if(!bypassedTurns[pt.pointIndex])
            {
                for(int i = pt.previousIndex + 1; i < pt.nextIndex; i++)
                {
                    bypassedTurns[i] = true;
                }

                turns.add(pt);
            }
        }

    }

    /**
     * Guided mode above SPEED_THRESHOLD gives guidedTile; otherwise the projected point at
     * currentTurn, which exists only after buildTiles.
     */
    public Vector2D getCurrentTile()
    {
        if(points.size() == 0)
            return new Vector2D();
        else if((isGuided) && (speed > SPEED_THRESHOLD))
        {
            return guidedTile;
        }
        else
            synchronized(tiles)
            {
                return tiles[currentTurn];
            }
    }

    /**
     * Returns the u.a value between the active and next turn points, or 0 unless both are set.
     */
    public double getActiveTurnSpan()
    {
        if((activeTurn == null) || (nextTurn == null))
            return 0;
        GeoPoint p1 = (GeoPoint) points.elementAt(activeTurn.pointIndex);
        GeoPoint b = (GeoPoint) points.elementAt(nextTurn.pointIndex);
        return u.a(p1.lat, p1.lon, b.lat, b.lon);
    }

    /**
     * Removes wpNear when the object is collected, so a discarded track does not leave it in the
     * shared list.
     */
    @Override
    public void finalize()
    {
        releaseTrack();
    }

    public double getDistanceToTurn()
    {
        return distanceToTurn;
    }

    /**
     * Returns the u.a value from the active turn point to position, speed for a guided turn, or 0
     * without a turn; all but the guided case also store the result in lastDistance for
     * findTurnAhead.
     */
    public double getDistanceFromTurn(GeoPoint position)
    {
        double result = 0;

        if(activeTurn != null)
        {
            if(activeTurn.isGuidedTurn)
                return speed;

            GeoPoint p1 = (GeoPoint) points.elementAt(activeTurn.pointIndex);
            result = u.a(p1.lat, p1.lon, position.lat, position.lon);
        }

        lastDistance = result;
        return result;
    }

    public String getTrackId()
    {
        return fileName;
    }

    public double getMaxX()
    {
        return maxX;
    }

    public double getMaxY()
    {
        return maxY;
    }

    public double getMinX()
    {
        return minX;
    }

    public double getMinY()
    {
        return minY;
    }

    /**
     * Returns nextTurn's distanceToTurn value, or 0 without a next turn.
     */
    public int getNextTurnIndex()
    {
        return ((nextTurn != null) ? nextTurn.distanceToTurn : 0);
    }

    /**
     * Returns the field itself, so changes by callers alter the track.
     */
    public Vector getPoints()
    {
        return points;
    }

    /**
     * Out-of-range indices yield a fresh point instead of an exception.
     */
    public GeoPoint getPoint(int i)
    {
        if((i < 0) || (i >= getPointCount()))
            return new GeoPoint();
        return (GeoPoint) points.elementAt(i);
    }

    public Vector2D getTile(int i)
    {
        if((i < 0) || (i >= getPointCount()))
            return new Vector2D();
        synchronized(tiles)
        {
            return tiles[i];
        }
    }

    public int getLastTurnIndex()
    {
        return lastTurnIndex;
    }

    public boolean isFlagged()
    {
        return isReversed;
    }

    public boolean isGuided()
    {
        return isGuided;
    }

    /**
     * Takes wpNear out of the shared list under its lock; once it is gone, further calls change
     * nothing.
     */
    public void releaseTrack()
    {
        WaypointList wplist = AppCore.getInstance().getWaypoints();
        synchronized(wplist)
        {
            if(wplist.contains(wpNear))
                wplist.removeWaypoint(wpNear);
        }
    }

    /**
     * Thins the input: first and last points always stay, and a middle point stays when its
     * direction change times its u.a value from the last kept point exceeds 1000, or when
     * usePreciseFix is set and it is reliable. A change of 20 at 60 gives 1200 and is kept; at 40
     * it gives 800 and is dropped.
     */
    void buildPointList(Vector points3)
    {
        if(points3.size() < 5)
        {
            // Short inputs are used as the same Vector object, so later changes to the caller's
            // list show up in points.
            points = points3;
            return;
        }

        points.clear();
        GeoPoint pt0 = new GeoPoint();
        GeoPoint pt1 = new GeoPoint();
        GeoPoint pt2 = new GeoPoint();
        double head0 = 0;
        double head1 = 0;
        int i = 0;

        Iterator it = points3.iterator();
        while(it.hasNext())
        {
            pt2 = (GeoPoint) it.next();
            i++;
            boolean vertex = true;

            if(i == 1)
            {
                points.add(pt2);
                pt0 = pt2;
            }

            if(i == 2)
            {
                pt1 = pt2;
            }

            if(i >= 3)
            {
                if(usePreciseFix && pt1.isReliable())
                    vertex = true;
                else
                {
                    double distance1 = u.a(pt0.lat, pt0.lon, pt1.lat, pt1.lon);

                    // head1 comes from u.j of the u.l projection of pt2 around pt1 and is compared
                    // with head0, the value stored at the last kept point.
                    head1 = u.j(u.l(pt2.lon, pt2.lat, pt1.lon, pt1.lat, 6371007));
                    int diff = Math.abs((int) head0 - (int) head1);

                    // Folds the difference to at most 180, so 350 becomes 10.
                    if(diff > 180)
                        diff = 360 - diff;
                    vertex = (diff * distance1) > 1000;
                }

                if(vertex)
                {
                    points.add(pt1);
                    pt0 = pt1;
                    head0 = head1;
                }
                // pt1 advances even when dropped while pt0 stays at the last kept point, so
                // distance1 spans the dropped points.
                pt1 = pt2;
            }
        }

        // The final input point is always appended.
        if(i > 2)
        {
            points.add(pt2);
        }
    }

    /**
     * Angle compared in findTurnAhead with the truncated currentSpeed.
     */
    double heading = 0;
}
