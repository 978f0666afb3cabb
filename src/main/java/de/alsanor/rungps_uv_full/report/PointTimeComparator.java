/*
 * Sorts TrainingProfile objects by total time, longest first. That time is the stopwatch's current
 * primary difference plus manualDurationSec times 1000. For example, 30000 on the stopwatch plus
 * 60 manual seconds gives 90000.
 */
package de.alsanor.rungps_uv_full.report;

import java.util.Comparator;

import app.activity2.TrainingProfile;

class PointTimeComparator implements Comparator
{
    public int compare(Object o1, Object o2)
    {
        TrainingProfile p1 = (TrainingProfile) o1;
        TrainingProfile p2 = (TrainingProfile) o2;
        long l1 = p1.getStopwatch().getPrimaryDifferenceNow() + 1000L * p1.manualDurationSec;
        long l2 = p2.getStopwatch().getPrimaryDifferenceNow() + 1000L * p2.manualDurationSec;
        Long i1 = new Long(l2);
        Long i2 = new Long(l1);
        return i1.compareTo(i2);
    }

    PointTimeComparator(ReportGenerator generator) {}
}
