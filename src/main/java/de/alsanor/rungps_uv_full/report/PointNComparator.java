/*
 * Sorts TrainingProfile objects by avgSpeedTotal in descending order, since the second value is
 * compared to the first. Passing anything that is not a TrainingProfile throws ClassCastException.
 */
package de.alsanor.rungps_uv_full.report;

import java.util.Comparator;

import app.activity2.TrainingProfile;

class PointNComparator implements Comparator
{
    public int compare(Object o1, Object o2)
    {
        TrainingProfile p1 = (TrainingProfile) o1;
        TrainingProfile p2 = (TrainingProfile) o2;
        Double d1 = new Double(p1.avgSpeedTotal);
        Double d2 = new Double(p2.avgSpeedTotal);
        return d2.compareTo(d1);
    }

    PointNComparator(ReportGenerator generator) {}
}
