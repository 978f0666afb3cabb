/*
 * Shows one place's name, description, coordinates and distance from the last GPS position, with
 * buttons to show it on the map, navigate to it or add it to the saved waypoints. Navigating and
 * adding need an AppConfig.licenseLevel of at least 5; below that a toast is shown instead. The
 * first button goes back to the screen set as child, which the caller supplies with setChild.
 */
package de.alsanor.rungps_uv_full.routeselect;

import android.support.v4.media.session.u;
import android.view.KeyEvent;
import app.map.model.FollowMode;
import app.upload.Place;
import app.text.Strings;
import app.core.AppCore;
import app.places.search.Waypoint;
import app.places.search.WaypointScope;
import app.geo.units.GeoFormat;
import app.config.AppConfig;
import app.location.model.GeoPoint;
import d.a.a.a.map.MapView;
import d.a.a.a.map.Widget;
import app.ui.calendar.ContainerWidget;
import app.ui.calendar.InputDialog;
import app.ui.calendar.ItemListView;
import ui.select.Divider;
import ui.select.LabelButton;
import de.alsanor.rungps_uv_full.j.a.d.route.NavigationMenu;
import de.alsanor.rungps_uv_full.app.workers.MainController;
import app.util.TextBuilder;

public class RouteDetailScreen extends ItemListView {
	
	Place route;
	LabelButton navigateButton, showOnMapButton, addToRouteListButton;
	
	public RouteDetailScreen(Place route) {
		super("", Strings.getString(635), "-", 
				Strings.getString(634),
				Strings.getString(88));
		
		this.route = route;
		addItem(new Divider("", null, route.name));
		addItem(new Divider("", null, route.description));

		StringBuilder arrow = new StringBuilder();
		TextBuilder.appendLabel(392, arrow, ": ");
		arrow.append(GeoFormat.formatCoordinateShort(route.position.lat));
		addItem(new Divider("", null, arrow.toString()));

		arrow = new StringBuilder();
		TextBuilder.appendLabel(393, arrow, ": ");
		arrow.append(GeoFormat.formatCoordinateLong(route.position.lon));
		addItem(new Divider("", null, arrow.toString()));

		GeoPoint lastGps = AppCore.getInstance().getGpsProvider().getLastPosition();
    	// A last position of exactly 0,0 counts as no fix and gives Double.MAX_VALUE, which is
    	// shown as ??. Otherwise the value from u.a is divided by 1000 before formatting, so 2500
    	// is passed on as 2.5.
    	double distance = lastGps.lat == 0 && lastGps.lon  == 0 ? Double.MAX_VALUE :
			u.a(route.position.lat, route.position.lon,
			       lastGps.lat, lastGps.lon);
		String distanceLabel = distance == Double.MAX_VALUE ? "??" :
			GeoFormat.formatDistance(distance / 1000);

		addItem(new Divider("", null, distanceLabel + " " + GeoFormat.distanceUnitSymbol() +
				" " + Strings.getString(512)));

		addItem(showOnMapButton = new LabelButton("", "madl",
				TextBuilder.appendResource(630, new StringBuilder("<"), ">")));
		addItem(navigateButton = new LabelButton("", "nadl",
				TextBuilder.appendResource(173, new StringBuilder("<"), ">")));
		addItem(addToRouteListButton = new LabelButton("", "wadl",
				TextBuilder.appendResource(636, new StringBuilder("<"), ">")));

	}
	
	public void onClick(Widget w) {
		if (w == firstButton) {
			MapView.getInstance().setScreen(child, true );
			return;
		}
		if (w == showOnMapButton) {
			MainController controller = MainController.getInstance();
			controller.setTrainingLayers(FollowMode.Free, null);
			AppCore.getInstance().getUserProfile().setExtendedParameter(
					"mapMode", "Free");
			controller.setMapCenter(route.position);
			// There is no return after this branch, so the remaining checks run and the click also
			// reaches super.onClick.
			controller.openScreen("map");
		}
		if (w == navigateButton) {
			int licenseLevel = AppConfig.licenseLevel;
			// The license check comes first, so below level 5 no waypoint is built.
			if (licenseLevel < 5) {
				MapView.getInstance().showToast(
						Strings.getString(613),
						Strings.getString(733));
				return;
			}
			Waypoint wp = new Waypoint();
			wp.name = route.name;
			wp.description = route.name + ", " + route.description;
			// The waypoint copies the place's name and position, is marked with kind PPL and
			// online scope, and the navigation menu opens directly on it.
			wp.kind = "PPL";
			wp.position = route.position;
			wp.scope = WaypointScope.online;
			MapView.getInstance().setScreen(new NavigationMenu(wp, false), true);
			return;
		}
		if (w == addToRouteListButton) {
			int licenseLevel = AppConfig.licenseLevel;
			if (licenseLevel < 5) {
				MapView.getInstance().showToast(
						Strings.getString(613),
						Strings.getString(733));
				return;
			}
			Waypoint wp = new Waypoint();
			wp.name = route.name;
			wp.description = route.name + ", " + route.description;
			wp.kind = "PPL";
			wp.position = route.position;
			// Unlike the navigate branch, this waypoint gets no scope before it is added to the
			// app's waypoint list; a confirmation dialog then returns to this screen.
			AppCore.getInstance().getWaypoints().add(wp);
            ContainerWidget dialog = new InputDialog(
                    1,
                    "returnToParent",
                    Strings.getString(153),
                    Strings.getString(637));
            dialog.setChild(this);
            MapView.getInstance().setScreen(dialog, true);
            return;
		}
		super.onClick(w);
	}
	
	public boolean onKeyUp(char characterCode, int keyCode, boolean shiftKeyDown) {
		// Back behaves like the second button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (secondButton != null) {
				secondButton.notifyListener();
				return true;
			}
		}
		return super.onKeyUp(characterCode, keyCode, shiftKeyDown);
	}

}
