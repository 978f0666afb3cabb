/*
 * Lists stored waypoints sorted by name, skipping online ones and the kinds "USR", "TPA" and
 * "WIK". In select mode, picking an entry opens navigation to it; otherwise it opens the waypoint
 * for editing. Outside select mode, a license level of 6 or more also adds a GPX export of the
 * listed waypoints. The last selected index is static, so a new menu reopens on it.
 */
package de.alsanor.rungps_uv_full.dialogs;

import de.alsanor.rungps_uv_full.j.a.d.route.NavigationMenu;
import app.core.AppCore;
import app.places.search.Waypoint;
import app.places.search.WaypointList;
import app.places.search.WaypointNameComparator;
import app.places.search.WaypointScope;
import app.text.Strings;
import d.a.a.a.map.MapView;
import d.a.a.a.map.Widget;
import app.ui.calendar.ItemListView;
import ui.select.Divider;
import ui.select.LabelButton;
import app.config.AppConfig;
import app.gpx.GpxParser;
import java.io.File;
import java.util.Collections;
import java.util.Vector;

public class WaypointListMenu extends ItemListView
{
	/**
	 * Kept in step with the list: element k belongs to item k, because each addItem is paired with
	 * an add. The divider and GPX entries added later have no waypoint.
	 */
	Vector<Waypoint> waypoints = new Vector<Waypoint>();	
	LabelButton gpxItem;
	boolean selectMode;
	
	static int lastSelected = 0;

	public WaypointListMenu(boolean selectMode)
	{
		super("", Strings.get(59), "-", 
				Strings.get(selectMode ? 164 : 89),
				Strings.get(73));
		this.selectMode = selectMode;
		WaypointList wps = AppCore.getInstance().getWaypoints();
		// The list's monitor is held while it is sorted and read.
		synchronized(wps) {
			synchronized(wps) {
				Collections.sort(wps, new WaypointNameComparator(wps));
			}
			for(Waypoint wp : wps)
			{
				if("USR".equals(wp.kind)) continue;
				if("TPA".equals(wp.kind)) continue;
				if("WIK".equals(wp.kind)) continue;
				if(wp.scope == WaypointScope.online) continue;
				addItem(new LabelButton( "", "wp_" + wp.kind, wp.name));
				waypoints.add(wp);
			}
		}
		
		if(this.selectMode && waypoints.size() == 0)
		{
			// With nothing to select, the second button moves into the first slot and the second
			// slot is cleared.
			firstButton = secondButton;
			secondButton = null;
		}
		
		// Restored only when inside the current item range; index 0 is never set here.
		if(lastSelected > 0 && lastSelected < items.size()) setSelected(lastSelected);
		
		if(!selectMode)
		{
			addItem(new Divider("", null, ""));
			
			if(waypoints.size() > 0)
			{
				// Export is offered only when at least one waypoint is listed and licenseLevel is
				// 6 or more.
				if(AppConfig.licenseLevel >= 6)
				{
					String title			
					 = "<" + Strings.get(299) + ">";
					gpxItem = new LabelButton( "", "GPX", title);
					addItem(gpxItem);
				}
			}						
		}
	}
		
	@Override
	public void onClick(Widget b)
	{
		// The selection is stored in the static field before any branch runs, including the
		// export.
		int i = lastSelected = selectedIndex;
		if(b == gpxItem)
		{
			// Export	
			Vector<Waypoint> v = new Vector<Waypoint>();
			// The exported copies carry only the name and the position.
			for(Waypoint wp : waypoints)
			{
				Waypoint gwp = new Waypoint();
				gwp.name = wp.name;
				gwp.position.lat = wp.position.lat;
				gwp.position.lon = wp.position.lon;
				v.add(gwp);
			}
			GpxParser gpxController = new GpxParser();
			gpxController.getWaypoints().addAll(v);
			// The output path is the export directory, a separator and "waypoints.gpx".
			String outfile = AppCore.getInstance().getExportDir() + "" + File.separatorChar + "waypoints.gpx";
            String r = gpxController.write(outfile);
            String summary;
            // A null result means success: "$f" in the message is replaced by the path, with a
            // space added after each backslash. Otherwise the returned text follows the error
            // message.
            if (r == null) summary = Strings.get(300).replace("$f", outfile.replace("\\", "\\ "));
            else summary = Strings.get(301) + " " + r;
			String caption = Strings.get(218);
			MapView m = MapView.getInstance();
			m.showTitledMessage("waypointsDialog", caption, summary);
		} 
		else if (b instanceof LabelButton)
		{
			// The selected index picks the waypoint through the parallel order of items and
			// waypoints.
			Waypoint wp = waypoints.elementAt(i);
			if (selectMode)
			{
				MapView.getInstance().setScreen(new NavigationMenu(wp, false), true);
			} 
			else
			{
				WaypointDialog wd = new WaypointDialog(wp, true);
				MapView.getInstance().setScreen(wd, true);
			}
		}
		else
		{
			Waypoint wp = null;
			if(b == firstButton)
			{
					if(selectMode)
					{
						// With no waypoints this falls through to the base class.
						if (waypoints.size() > 0) 
						{
							wp = waypoints.elementAt(i);
							MapView.getInstance().setScreen(new NavigationMenu(wp, false), true);
							return;
						}
					} else {
						// Outside select mode the first button opens an empty WaypointDialog for a
						// new waypoint.
						MapView.getInstance().setScreen(new WaypointDialog(null, false), true);
						return;
				}
			}
			super.onClick(b);
		}
	}
	
	@Override
	public boolean onKeyUp(char key, int keyCode, boolean shift)
	{
		if (keyCode == 4)
		{
			// Key code 4 fires the second button when present; otherwise the base class handles
			// it.
			if (secondButton != null)
			{
				secondButton.notifyListener();
				return true;
			}
		}
		return super.onKeyUp(key, keyCode, shift);
	}
}
