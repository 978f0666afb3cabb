/*
 * Builds a scrolling list with one button per found route. Each button is labelled with the route
 * name and its distance from the last GPS fix, and its subtitle shows the time and message.
 * Tapping an entry opens a NavigationMenu for the route at the selected index. Routes stay in the
 * given Vector in list order, so the selected index maps straight back to its PingRecord.
 */
package de.alsanor.rungps_uv_full.routeselect;

import android.support.v4.media.session.u;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import app.core.AppCore;
import app.geo.units.GeoFormat;
import app.location.model.GeoPoint;
import app.tracking.PingRecord;
import app.ui.calendar.ItemListView;
import ui.select.LabelButton;
import app.ui.widget.BaseWidget;
import app.text.Strings;
import d.a.a.a.map.MapView;
import d.a.a.a.map.Widget;
import de.alsanor.rungps_uv_full.j.a.d.route.NavigationMenu;

/**
 * List of found routes with their distance to the current position.
 */
public class RouteListScreen extends ItemListView {

	Vector routes;
	/**
	 * Maps each route name to its record, and a later route with the same name replaces the
	 * earlier entry.
	 */
	HashMap routesByName = new HashMap();

	public RouteListScreen(Vector routes) {
		super("", Strings.getString(515), "", Strings.getString(164),
				Strings.getString(73));
		this.routes = routes;
		setItemHeight(28);

		GeoPoint myLocation = AppCore.getInstance().getGpsProvider()
				.getLastPosition();

		for (Iterator it = routes.iterator(); it.hasNext();) {
			PingRecord route = (PingRecord) it.next();
			routesByName.put(route.user.name, route);

			// distance between the current position and the route
			double distance = u.a(myLocation.lat,
					myLocation.lon, route.user.position.lat,
					route.user.position.lon);
			// The label joins the name, " - ", the result of u.a divided by 1000 and formatted,
			// and the distance unit symbol.
			LabelButton button = new LabelButton(route.user.name, "usdl",
					route.user.name
							+ " - "
							+ GeoFormat.formatDistance(distance / 1000)
							+ " "
							+ GeoFormat.distanceUnitSymbol());

			button.setTextScale(0.4f);
			// A route position of exactly 0,0 is treated as having no position, and text 517
			// replaces the time and message subtitle.
			if ((route.user.position.lat == 0)
					&& (route.user.position.lon == 0))
				button.setSubtitle(Strings
						.getString(517));
			else
				button.setSubtitle(GeoFormat.formatDateTime(
						route.time, false)
						+ " " + route.message);
			addItem(button);
		}
	}

	@Override
	public void onClick(Widget source) {

		// The list's own buttons and any source that is not a BaseWidget go to the parent
		// handling; every other click acts on the current selection.
		if ((source == secondButton) || (source == upButton)
				|| (source == downButton) || !(source instanceof BaseWidget)) {
			super.onClick(source);
			return;
		}

		// The bounds check ignores clicks when nothing is selected or when the index lies past the
		// routes vector.
		if (selectedIndex >= 0 && selectedIndex < routes.size()) {
			PingRecord route = (PingRecord) routes.elementAt(selectedIndex);
			MapView.getInstance().setScreen(new NavigationMenu(
					route.user, false), true);
		}
	}

	@Override
	public boolean onKeyUp(char character, int keyCode, boolean altPressed) {
		// "back" key was pressed
		if (keyCode == 4 && secondButton != null) {
			// back button
			secondButton.notifyListener();
			return true;
		}

		return super.onKeyUp(character, keyCode, altPressed);
	}
}
