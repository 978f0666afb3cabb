package d.a.a.a.b.f.speedtrack;

import android.support.v4.media.session.u;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Holds the input track and its simplified form. simplify rebuilds the simplified form from
 * scratch on every call.
 */
public class PathSimplifier
{
	List<PathPoint> inputPoints, simplifiedPoints;
	
	public PathSimplifier()
	{
		inputPoints = new LinkedList<PathPoint>();
		simplifiedPoints = new LinkedList<PathPoint>();
	}
	
	/**
	 * Example: a 45 degree turn after a 20 segment gives 900, which is over 800, so the point is
	 * kept.
	 */
	protected void simplify()
	{
		// Keeps the first and the last point and every point at which the heading change,
		// weighted by the length of the preceding segment, exceeds a threshold
		simplifiedPoints.clear();
		
		double baseDistance;
		PathPoint p1, p2, p3;
		p1 = new PathPoint();
		p2 = new PathPoint();
		p3 = new PathPoint();
		int count = 0;
		double nextAngle = 0.0;
		Iterator<PathPoint> i = inputPoints.iterator();
		while (i.hasNext())
		{
			p3 = i.next();
			p3.index = count; // set index which is later needed for removal of points
			count++;
			if (count == 1)
			{
				simplifiedPoints.add(p3);
				p1 = p3;
			}
			if (count == 2)
				p2 = p3;
			if (count >= 3)
			{
				baseDistance = u.a(p1.latitude, p1.longitude, p2.latitude, p2.longitude);
				
				double azimuth = u.j(u.l(p3.longitude, p3.latitude, p2.longitude, p2.latitude, 6.371007E06));
				// nextAngle starts at 0, so the first heading is compared against 0 degrees.
				int azimuthDelta = Math.abs((int)nextAngle - (int)azimuth); 
				if (azimuthDelta > 180)
					azimuthDelta = 360 - azimuthDelta;
				
				if (azimuthDelta * baseDistance > 800.0)
				{
					simplifiedPoints.add(p2);
					p1 = p2;
					nextAngle = azimuth;
				}
				
				p2 = p3;
			}
		}
		// With one or two input points only the first is kept, so the result has fewer than two
		// points.
		if (count > 2)
			simplifiedPoints.add(p3);
	}
}
