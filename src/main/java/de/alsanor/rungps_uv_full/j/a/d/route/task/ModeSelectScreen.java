/*
 * Offers a list of travel modes for route planning and remembers the choice. The constructor fills
 * the list from three parallel arrays and preselects the mode stored under the profile key
 * "vehicle". A click writes the chosen button's title to both the planner and that same profile
 * key, refreshes the vehicle button of the RoutePlannerScreen held in child and returns to it.
 */
package de.alsanor.rungps_uv_full.j.a.d.route.task;

import android.view.KeyEvent;

import app.text.Strings;
import app.core.AppCore;
import d.a.a.a.map.MapView;
import d.a.a.a.map.Widget;
import app.ui.calendar.ItemListView;
import ui.select.LabelButton;
import app.ui.widget.BaseWidget;

public class ModeSelectScreen extends ItemListView
{
	// Identification strings
	static final String [] modeKeys = {
		"beeline",                // 0
		"foot",                   // 1
		"bicycle",                // 2
		"mountainBike",           // 3
		"racingBike",             // 4
		"motorcar",               // 5
		"carShortest"             // 6
	};
	
	// Localized titles
	static final String [] modeTitleKeys = {
		Strings.get(945),            // 0
		Strings.get(621),            // 1
		Strings.get(622),            // 2
		Strings.get(787),            // 3
		Strings.get(788),            // 4
		Strings.get(623),            // 5
		Strings.get(786)             // 6
	};
	
	/**
	 * The constructor loop reads all three arrays with one index, so they must keep the same order
	 * and at least the length of modeKeys, or the loop throws ArrayIndexOutOfBoundsException.
	 */
	static final String [] modeIconNames = {
		"beeline",
		"sp_walking", 
		"sp_cycling", 
		"sp_mountainbiking",
		"sp_race_biking",
		"sp_driving", 
		"sp_motorcycling"
	};
	
	public ModeSelectScreen()
	{
		super ("rpModeSelect", 
			Strings.get(951), "-",
			Strings.get(88), null);
				
		// Falls back to "foot" when nothing is stored. A stored value that matches no key leaves
		// currentIndex at 0, the first entry; a stored "motorcar" selects index 5.
		String currentMode = AppCore.getInstance().getUserProfile().getExtendedString("vehicle", 
			"foot");
		
        int index = 0;
        int currentIndex = 0;
        for (int i = 0; i < modeKeys.length; i++)
		{
            String modeKey = modeKeys[i];
            String title = modeTitleKeys[i];
            String modeIconName = modeIconNames[i];
			addItem (new LabelButton(modeKey, modeIconName, title));
			if (modeKey.equals(currentMode)) currentIndex = index;
			index++;
		}
		
		setSelected(currentIndex);
	}
	
	// --- Base class overrides ---
	
	@Override
	public void onClick (Widget w)
	{
		if (w instanceof LabelButton)
        {
			// The title goes to both places, so the constructor reads this mode back from
			// "vehicle" and preselects it the next time the list opens.
			AppCore.getInstance().getRouteNavigator().getPlanner().setVehicleType(w.getTitle());
			AppCore.getInstance().getUserProfile().setExtendedParameter("vehicle",
				w.getTitle());
			((RoutePlannerScreen)child).updateVehicleButton();
        }
		
		MapView.getInstance().setScreen(child, true);
	}
	
	// --- Base class overrides ---
	@Override
	public boolean onKeyUp(char chr, int keyCode, boolean repeated)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// Default: cancel
			BaseWidget bw = secondButton;
			// Back acts like pressing the second button, or the first one when there is no second.
			// It returns true so the base class does not also handle the key.
			if (bw == null) bw = firstButton;
			bw.notifyListener();
		
			return true;
		}

	        return super.onKeyUp (chr, keyCode, repeated);
	}

}
