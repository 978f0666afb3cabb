/*
 * Empty marker interface; GpsProvider casts whatever implements it to AppCore.
 */
package app.location.model;

public interface FixCallback {
}
