/*
 * Marker interface with no methods; TrainingProfileScreen implements it.
 */
package de.alsanor.rungps_uv_full.j.a.f.map;

public interface TrainingProfileListener {

}
