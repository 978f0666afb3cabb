/*
 * Adds three distance totals, all starting at zero, to the path simplifier.
 */
package d.a.a.a.b.f.speedtrack;

public class RouteTracker extends PathSimplifier
{
	double removedDistance, activeDistance, maxDistance;
	
	public RouteTracker()
	{
		super();
		removedDistance = activeDistance = maxDistance = 0.0;
	}
}
