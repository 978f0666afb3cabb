/*
 * Shows the place that PlaceSearch finds nearest to the last GPS position: a button labelled with
 * its name and a scrollable text with its distance, rank and description. onDraw re-queries the
 * place and rebuilds both widgets on every frame. When the place's id changes it resets the scroll
 * and speaks through TalkingInfoEngine. Clicking the button turns PlaceSearch.getNearest() into a
 * temporary "WIK" waypoint and opens it in a NavigationMenu.
 */
package de.alsanor.rungps_uv_full.panels;

import android.graphics.Canvas;

import app.upload.Place;
import app.alert.monitor.TalkingInfoEngine;
import app.text.Strings;
import app.geo.units.GeoFormat;
import app.core.AppCore;
import app.places.search.PlaceSearch;
import app.places.search.Waypoint;
import app.places.search.WaypointScope;
import d.a.a.a.map.MapView;
import d.a.a.a.map.Widget;
import app.ui.container.ComponentGroup;
import app.ui.list.ScrollableList;
import app.ui.listener.ClickListener;
import ui.select.LabelButton;
import de.alsanor.rungps_uv_full.dialogs.NavigationMenu;

public class WikipediaPanel extends ComponentGroup implements ClickListener {

	LabelButton wikipediaButton = new LabelButton("", "wikipedia", "<>");
	ScrollableList infoText = new ScrollableList("");

	@Override
	public void onClick(Widget component) {
		if (component == wikipediaButton) {
			// Uses getNearest() rather than the position query in onDraw; when no place is found
			// the click does nothing.
			Place place = PlaceSearch.getNearest();
			if (place != null) {
				NavigationMenu menu = new NavigationMenu();
				Waypoint wp = new Waypoint();
				wp.name = place.name;
				wp.description = place.description;
				wp.scope = WaypointScope.temp;
				wp.position = place.position;
				wp.kind = "WIK";
				wp.geonameId = place.id;
				menu.setWaypoint(wp);
				menu.buildInfoItems();
				// The pressed state is cleared before the screen changes.
				wikipediaButton.setPressed(false);
				MapView.getInstance().setScreen(menu, true);
			}
		}
		if (component == infoText) {

		}
	}

	@Override
	public boolean onTouchDown(int x, int y) {
		boolean res = super.onTouchDown(x, y);
		return res;
	}
	
	/**
	 * Starts as null, so the first place found counts as a change.
	 */
	String lastName;
	
	@Override
	public void onDraw(Canvas canvas) {
		Place place = PlaceSearch.nearestTo(AppCore.getInstance().getGpsProvider()
				.getLastPosition());
		// Without a place, both widgets show fixed strings 604 and 605.
		if (place == null) {
			wikipediaButton.setLabel(Strings.getString(604));
			infoText.setText(Strings.getString(605));
		} else {
			int rank = place.getRank();
			String name = place.id;
			// Reference comparison: only a new identity of the id string counts as a
			// change, so an equal but distinct string also resets scroll and speaks again.
			if(name != lastName) {
				lastName = name;
				infoText.setScrollY(0);
				if(TalkingInfoEngine.getInstance().getSpeakEnabled()) {
					String text = "[message]";
					TalkingInfoEngine.getInstance().speakText(text, false, true, false);
				}
			}
			wikipediaButton.setLabel(place.name);
			// The distance is divided by 1000 before formatting, so 2500 gives
			// formatDistance(2.5), and rank 3 then yields "[2.5 <unit> <string 512>, <string 758>
			// 3] <description>".
			String infoLine = "["
					+ GeoFormat.formatDistance(place.distance / 1000.)
					+ " " + GeoFormat.distanceUnitSymbol() + " "
					+ Strings.getString(512);
			// A rank of 0 leaves the rank part out.
			if (rank != 0)
				infoLine = infoLine + ", "
						+ Strings.getString(758) + " " + rank;
			infoLine = infoLine + "] "
					+ ((place.description != null && place.description.length() != 0) ? place.description
							: Strings.getString(75));
			infoText.setText(infoLine);
		}
		wikipediaButton.onDraw(canvas);
		infoText.onDraw(canvas);
	}

	public WikipediaPanel() {
		wikipediaButton.setTextStyle(2);
		wikipediaButton.setListener(this);
		addChild(wikipediaButton);

		infoText.setTextSize(MapView.scaleFloat(9));
		infoText.setBackgroundColor(this.backgroundColor);
		addChild(infoText);
	}

	@Override
	public void setBounds(int left, int top, int width, int height) {
		super.setBounds(left, top, width, height);

		// The button takes a 20 dp strip at the top and the list fills the rest.
		int h1 = MapView.dpToPixelsInt(20);

		wikipediaButton.setBounds(left, top, width, h1);
		infoText.setBounds(left, top + h1, width, height - h1);
		// Set again here so the list takes the panel's background at every layout, not only the
		// colour seen in the constructor.
		infoText.setBackgroundColor(this.backgroundColor);
	}
}
