/*
 * Orders training profiles by ascending start time, used to sort loaded profile lists.
 */
package app.activity2;

import java.util.Comparator;

class TimeComparator implements Comparator {
	@Override
	public int compare(Object a, Object b) {
		final TrainingProfile p = (TrainingProfile)a;
		final TrainingProfile q = (TrainingProfile)b;
		return p.startTime < q.startTime ? -1 : p.startTime == q.startTime ? 0 : 1;
	}
}
