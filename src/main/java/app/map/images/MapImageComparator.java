/*
 * Orders MapImage objects by ascending computeResolution, so coarser images sort first; comparing
 * can trigger bitmap loads, and the constructor argument is ignored.
 */
package app.map.images;

import java.util.Comparator;

public class MapImageComparator implements Comparator {

	@Override
	public int compare(Object first, Object second) {
		MapImage m0 = (MapImage) first;
		MapImage m1 = (MapImage) second;

		return m0.computeResolution() > m1.computeResolution() ? 1
				: m0.computeResolution() == m1.computeResolution() ? 0 : -1;
	}

	public MapImageComparator(MapImageList mapImageList) {
	}

}
