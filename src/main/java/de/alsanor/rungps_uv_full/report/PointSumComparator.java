/*
 * Sorts TrainingProfile objects by recorded distance plus manualDistance, largest first. For
 * example, 5.0 plus 1.0 gives 6.0, which sorts ahead of a total of 4.0.
 */
package de.alsanor.rungps_uv_full.report;

import java.util.Comparator;

import app.activity2.TrainingProfile;

class PointSumComparator implements Comparator
{
    public int compare(Object o1, Object o2)
    {
        TrainingProfile p1 = (TrainingProfile) o1;
        TrainingProfile p2 = (TrainingProfile) o2;
        Double d1 = new Double(p1.distance + p1.manualDistance);
        Double d2 = new Double(p2.distance + p2.manualDistance);
        return d2.compareTo(d1);
    }

    PointSumComparator(ReportGenerator generator) {}
}
