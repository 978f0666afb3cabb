/*
 * Supplies a WikipediaPanel as its map view. The panel is created on the first getMapView call and
 * returned on every later call; the rest comes from InfoItem.
 */
package de.alsanor.rungps_uv_full.info.field;

import app.ui.container.ComponentGroup;
import de.alsanor.rungps_uv_full.infoview.InfoItem;
import de.alsanor.rungps_uv_full.panels.WikipediaPanel;

public class NearestWikipediaArticleField extends InfoItem
{

	public NearestWikipediaArticleField()
	{
		super("nearestWikipediaArticle", 604);

	}

	WikipediaPanel wikipediaSource;

	@Override
	public ComponentGroup getMapView()
	{
		if (wikipediaSource == null) wikipediaSource = new WikipediaPanel();
		return wikipediaSource;
	}

}
