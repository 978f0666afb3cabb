/*
 * Plain holder that pairs a SizedRect and a PointType with any data object; all fields are public
 * and mutable.
 */
package app.map.model;

import app.ui.geometry.SizedRect;

public class LocationEntry {
	public SizedRect kind;
	public PointType pointType;
	public Object data;

	public LocationEntry(SizedRect kind, PointType pointType, Object data) {
		this.kind = kind;
		this.pointType = pointType;
		this.data = data;
	}
}
