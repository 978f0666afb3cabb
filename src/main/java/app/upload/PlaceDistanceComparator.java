/*
 * Sorts places ascending by distance with Double.compare, which puts any NaN distance last.
 */
package app.upload;

import java.util.Comparator;

/**
 * Orders places by distance, nearest first.
 */
public class PlaceDistanceComparator implements Comparator<Place> {
	public int compare(Place a, Place b) {
		return Double.compare(a.distance, b.distance);
	}
}
