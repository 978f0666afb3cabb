/*
 * Orders a mix of training plan items and recorded trainings by time of day, so the log screen can
 * interleave both kinds on one day.
 */
package de.alsanor.rungps_uv_full.dialogs;

import app.activity2.TrainingProfile;
import app.trainingplan.TrainingItem;

import java.util.Comparator;

public class StartTimeComparator
        implements Comparator {

    final TrainingLogScreen owner;

    public StartTimeComparator(TrainingLogScreen owner) {
        this.owner = owner;
    }

    @Override
    public int compare(Object a0, Object a1) {
        // Plan items store minutes, so 450 becomes 27000 seconds. Anything else must be a
        // TrainingProfile, or the cast fails.
        int t0 = (a0 instanceof TrainingItem) ? ((TrainingItem) a0).timeOfDay * 60
                : owner.secondsOfDay((TrainingProfile) a0);

        int t1 = (a1 instanceof TrainingItem) ? ((TrainingItem) a1).timeOfDay * 60
                : owner.secondsOfDay((TrainingProfile) a1);

        if (t0 > t1) return 1;
        if (t0 == t1) return 0;

        return -1;
    }
}
