/*
 * Shows route choices for one waypoint and dispatches clicks by item title: "beeline" sets a
 * straight track to it, "routing" opens a planning screen, and anything else, including the
 * optional "sameWayBack" item, goes to the base dialog.
 */
package de.alsanor.rungps_uv_full.j.a.d.route;

import app.core.AppCore;
import app.places.search.Waypoint;
import app.map.navigation.RouteTrack;
import app.text.Strings;
import d.a.a.a.map.MapView;
import d.a.a.a.map.Widget;
import app.ui.calendar.PagedListDialog;
import de.alsanor.rungps_uv_full.app.workers.MainController;

public class NavigationMenu extends PagedListDialog
{
	Waypoint screen;
	
	@Override
	public void onClick(Widget w)
	{
		if(w.getTitle() != null)
		{
			if(w.getTitle().equals("beeline"))
			{
				AppCore.getInstance().getRouteNavigator().setRoute(new RouteTrack(screen));
				// Without a listener the beeline route is still set, but the click falls through
				// to super.onClick.
				if(this.listener != null)
				{
					MainController.getInstance().openScreen("navigator");
					return;
				}
			}
			if(w.getTitle().equals("routing"))
			{
				MapView.getInstance().setScreen(new RoutingScreen(screen), true);
				return;
			}
		}
		super.onClick(w);
	}

	public NavigationMenu(Waypoint screen, 
			boolean showSameWayBack) 
	{
		super(Strings.getString(618));
		this.screen = screen;
		this.addItem("beeline", "blna", Strings.getString(616));
		if(showSameWayBack)
			addItem("sameWayBack", "sameWayBack", Strings.getString(168));
		this.addItem("routing", "rout", Strings.getString(617));
	}
}
