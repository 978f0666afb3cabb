package app.map.model;

/**
 * Marker interface for map items.
 */
public interface MapItem {
}
