/*
 * Lists downloadable routes as buttons keyed by route id. Each button's subtitle shows the route's
 * distance from a start point and its length. Clicking an item looks the route up in routesById by
 * the button's title and stores its id in selectedRouteId. It then opens a dialog with the route's
 * name, distance, length and description. Navigation buttons and non-item widgets go to the base
 * list, and startLoad shows progress and hands this list to a RouteLoadThread.
 */
package de.alsanor.rungps_uv_full.routeselect;

import android.support.v4.media.session.u;

import app.core.AppCore;
import app.geo.units.GeoFormat;
import app.location.model.GeoPoint;
import d.a.a.a.map.MapView;
import d.a.a.a.map.Widget;
import app.text.Strings;
import app.ui.calendar.ContainerWidget;
import app.ui.calendar.InputDialog;
import app.ui.calendar.ItemListView;
import app.ui.widget.BaseWidget;
import app.upload.Place;
import app.util.TextBuilder;
import de.alsanor.framework.rungps.coreuv.gui.android.ProgressUi;
import ui.select.LabelButton;

import java.util.HashMap;
import java.util.Vector;

public class DownloadableRouteList extends ItemListView {
	/**
	 * The constructor adds one entry per route id. A later route with the same id replaces the
	 * earlier map entry, but both routes still get a button.
	 */
	HashMap<String, Place> routesById = new HashMap<String, Place>();
	GeoPoint startPosition;
	
	@Override
	public void onClick(Widget w) {
		if (w == firstButton || w == secondButton || w == upButton || w == downButton || !(w instanceof BaseWidget)) {
			super.onClick(w);
			return;
		}
		
		String key = w.getTitle();
		final Place place = (Place) routesById.get(key);
		// The value from u.a is divided by 1000 before formatting, the same way place.lengthMeters
		// is, so 2500 shows as 2.5 in the display unit.
		double distance = u.a(
				startPosition.lat, startPosition.lon, 
				place.position.lat, place.position.lon);
		
		String description = place.description;
		// A null or empty description is replaced by a fixed text. Otherwise HTML is stripped
		// before the text goes into the dialog.
		if (description == null || description.length() == 0) description = Strings.getString(75);
		else description = GeoFormat.stripHtml(place.description);
		
		String text = 
		place.name 
		+ ", " 
		+ GeoFormat.formatDistance(distance / 1000.0) + " " + GeoFormat.distanceUnitSymbol() + " " 
		+ Strings.getString(512) + ", "
		+ Strings.getString(513) + " "
		+ GeoFormat.formatDistance(place.lengthMeters / 1000.0) + " " + GeoFormat.distanceUnitSymbol()
		+ ", " + description;

		
		// The clicked id is kept on this list, and the list becomes the dialog's child.
		selectedRouteId = key;
		ContainerWidget d = new InputDialog(2, "loadRouteFromURL",
				Strings.getString(514), TextBuilder.format(514, 
						TextBuilder.join(text, " - ")));
		d.setChild(this);
		MapView.getInstance().setScreen(d, true);
	}
	
	public DownloadableRouteList(
			Vector<Place> downloadableRoutes, 
			String iconName, GeoPoint startPosition) {
		super("downloadableRouteSelect", Strings.getString(165), "", Strings.getString(88), null);
		setItemHeight(28);
		
		// Without a given start point, the GPS provider's last position is used. Both the
		// subtitles here and later clicks measure from this stored point.
		if(startPosition == null) 
			startPosition = AppCore.getInstance().getGpsProvider().getLastPosition();
		this.startPosition = startPosition;
		
		for(Place p : downloadableRoutes) {
			routesById.put(p.id, p);
			double distance = u.a(
					startPosition.lat, startPosition.lon, 
					p.position.lat, p.position.lon);

			// The button title is the route id, which onClick uses as the routesById key. The icon
			// name gets the "sp_" prefix.
			LabelButton item = new LabelButton(p.id, TextBuilder.concat("sp_", iconName), p.name);
			item.setTextScale(0.4f);
			item.setSubtitle(
					GeoFormat.formatDistance(distance / 1000.0) + " " + GeoFormat.distanceUnitSymbol() + " " 
					+ Strings.getString(512) + ", "
					+ Strings.getString(513) + ": "
					+ GeoFormat.formatDistance(p.lengthMeters / 1000.0) + " " + GeoFormat.distanceUnitSymbol()
					);

			addItem(item);
		}
	}


	String selectedRouteId;
	
	
	public void startLoad() {
		ProgressUi.showProgress();
		// Progress is shown before the thread starts, and the thread receives this list object.
		new RouteLoadThread(this).start();
	}	
	
	@Override
	public boolean onKeyUp(char keyChar, int key, boolean shiftMode) {
		// 4: back key
		if(key == 4 && firstButton != null) {
			// Back acts as a press of the first button when that button exists; otherwise the base
			// class handles the key.
			firstButton.notifyListener();
			return true;
		}
		return super.onKeyUp(keyChar, key, shiftMode);
	}
}
