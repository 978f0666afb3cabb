/*
 * Lists Wikipedia articles as buttons keyed by article id, each with its distance as subtitle.
 * With an item selected, the first button opens navigation to that article's position as a
 * temporary waypoint. Clicking an item instead opens a dialog with the distance and description,
 * whose action string carries the article id. The back key acts as a press of the second button.
 */
package de.alsanor.rungps_uv_full.routeselect;

import app.geo.units.GeoFormat;
import d.a.a.a.map.MapView;
import d.a.a.a.map.Widget;
import app.places.search.Waypoint;
import app.places.search.WaypointScope;
import app.text.Strings;
import app.ui.calendar.ContainerWidget;
import app.ui.calendar.InputDialog;
import app.ui.calendar.ItemListView;
import app.ui.widget.BaseWidget;
import app.upload.Place;
import app.util.TextBuilder;
import de.alsanor.rungps_uv_full.j.a.d.route.NavigationMenu;
import ui.select.LabelButton;

import java.util.HashMap;
import java.util.Vector;

public class WikipediaArticleList extends ItemListView {
	HashMap<String, Place> routesById = new HashMap<String, Place>();

	@Override
	public void onClick(Widget w) {
		// The bounds check covers the case of no selection or an index past the list. If the check
		// fails or the key is unknown, the click falls through to the handling below.
		if(w == firstButton && 
				selectedIndex >=0 && selectedIndex < items.size()) {
			String key = ((BaseWidget) items.get(selectedIndex)).getTitle();
			if(routesById.containsKey(key)) {
				Place place = (Place) routesById.get(key);
				Waypoint waypoint = new Waypoint();
				waypoint.position.lat = place.position.lat;
				waypoint.position.lon = place.position.lon;
				// Only lat and lon are copied from the place, and the waypoint is marked
				// temporary.
				waypoint.scope = WaypointScope.temp;
				MapView.getInstance().setScreen(new NavigationMenu(waypoint, false), true);
				return;
			}
		}

		
		if(w == firstButton || w == secondButton || w == upButton || w == downButton || !(w instanceof BaseWidget)) {
			super.onClick(w);
			return;
		}
		
		String key = w.getTitle();
		// Titles not in the map are ignored.
		if(!routesById.containsKey(key)) return;
		Place place = (Place) routesById.get(key);

		StringBuilder builder = TextBuilder.builder("[")
				.append(GeoFormat.formatDistance(place.distance / 1000.0)).append(" ")
				.append(GeoFormat.distanceUnitSymbol()).append(" ")
				.append(Strings.getString(512))
				.append("] ");
		String description = place.description;
		if (description == null || description.length() == 0) description = Strings.getString(75);
		else description = place.description;
				
		String text = builder.append(description).toString();
		
		ContainerWidget d = new InputDialog(2, 
				TextBuilder.builder("openWikipediaArticleInBrowser:").append(key.replace(":", "&colon;")).toString(), place.name, 
				TextBuilder.formatQuery(548,
						TextBuilder.join(text, " - "), '?'));
		d.setChild(this);
		MapView.getInstance().setScreen(d, true);	
	}
	
	public WikipediaArticleList(Vector<Place> articles) {
		super("wikipediaArticleSelect", Strings.getString(547), 
				"-", Strings.getString(164), Strings.getString(73));
		setItemHeight(28);

		for(Place p : articles) {
			// Entries without an id or name are skipped, and for a repeated id only the first is
			// kept, so each button title is a unique map key.
			if(p.id == null || p.id.length() == 0) continue;
			if(p.name == null || p.name.length() == 0) continue;
			if(routesById.containsKey(p.id)) continue;

			routesById.put(p.id, p);

			LabelButton item = new LabelButton(p.id, "wikipedia", p.name);
			item.setTextScale(0.4f);
			item.setSubtitle(
					GeoFormat.formatDistance(p.distance / 1000.0) + " " + GeoFormat.distanceUnitSymbol() + " " 
							+ Strings.getString(512)
					);
			addItem(item);
		}
	}
	
	@Override
	public boolean onKeyUp(char keyChar, int key, boolean shiftMode) {
		// 4: back key
		if(key == 4 && secondButton != null) {
			secondButton.notifyListener();
			return true;
		}
		return super.onKeyUp(keyChar, key, shiftMode);
	}
}
