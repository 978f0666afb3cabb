/*
 * Plain holder for one search result, filled field by field after the no-argument constructor.
 * position starts as its own new GeoPoint, so it is never null on a new Place.
 */
package app.upload;

import app.location.model.GeoPoint;

/**
 * One search result: a found place, a Wikipedia article or a downloadable route.
 */
public class Place {
	/**
	 * The download link of a route, or the URL of an article.
	 */
	public String id;
	public String name;
	/**
	 * The description of a route, the summary of an article, or the country of a place.
	 */
	public String description;
	public GeoPoint position = new GeoPoint();
	/**
	 * Distance in metres from the point searched around.
	 */
	public double distance;
	public double lengthMeters;

	public Place() {
	}

	/**
	 * Nothing sets a rank; 0 means none.
	 */
	public int getRank() {
		return 0;
	}
}
