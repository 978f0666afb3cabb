package app.graph.chart;

import android.graphics.Point;

import app.activity2.TrainingProfile;
import app.geo.units.GeoFormat;
import app.map.navigation.RouteTrack;

import java.util.Vector;

/**
 * Generate graph data points from workout information. Only altitude over distance is produced.
 */
public class GraphPointBuilder
{
	RouteTrack renderer;
	TrainingProfile dataSource;
	int startX, endX, minY, maxY;
	int currentIndex;

	/** Initialize points calculator. */
	public GraphPointBuilder(RouteTrack renderer, TrainingProfile dataSource)
	{
		this.renderer = renderer;
		this.dataSource = dataSource;
	}

    /**
     * @param start x value at start of view; -1 means the view is placed around the current distance
     * @param span width of view; MAX_VALUE means from the beginning up to the current distance
     */
	public Vector buildPoints(XAxisMode mode, MetricType type, int start, int span, boolean summary)
	{
		// A missing route or a route with no points gives null.
		if (renderer == null || renderer.getPointCount() == 0)
			return null;
		Vector<Point> points = new Vector<>();
		startX = start;
		endX = start + span;
		// If no point is added, these sentinel values remain and signal that there is no Y range.
		minY = Integer.MAX_VALUE;
		maxY = Integer.MIN_VALUE;
		if (mode == XAxisMode.time)
			return null;
		else if (mode == XAxisMode.distance)
		{
			if (type == MetricType.altitude)
			{
				double intrasegmentDistance = renderer.getCumulativeOffset();
				if (intrasegmentDistance > renderer.getTotalDistance())
					intrasegmentDistance = renderer.getTotalDistance();
				// This is the current distance along the route. Each point's X is measured back
				// from it.
				int cumulativeDistance = (int)(dataSource.distance + intrasegmentDistance);
				// Get start and end distances from cumulative distance.
				if (start == -1 || span == Integer.MAX_VALUE)
				{
					endX = (int)dataSource.distance;
					if (span == Integer.MAX_VALUE)
					{
						startX = 0;
						endX += (int)intrasegmentDistance;
					}
					else
					{
						// The current distance sits a quarter span from the right edge. With
						// distance 10000 and span 4000, endX is 11000 and startX is 7000.
						endX += span >> 2;
						startX = endX - span;
					}
				}
				// Locate starting and ending X values.
				int endIndex = -1;
				currentIndex = renderer.getPointCount() - 1;
				// Steps back past points whose X is still at or beyond endX.
				for (; currentIndex >= 0 && cumulativeDistance - (int)renderer.getCumulativeDistance(currentIndex) >= endX; currentIndex--)
					endIndex = currentIndex;
				// Step back to the last point at or past the end, unless every point was passed.
				if (currentIndex >= 0 && endIndex != -1)
					currentIndex = endIndex;
				for (; currentIndex >= 0; currentIndex--)
				{
					int x = cumulativeDistance - (int)renderer.getCumulativeDistance(currentIndex);
					double atMeters = renderer.getPoint(currentIndex).alt;
					int y = (int)(atMeters * GeoFormat.heightFactor());
					// Altitudes outside ±100000 after the unit conversion are plotted as 0.
					if (y < -100000 || y > 100000)
						y = 0;
					minY = Math.min(minY, y);
					maxY = Math.max(maxY, y);
					points.add(new Point(x, y));
					// The first point left of startX is still added, so the line reaches the left
					// edge.
					if (x < startX)
						break;
				}
				return points;
			}
		}
		return points;
	}

	/** Return ending X value of the graph. */
	public int getEndX()
	{
		return endX;
	}

	/** Return max Y value of elevation graph. */
	public int getMaxY()
	{
		return maxY;
	}

	public int getStartX()
	{
		return startX;
	}

	public int getMinY()
	{
		return minY;
	}
}
