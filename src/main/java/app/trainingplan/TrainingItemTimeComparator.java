/*
 * Orders training items by timeOfDay, lowest first, so 8 sorts before 12. Equal times compare as
 * 0, and the plan passed to the constructor is not used.
 */
package app.trainingplan;

import java.util.Comparator;

public class TrainingItemTimeComparator implements Comparator {
	public TrainingItemTimeComparator(TrainingPlan plan) {
	}

	@SuppressWarnings("unchecked")
	@Override
	public int compare(Object object1, Object object2) {
		TrainingItem t1 = (TrainingItem)object1; 
		TrainingItem t2 = (TrainingItem)object2; 
		
		int a = t1.timeOfDay;
		int b = t2.timeOfDay;
		int r = 0;
		if(a == b)
			r = 0;
		else if(a > b)
			r = 1;
		else
			r = -1;
		return r;
	}
}
