/*
 * Builds a dialog from the saved "$hrm" screen entry, with info panels in a grid and a primary
 * button that connects or disconnects the heart-rate provider. A click disables both buttons,
 * shows a progress indicator and starts HrmOnThread or HrmOffThread, chosen by the provider's
 * state at click time. That thread dismisses the progress indicator, shows the outcome and
 * refreshes the button label. The label is also recomputed on every draw, and setBounds blanks
 * repeated special panels as GpsDialog does.
 */
package de.alsanor.rungps_uv_full.dialogs;

import java.util.Vector;

import android.graphics.Canvas;
import android.view.KeyEvent;

import de.alsanor.framework.rungps.coreuv.gui.android.ProgressUi;
import de.alsanor.rungps_uv_full.infoview.InfoMapPanel;
import de.alsanor.rungps_uv_full.infoview.MetricRegistry;
import de.alsanor.rungps_uv_full.j.a.f.map.TrainingProfileListener;
import de.alsanor.rungps_uv_full.screens.Preferences;
import de.alsanor.rungps_uv_full.screens.RouteEntry;
import app.text.Strings;
import app.core.AppCore;
import app.ant.session.HeartRateProvider;
import d.a.a.a.map.Widget;
import app.ui.calendar.PickerPanel;
import app.ui.container.LayoutContainer;
import ui.skin.Skin;

public class HrmDialog extends PickerPanel implements TrainingProfileListener
{
    Vector visibleSectionNames = new Vector();
    Vector sectionViews = new Vector();
    LayoutContainer contentPanel;
    
	public HrmDialog()
	{
        super("",  Strings.getString(845), "-",Strings.getString(73), null);
        inputHandler = contentPanel = new LayoutContainer();
        setBackgroundColor(Skin.getColor("dialogBG"));
        RouteEntry route = Preferences.getInstance().findScreen("$hrm");
        // Returning here skips updateToggleLabel, so the button text is first set on the next
        // draw.
        if(route == null) return;
        contentPanel.applyLayout(route.getLayout());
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
		updateToggleLabel();
	}

	@Override
	public void reset()
	{
		primaryField.setEnabled(true);
		secondaryField.setEnabled(true);
	}
	
	public void updateToggleLabel()
	{
		// The provider is looked up on each call, so the label reflects the connection state at
		// that moment.
		HeartRateProvider hmui = AppCore.getInstance().getHeartRateProvider();
		primaryField.setText(
				Strings.getString(hmui.isConnected() ? 409 : 408));
	}
	
	@Override
	public void onClick(Widget widget) 
	{
		if (widget == primaryField) {
			primaryField.setEnabled(false);
			secondaryField.setEnabled(false);
			HeartRateProvider hmui = AppCore.getInstance().getHeartRateProvider();
			// The action is the opposite of the state at click time: connected starts
			// HrmOffThread, disconnected starts HrmOnThread.
			final boolean onOffSwitch = !hmui.isConnected();
			// Progress is shown here and dismissed by the started thread; both buttons stay
			// disabled until reset() runs.
			ProgressUi.showProgress();
			Thread t = onOffSwitch ? new HrmOnThread(this) : new HrmOffThread(this);
			t.start();
		} else
			super.onClick(widget);
	}
	
	@Override
	public boolean onKeyUp(char character, int keyPressedAction, boolean alt)
	{
		if (keyPressedAction == KeyEvent.KEYCODE_BACK) {
			if (secondaryField != null) {
				secondaryField.notifyListener();
				return true;
			}
		}
		return super.onKeyUp(character, keyPressedAction, alt);
	}
	
    @Override
    public void onDraw(Canvas canvas)
    {
    	// Refreshing before the superclass draws keeps the label in step with connection changes
    	// made while the dialog is open.
    	updateToggleLabel();
    	super.onDraw(canvas);
    }

    @Override
    public void setBounds(int x, int y, int width, int height)
    {  	
    	// each of the special sections may appear only once
		Vector uniqueIDs = new Vector();
    	// Keeps the first panel for each special key and marks later ones "empty", before the
    	// superclass lays them out.
    	for(InfoMapPanel section : (Vector<InfoMapPanel>) sectionViews) {
    		String key = section.getInfo().getKey();
    		if(visibleSectionNames.contains(key)) {
    			if(uniqueIDs.contains(key)) MetricRegistry.getInstance().setPreference(section.getMetricKey(), "empty", true);
    			else uniqueIDs.add(key);
    		}
    	}
        super.setBounds(x, y, width, height);       
    }
}
