/*
 * Plain data for one map source. Only hasHillShade has logic: it treats both null and an empty
 * pattern as no hill-shade layer, and description starts as "" rather than null.
 */
package app.map.images;

/**
 * Describes one map source: an online tile server (urlPattern with $z, $x, $y) or an offline
 * .ratlas file (urlPattern "ratlas://"). dirName is the key in MapSources and the name of the tile
 * folder or atlas file.
 */
public class AtlasMetadata {
	public String name;
	public String dirName;
	public String copyright;
	/** Only atlases have one; the info screens show it, so it is never null. */
	public String description = "";
	public int minZoom;
	public int maxZoom;
	public String urlPattern;
	public String hillShadeUrlPattern;

	/**
	 * MapSources writes "" for a source without a hill-shade layer.
	 */
	public boolean hasHillShade() {
		return hillShadeUrlPattern != null && hillShadeUrlPattern.length() > 0;
	}
}
