/*
 * Builds a list screen of metric groups from the registry and preselects the group that holds the
 * metric currently set for the route. Clicking a group button opens a SelectionMenu for that
 * group. The route id, the availability flag and this screen's child are passed along, so the two
 * menus hand the same child back and forth.
 */
package de.alsanor.rungps_uv_full.gui.main.infoview.menu;

import app.text.Strings;
import d.a.a.a.map.MapView;
import d.a.a.a.map.Widget;
import ui.select.LabelButton;
import app.ui.calendar.ItemListView;
import de.alsanor.rungps_uv_full.infoview.MetricRegistry;
import de.alsanor.rungps_uv_full.infoview.SortableInfo;

import java.util.List;

public class ReturnToParentMenu extends ItemListView
{
	String routeId;
	boolean onlyAvailable;
	String title8, trackKey;  
	
	@Override
	public void onClick(Widget sender)
	{
		if(sender instanceof LabelButton)
		{
			// The clicked button's title becomes the group key that SelectionMenu uses to look up
			// its entries.
			SelectionMenu sm = new SelectionMenu(routeId, sender.getTitle(),
					onlyAvailable);
			sm.setChild(child);
			MapView.getInstance().setScreen(sm, true);
		}
		else super.onClick(sender);
	}
	
	public ReturnToParentMenu(String routeId, boolean onlyAvailable)
	{
		super("returnToParent", Strings.get(662), 
				MetricRegistry.getInstance().getMetricForPreference(routeId).getKey(), 
				Strings.get(634), Strings.get(88));
		
		this.routeId = routeId;
		this.onlyAvailable = onlyAvailable;
		
		MetricRegistry iRegistry = MetricRegistry.getInstance();
		trackKey = iRegistry.getMetricForPreference(routeId).getKey();
		title8 = iRegistry.getGroup(trackKey);
		
		for(SortableInfo si : (List<SortableInfo>) iRegistry.getEntries())
			addItem(new LabelButton(si.getText(), "trdl", si.getLocalizedText()));
		
		// Highlights the group found in the two lookups above.
		selectItem(title8); 
	}
}
