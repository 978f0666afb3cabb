/*
 * Lists the metrics of one registry group for a route as buttons. Keys that begin with '-' become
 * styled dividers, and when onlyAvailable is set only text-only metrics are kept. The first button
 * leads back to a fresh ReturnToParentMenu with the same route, flag and child, and all other
 * clicks go to the base list.
 */
package de.alsanor.rungps_uv_full.gui.main.infoview.menu;

import app.text.Strings;
import d.a.a.a.map.MapView;
import d.a.a.a.map.Widget;
import ui.select.Divider;
import ui.select.LabelButton;
import app.ui.calendar.ItemListView;
import de.alsanor.rungps_uv_full.infoview.InfoItem;
import de.alsanor.rungps_uv_full.infoview.MetricRegistry;
import app.util.TextBuilder;

import java.util.Vector;

public class SelectionMenu extends ItemListView
{
	String routeId;
	boolean onlyAvailable; 
	
	@Override
	public void onClick(Widget sender)
	{
		if(sender == firstButton)
		{
			ReturnToParentMenu sm = new ReturnToParentMenu(routeId, onlyAvailable);
			sm.setChild(child);
			MapView.getInstance().setScreen(sm, true);
			return;
		}
		super.onClick(sender);
	}
	
	public SelectionMenu(String routeId, String groupKey, boolean onlyAvailable)
	{
		// The screen id is "selectIB:" followed by the route id, so each route gets its own id.
		super(TextBuilder.concat("selectIB:", routeId), Strings.get(397), 
				MetricRegistry.getInstance().getMetricForPreference(routeId).getKey(), 
				Strings.get(634), Strings.get(88));
		
		this.routeId = routeId;
		this.onlyAvailable = onlyAvailable;
		setBounds(0, 0, MapView.getScreenWidth(), MapView.getScreenHeight());

		MetricRegistry iRegistry = MetricRegistry.getInstance();
		Vector<String> infoKeys = iRegistry.getKeysInGroup(groupKey);

		for (String key : infoKeys)
		{
			InfoItem info = iRegistry.getMetric(key);
			// Dividers are filtered by the same rule, so with onlyAvailable set a divider appears
			// only if its metric is text-only.
			if(onlyAvailable && !info.isTextOnly()) continue;
			
			LabelButton cmp;
			if (key.charAt(0) == '-')
			{
				// A key such as "-a" whose metric is named "Run" gives a divider reading "--- Run
				// ---", drawn in text style 1.
				cmp = new Divider(key, null, TextBuilder.start("--- ").append(
						info.getName()).append(" ---").toString());
				cmp.setTextStyle(1);
			} 
			else
			{
				cmp = new LabelButton(key, null, info.getName());
			}
			addItem(cmp);
		}
	}
}
