/*
 * Orders waypoints by name without regard to case, as WaypointList's sort after loading uses it; a
 * null waypoint or null name compares equal to anything.
 */
package app.places.search;

import java.util.Comparator;

public class WaypointNameComparator implements Comparator {

	@Override
	public int compare(Object arg0, Object arg1) {
		Waypoint wp0 = (Waypoint)arg0;
		Waypoint wp1 = (Waypoint)arg1;
		if(wp0 == null || wp1 == null) return 0;
		if(wp0.name == null) return 0;
		if(wp1.name == null) return 0;
		String name0 = wp0.name.toLowerCase();
		String name1 = wp1.name.toLowerCase();
		return name0.compareTo(name1);
	}

	public WaypointNameComparator(WaypointList list) {}

}
