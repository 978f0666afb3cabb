/*
 * Sorts widgets by LabelButton label using case-sensitive String.compareTo. Any pair where either
 * side is not a LabelButton compares as equal, and the constructor keeps no reference to the menu.
 */
package de.alsanor.rungps_uv_full.dialogs;

import ui.select.LabelButton;
import app.ui.widget.BaseWidget;
import java.util.Comparator;

public class MenuItemComparator implements Comparator
{
	public int compare(Object arg0, Object arg1)
	{
		BaseWidget o1 = (BaseWidget)arg0;
		BaseWidget o2 = (BaseWidget)arg1;
		if(o1 instanceof LabelButton && o2 instanceof LabelButton)
		{
			LabelButton l1 = (LabelButton)o1;
			LabelButton l2 = (LabelButton)o2;
			return l1.getLabel().compareTo(l2.getLabel());
		}
		return 0;
	}

	public MenuItemComparator(SportSelectMenu menu)
	{
	}
}
