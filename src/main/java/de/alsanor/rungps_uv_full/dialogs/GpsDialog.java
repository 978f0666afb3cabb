/*
 * Builds a dialog whose body is a grid of info panels laid out from the saved "$gps2" screen
 * entry, and whose primary button switches the tracking mode between outdoor and indoor pedometer.
 * The constructor fills sectionViews from the route's slots and sets the button text from the
 * current mode. Before each layout, setBounds blanks repeated special panels. A primary click
 * disables both buttons until reset() re-enables them, flips the mode in TrackingManager and shows
 * a titled message for the new mode, and the back key acts like the secondary button.
 */
package de.alsanor.rungps_uv_full.dialogs;

import java.util.Vector;

import android.view.KeyEvent;

import de.alsanor.rungps_uv_full.infoview.InfoMapPanel;
import de.alsanor.rungps_uv_full.infoview.MetricRegistry;
import de.alsanor.rungps_uv_full.j.a.f.map.TrainingProfileListener;
import de.alsanor.rungps_uv_full.screens.Preferences;
import de.alsanor.rungps_uv_full.screens.RouteEntry;
import de.alsanor.rungps_uv_full.tracking.TrackingManager;
import de.alsanor.rungps_uv_full.tracking.TrackingMode;
import app.text.Strings;
import d.a.a.a.map.MapView;
import d.a.a.a.map.Widget;
import app.ui.calendar.PickerPanel;
import app.ui.container.LayoutContainer;
import ui.skin.Skin;

public class GpsDialog extends PickerPanel implements TrainingProfileListener
{
    /**
     * Keys of the special panel kinds that setBounds allows only once; filled at the end of the
     * constructor.
     */
    Vector visibleSectionNames = new Vector();
    /**
     * Every InfoMapPanel created from the route's slots, in slot order; setBounds walks this
     * order, so the earliest panel with a key is the one kept.
     */
    Vector sectionViews = new Vector();
    LayoutContainer contentPanel;

	public GpsDialog()
	{
        super("",  Strings.getString(661), "-",Strings.getString(73), null);
        inputHandler = contentPanel = new LayoutContainer();
        setBackgroundColor(Skin.getColor("dialogBG"));
        RouteEntry route = Preferences.getInstance().findScreen("$gps2");
        // With no stored "$gps2" entry the dialog has no panels and no special keys, and the
        // primary button text and title2 stay as the superclass left them.
        if(route == null) return;
        contentPanel.applyLayout(route.getLayout());
        // One panel per slot, given the dialog's background and registered both in sectionViews
        // and as a child of the layout container.
        for(int map = 0; map < route.getSlotCount(); map++) {
        	InfoMapPanel block = new InfoMapPanel(route.getInfoButtonKey(map));
            block.setBackgroundColor(backgroundColor);
            sectionViews.add(block);
            inputHandler.addChild(block);
        }
		visibleSectionNames.add("diagram");
		visibleSectionNames.add("map");
		visibleSectionNames.add("heading");
		visibleSectionNames.add("trainingStartStop");
		visibleSectionNames.add("lapSelect");
        TrackingMode mode = TrackingManager.getInstance().getMode();
        // The button shows string 924 in outdoor mode and 926 otherwise; title2 gets the text
        // onClick uses as the message title for the current mode.
        primaryField.setText(mode == TrackingMode.outdoor ? Strings.getString(924) : Strings.getString(926));
        if (mode == TrackingMode.outdoor)
        	title2 = Strings.getString(926) + " (" + Strings.getString(661) + ")";
        else
        	title2 = Strings.getString(924);
	}

	@Override
	public void reset()
	{
		// Re-enables the two buttons that onClick disables, so no further toggle can start before
		// this is called.
		primaryField.setEnabled(true);
		secondaryField.setEnabled(true);
	}
	
	@Override
	public void onClick(Widget widget) 
	{
		if (widget == primaryField) {
			primaryField.setEnabled(false);
			secondaryField.setEnabled(false);
			// Outdoor switches to indoor pedometer, and any other mode switches to outdoor.
			TrackingMode mode = TrackingManager.getInstance().getMode();
			mode = mode == TrackingMode.outdoor ? TrackingMode.indoorPedometer : TrackingMode.outdoor;
			TrackingManager.getInstance().setMode(mode);
			// The message text is chosen by the new mode, and each '|' in it becomes a line break.
			MapView.getInstance().showTitledMessage("gpsDialog",
					mode == TrackingMode.outdoor
						? Strings.getString(926) + " (" + Strings.getString(661) + ")"
				        : Strings.getString(924),
				    (mode == TrackingMode.outdoor 
				        ? Strings.getString(933) 
				        : Strings.getString(932)).replace('|', '\n'));			
		} else
			super.onClick(widget);
	}
	
	@Override
	public boolean onKeyUp(char character, int keyPressedAction, boolean alt)
	{
		// Back counts as a press of the secondary button and is consumed; if that button is null
		// the key goes to the superclass.
		if (keyPressedAction == KeyEvent.KEYCODE_BACK) {
			if (secondaryField != null) {
				secondaryField.notifyListener();
				return true;
			}
		}
		return super.onKeyUp(character, keyPressedAction, alt);
	}
	
    @Override
    public void setBounds(int x, int y, int width, int height)
    {  	
    	// each of the special sections may appear only once
    	Vector uniqueIDs = new Vector();
    	// Example: panel keys map, speed, map keep the first map and set the second map's metric
    	// preference to "empty"; speed is not a special key and is left alone.
    	for(InfoMapPanel section : (Vector<InfoMapPanel>) sectionViews) {
    		String key = section.getInfo().getKey();
    		if(visibleSectionNames.contains(key)) {
    			if(uniqueIDs.contains(key)) MetricRegistry.getInstance().setPreference(section.getMetricKey(), "empty", true);
    			else uniqueIDs.add(key);
    		}
    	}
        // Duplicates are marked before the superclass lays out the panels, and the check repeats
        // on every call.
        super.setBounds(x, y, width, height);       
    }
}
