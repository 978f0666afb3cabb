/*
 * Builds the info menu for a tapped map point. loadPosition turns the tap into a geo position and
 * looks for a map entry (a waypoint or an interval). If no waypoint is set, it also looks for a
 * track point. buildInfoItems then adds a title, the coordinates, the distance from the last GPS
 * position and action buttons chosen by what was found. onClick dispatches on the clicked button's
 * title string to route search, navigation, creating or editing a waypoint, focus-on-user mode,
 * the description or a web link.
 */
package de.alsanor.rungps_uv_full.dialogs;

import android.support.v4.media.session.u;
import de.alsanor.rungps_uv_full.app.workers.MainController;
import de.alsanor.rungps_uv_full.routeselect.RouteSearchScreen;
import app.core.AppCore;
import app.activity2.Interval;
import app.activity2.TrackPoint;
import app.places.search.Waypoint;
import app.places.search.WaypointScope;
import app.geo.units.GeoFormat;
import app.location.tracker.LocationTracker;
import app.map.model.FollowMode;
import app.map.model.LocationEntry;
import app.map.model.MapPainter;
import app.text.Strings;
import help.HelpLauncher;
import d.a.a.a.map.MapView;
import d.a.a.a.map.Widget;
import app.ui.calendar.InputDialog;
import app.ui.calendar.ItemListView;
import ui.select.Divider;
import ui.select.LabelButton;
import app.config.AppConfig;
import app.location.model.GeoPoint;
import app.location.model.IntPoint;

public class NavigationMenu extends ItemListView
{
	/**
	 * Position the menu describes; it is replaced by loadPosition or setWaypoint.
	 */
	GeoPoint position = new GeoPoint();
	LocationEntry overlayItem;
	Waypoint waypoint;
	TrackPoint trackPoint;
	Interval pushupItem;

	/**
	 * u.Y() reading taken at the last loadPosition; onTouchUp compares against it.
	 */
	long lastTapTime = 0;

	public NavigationMenu()
	{
		super("", Strings.get(469), "-", Strings.get(73), null);
	}

	/**
	 * Only sets the fields; the item list shows the waypoint after buildInfoItems runs.
	 */
	public void setWaypoint(Waypoint wp)
	{
		this.waypoint = wp;
		// position now shares the waypoint's GeoPoint object, so a change to one shows in the
		// other.
		position = wp.position;
	}

	public LocationEntry getOverlayItem()
	{
		return this.overlayItem;
	}

	/**
	 * @param mapModel 
	 * @param screenX negative => use the map model's own screen position
	 * @param screenY negative => use the map model's own screen position
	 */
	public void loadPosition(MapPainter mapModel, int screenX, int screenY)
	{
		lastTapTime = u.Y();
		
		// Position aktualisieren
		if(screenX < 0 || screenY < 0)
		{
			screenX = mapModel.getScreenX();
			screenY = mapModel.getScreenY();
		}
		GeoPoint mapCenterPosition = LocationTracker.getCurrentPosition(false);
		// The y coordinate is flipped against the map height before conversion: with height 800
		// and screenY 100, the point passed is (screenX, 700).
		this.position = mapModel.toGeoPoint(new IntPoint(screenX, mapModel.getHeight() - screenY), mapCenterPosition);

		// Waypoint suchen
		overlayItem = mapModel.findEntry(false, screenX, screenY);
		// Only a hit sets waypoint or pushupItem; neither is reset when findEntry returns null or
		// another type, and trackPoint is searched only while no waypoint is set.
		if (overlayItem != null && overlayItem.data instanceof Waypoint)
			this.waypoint = (Waypoint) overlayItem.data;
		else if (overlayItem != null && overlayItem.data instanceof Interval)
			this.pushupItem = (Interval) overlayItem.data;

		// TrackPoint suchen
		if(this.waypoint == null)
			trackPoint = mapModel.findTrackPoint(AppCore.getInstance().getTracker(), screenX, screenY);

		// Einträge erstellen
		buildInfoItems();
	}

	/**
	 * Later checks overwrite the title number, so an interval beats a track point, which beats any
	 * waypoint. For example, a temp waypoint of kind "WIK" gets 550 only while trackPoint and
	 * pushupItem are null.
	 */
	public void buildInfoItems()
	{
		int titelNr = 19;
		if(waypoint != null) 
		{
			// Waypoints that are neither temp nor online get one title whatever their kind; the
			// kind is consulted only for temp and online ones.
			if(waypoint.scope != WaypointScope.temp && waypoint.scope != WaypointScope.online)
				titelNr = 153;
			else if(waypoint.kind.equals("USR"))
				titelNr = 223;
			else if(waypoint.kind.equals("TPA"))
				titelNr = 577;
			else if(waypoint.kind.equals("WIK"))
				titelNr = 550;
			else
				titelNr = 552;
		}
			
		if(trackPoint != null)
			titelNr = 470;			
		
		if(pushupItem != null)
			titelNr = 882;
		
		// Titel der Dialogbox
		title3 = Strings.get(titelNr);		
		
		if(waypoint != null)
			addItem(new Divider("", "wp_" + waypoint.kind, waypoint.name));
			
		if(pushupItem != null)
		{
			// Interval rows show duration, distance divided by 1000 (2500 gives 2.5) and start
			// time; the last two are prefixed with "@".
			String s = Strings.get(103) + ": " + 
					GeoFormat.formatElapsed(pushupItem.getDuration());			
			addItem(new Divider("", "pushup", s));
			s = "@" + Strings.get(22) + ": " 
					+ GeoFormat.formatDistance(pushupItem.distance / 1000.0);			
			addItem(new Divider("", null, s));
			s = "@" + Strings.get(86) + ": " +
					GeoFormat.formatDateTime(pushupItem.startTime, true);
			addItem(new Divider("", null, s));
		}			
			
		String s =
			Strings.get(392) + ": " +
			GeoFormat.formatCoordinateShort(position.lat);
		addItem(new Divider("", null, s));
		s =	Strings.get(393) + ": " + 
				GeoFormat.formatCoordinateShort(position.lon);
		addItem(new Divider("", null, s));
		// distance from the last known position, unknown while there is none
		double distance = Double.MAX_VALUE;
		// A last position of exactly 0,0 counts as none, leaving distance at Double.MAX_VALUE,
		// which is printed as "??".
		GeoPoint lastPoint = AppCore.getInstance().getGpsProvider().getLastPosition();
		if (lastPoint.lat != 0.0 || lastPoint.lon != 0.0)
		{
			distance = u.a(position.lat, position.lon, lastPoint.lat, lastPoint.lon);
		}
		String distanceUnit = GeoFormat.distanceUnitSymbol();
		// A known distance from u.a is divided by 1000 before formatting; the unit symbol and the
		// trailing text are appended in both cases.
		String distanceString = distance == Double.MAX_VALUE ? "??" :
			GeoFormat.formatDistance((distance / 1000));
		distanceString += " " + distanceUnit + " " + Strings.get(512);
		addItem(new Divider("", null, distanceString));

		if (trackPoint != null)
		{
			// The track point's elapsed time is formatted from its sequence value.
			s = Strings.get(86) + ": " + GeoFormat.formatElapsed(trackPoint.sequence);
			addItem(new Divider("", null, s));
			s = Strings.get(22) + ": " + GeoFormat.formatDistanceOneDecimal(trackPoint.distance / 1000.0)
					+ " " + GeoFormat.distanceUnitSymbol();
			addItem(new Divider("", null, s));
			s = Strings.get(63) + ": " + GeoFormat.formatDistanceOneDecimal(trackPoint.speed) + " "
					+ GeoFormat.speedUnitSymbol();
			addItem(new Divider("", null, s));
		}
		
		// Without a waypoint only the create button appears. With one, the description button
		// needs a non-empty description and the link button needs a geonameId starting with
		// "http:". Stored waypoints get the edit button, and temp or online ones of kind "USR" or
		// "TPA" get the focus button.
		if(waypoint == null)
		{     
			LabelButton b = new LabelButton("crWP", "wadl", 
					"<" + Strings.get(473) + ">");
			addItem(b);
		}
		else
		{
			if(waypoint.description != null && waypoint.description.length() > 0)
			{
				LabelButton b2 = new LabelButton("opWI", "list", 
						"<" + Strings.get(waypoint.kind.equals("WIK") ? 549 : 690) + ">");
				addItem(b2);
			}
			
			if(waypoint.geonameId != null && waypoint.geonameId.length() > 0 && waypoint.geonameId.startsWith("http:"))
			{
				LabelButton b3 = new LabelButton("brWI", "madl", 
						"<" + Strings.get(548) + ">");
				addItem(b3);
			}
			
			if(waypoint.scope != WaypointScope.temp && waypoint.scope != WaypointScope.online)
			{
				LabelButton b = new LabelButton("edWP", "edde", 
						"<" + Strings.get(534) + ">");
				addItem(b);
			}
			else
			{
				if(waypoint.kind.equals("USR") || waypoint.kind.equals("TPA"))
				{	
					LabelButton b2 = new LabelButton("foUS", "trcdl", 
							"<" + Strings.get(554) + ">");
					addItem(b2);
				}
			}
		}			
		// The navigate and find-routes buttons are appended in every case.
		LabelButton b = new LabelButton("nav", "nadl", 
				"<" + Strings.get(471) + ">");
		addItem(b);
		// Any '|' in the label is replaced by a space.
		s =	"<" + Strings.get(498).replace('|', ' ') + ">";
		addItem(new LabelButton("findRoutes", "frdl", s));
	}	

	@Override
	public void onClick(Widget b)
	{
		String title = b.getTitle();
		// wp is a fresh waypoint holding only a copy of the current coordinates. Route search and
		// "crWP" use it as is; "nav" swaps in the found waypoint when there is one.
		Waypoint wp = new Waypoint();
		wp.position.lat = position.lat;
		wp.position.lon = position.lon;		
		if("findRoutes".equals(title))
		{
			RouteSearchScreen sf = new RouteSearchScreen();
			sf.setStartPoint(wp.position);
			MapView.getInstance().setScreen(sf, true);
		}
		else if ("nav".equals(title))
		{
			// Navigation needs licenseLevel 5 or more; below that a toast is shown and nothing
			// else happens.
			if(AppConfig.licenseLevel < 5)
			{
				MapView.getInstance().showToast(
						Strings.get(613), Strings.get(733));
				return;
			}
			if (waypoint != null)
				wp = waypoint;
			else
			{
				// A point with no waypoint is navigated to as a temp waypoint.
				wp.scope = WaypointScope.temp;
			}
			MapView.getInstance().setScreen(new de.alsanor.rungps_uv_full.j.a.d.route.NavigationMenu(wp, false), true);
		}
		else if ("crWP".equals(title))
			MapView.getInstance().setScreen(new WaypointDialog(wp, false), true);
		else if ("edWP".equals(title))
		{
			WaypointDialog wd = new WaypointDialog(waypoint, true);
			wd.setTitle("");
			MapView.getInstance().setScreen(wd, true);
		}
		else if("foUS".equals(title))
		{
			AppCore.getInstance().getUserProfile().setExtendedParameter("mapMode", "FocusOnUser");
			MainController.getInstance().setTrainingLayers(FollowMode.FocusOnUser, waypoint);
			// After the mode is stored and the layers are set, the click is also passed to the
			// base list.
			super.onClick(b);
		}
		else if ("opWI".equals(title))
		{
			if(waypoint != null)
			{
				String description = waypoint.description;
				if ( description == null || description.length() == 0)
					description = Strings.get(75);
				MapView m = MapView.getInstance();
				InputDialog d = new InputDialog(1, "returnToParent", 
						waypoint.name, description, true);
				// This menu is set as the input dialog's child, which the dialog gets along with
				// the "returnToParent" action.
				d.setChild(this);
				m.setScreen(d, true);
			}
		}
		else if ("brWI".equals(title))
		{
			if(waypoint != null) 
				if(waypoint.geonameId != null && waypoint.geonameId.length() > 0)
				{
					// The geonameId string itself is opened as the URL.
					HelpLauncher.openUrl(waypoint.geonameId, false);
				}
		}
		else
		{
			super.onClick(b);
		}
	}
	
	@Override
	public boolean onKeyUp(char key, int keyCode, boolean shift)
	{
		// Key code 4 fires the first button when there is one; otherwise the base class handles
		// it.
		if (keyCode == 4)
		{
			if (firstButton != null)
			{
				firstButton.notifyListener();
				return true;
			}
		}
		return super.onKeyUp(key, keyCode, shift);
	}
	
	@Override
	public boolean onTouchUp(int x, int y)
	{
		// ignore touches right after the menu was opened by a tap
		if(u.Y() - lastTapTime < 333) return false;
		return super.onTouchUp(x, y);
	}

}
