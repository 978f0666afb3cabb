/*
 * Holds values that callers fill in: a maximum, a total, an index, a count and a Vector of items.
 * Numbers start at zero and the Vector starts empty.
 */
package de.alsanor.rungps_uv_full.report;

import java.util.Vector;

class RouteSummary
{
    public double maxValue;
    public double totalValue;
    public int index;
    public int count;
    public Vector items = new Vector();

    RouteSummary(ReportGenerator generator) {}
}
