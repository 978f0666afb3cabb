/*
 * Lists the sports from ActivityTypes as label buttons sorted by label, in either select mode or
 * remove mode. Select mode highlights and scrolls to the tracker's current sport and appends a
 * remove entry. That entry, and the first button in remove mode, each replace this screen with a
 * new SportSelectMenu of the other mode that keeps the same child screen.
 */
package de.alsanor.rungps_uv_full.dialogs;

import de.alsanor.framework.rungps.coreuv.gui.android.TextInputItem;
import app.core.AppCore;
import app.activity.ActivityTypes;
import app.text.Strings;
import d.a.a.a.map.MapView;
import d.a.a.a.map.Widget;
import app.ui.calendar.ItemListView;
import ui.select.Divider;
import ui.select.LabelButton;
import app.ui.widget.BaseWidget;
import java.util.Collections;

public class SportSelectMenu extends ItemListView
{
	boolean removeMode = false;

	public SportSelectMenu(boolean removeMode)
	{
		// The screen name, title and button texts all depend on the mode; remove mode passes null
		// as its last text.
		super("sport" + (removeMode ? "Remove" : "Select"),
				removeMode ? Strings.get(90) : Strings.get(87), "-",
				removeMode ? Strings.get(88) : Strings.get(89),
				removeMode ? null : Strings.get(88));

		this.removeMode = removeMode;
		ActivityTypes store = AppCore.getInstance().getActivityTypes();
		int i = 0;
		for (String cat : (java.util.List<String>) store)
		{
			String sportTp = "sp_" + cat;
			// Sports the store does not mark as shown use the icon "sp_default".
			if (!store.isShown(cat)) sportTp = "sp_default";
			addItem(new LabelButton(cat, sportTp, store.canonicalName(cat)));
		}
		// Sorting happens before the search below, so the counter i matches each button's sorted
		// position.
		Collections.sort(items, new MenuItemComparator(this));

		if (!removeMode)
		{			
			String name = AppCore.getInstance().getTracker().sport;
			for (BaseWidget b : items)
			{
				if (b instanceof LabelButton)
					if (((LabelButton) b).getTitle().equals(name))
					{
						setSelected(i);
						scrollTo(i);
						// When the match sits at least two rows from the top, the list scrolls
						// back two rows so entries show above the selection.
						if(topIndex >= 2)
						{
							int scrollIdx = topIndex - 2;
							scrollTo(scrollIdx);
						}
					}
				i++;
			}

			// The divider and remove entry are added after the selection loop, so they stay below
			// the sorted sports and are not counted by it.
			addItem(new Divider("", null, ""));
			addItem(new LabelButton("_remove_", "del", "<" + Strings.get(90) + ">"));
		}
	}

	@Override
	public void onClick(Widget b)
	{
		if (removeMode)
		{
			if (b == firstButton)
			{
				SportSelectMenu ssm = new SportSelectMenu(false);
				ssm.setChild(child);
				MapView.getInstance().setScreen(ssm, true);
			}
			else super.onClick(b);
		}
		else
		{
			if ("_remove_".equals(b.getTitle()))
			{
				SportSelectMenu ssm = new SportSelectMenu(true);
				ssm.setChild(child);
				MapView.getInstance().setScreen(ssm, true);
			}
			else if (b == firstButton)
			{			
				// When showProUpgradeDialog returns true, no input screen is opened.
				if(ProUpgradeHelper.showProUpgradeDialog()) return;
				MapView m = MapView.getInstance();
				String caption = Strings.get(91);
				Strings.get(148);
				m.setScreen(new TextInputItem("newSport", caption, ""), true);
			}
			else if (b == secondButton && child != null)
			{
				MapView.getInstance().setScreen(child, true);
			}
			else super.onClick(b);
		}
	}
	
	@Override
	public boolean onKeyUp(char key, int keyCode, boolean shift)
	{
		if (keyCode == 4)
		{
			// Key code 4 fires the second button if it exists, else the first, and is always
			// consumed.
			if (secondButton != null) secondButton.notifyListener();
			else firstButton.notifyListener();			
			return true;
		}
		return super.onKeyUp(key, keyCode, shift);
	}
}
