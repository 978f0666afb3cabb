/*
 * Declares five report kinds as enum constants; their order fixes each ordinal.
 */
package de.alsanor.rungps_uv_full.dialogs;

public enum ReportType {
    caloriesReport, sportsReport, monthsReport, weeksReport, trainingComparison
}
