/*
 * Names are stored as strings and parsed with valueOf, so renaming a constant breaks saved modes.
 */
package de.alsanor.rungps_uv_full.tracking;

public enum TrackingMode
{
    outdoor, indoorPedometer, indoorSwimming
}
