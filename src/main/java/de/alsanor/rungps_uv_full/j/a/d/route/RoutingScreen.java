/*
 * Lets the user pick a vehicle and dynamic rerouting, then plans a route to the source waypoint on
 * a background thread. The constructor lays out the widgets and loads both choices from the user
 * profile. The primary button starts run() on a new thread, which saves the choices, calls
 * startRoute with titleField as its progress bar, and then shows an error toast or toggles to the
 * navigator screen. The secondary button cancels through the shared stopped flag and notifies the
 * listener.
 */
package de.alsanor.rungps_uv_full.j.a.d.route;

import android.view.KeyEvent;
import app.core.AppCore;
import app.places.search.Waypoint;
import app.settings2.UserProfile;
import app.routing.planner.RoutePlanner;
import app.text.Strings;
import d.a.a.a.map.MapView;
import d.a.a.a.map.Widget;
import ui.select.CheckBox;
import ui.select.ChoiceButton;
import app.ui.calendar.PickerPanel;
import app.ui.list.WrappedLabel;
import app.ui.container.ComponentGroup;
import app.net.ProgressBar;
import ui.skin.Skin;

public class RoutingScreen extends PickerPanel implements Runnable
{
	WrappedLabel statusView;
	CheckBox dynamicReroutingCheckbox;
	ChoiceButton vehicleChooser;
	
	public RoutingScreen(Waypoint source) 
	{
		super("", Strings.getString(618), Strings.getString(148), Strings.getString(88),
				new ComponentGroup());
		
		String str = Strings.getString(619);
		statusView = new WrappedLabel(str);
		str = Strings.getString(620);
		dynamicReroutingCheckbox = new CheckBox("dynRel", str);  
		str = Strings.getString(154);
		// Option order matters: run() maps the selected index to a vehicle string by position, and
		// the constructor maps the stored string back to the same positions.
		vehicleChooser = new ChoiceButton("vehicle", str,
				new String [] {Strings.getString(621), 
						Strings.getString(622),
						Strings.getString(787),
						Strings.getString(788),
						Strings.getString(623),
						Strings.getString(786) }, 
					0);
		
		stopped = false;
		running = false;
		this.source = source;
		
		inputHandler.addChild(titleField);
		inputHandler.addChild(statusView);
		setBackgroundColor(Skin.bgColor);
		
        UserProfile dataStore = AppCore.getInstance().getUserProfile();
        dynamicReroutingCheckbox.setChecked(dataStore.getExtendedBoolean("dynamicRerouting", false));
        dynamicReroutingCheckbox.setBackgroundColor(backgroundColor);
        inputHandler.addChild(dynamicReroutingCheckbox);
        
        // An unknown or absent stored vehicle keeps index 0, the first option, which run() saves
        // as "foot".
        String ve = dataStore.getExtendedString("vehicle", "foot");
        int vi = 0;
        if(ve.equals("bicycle")) { vi = 1; } // bicycle
        else if(ve.equals("mountainBike")) { vi = 2; } // mountainbike
        else if(ve.equals("racingBike")) { vi = 3; } // racingbike
        else if(ve.equals("motorcar")) { vi = 4; } // motor car
        else if(ve.equals("carShortest")) { vi = 5; } // shortest
        vehicleChooser.setSelectedIndex(vi);
        vehicleChooser.setBackgroundColor(backgroundColor);
        inputHandler.addChild(vehicleChooser);

	}
	
	@Override
	public void onClick(Widget w) 
	{
		if(w == primaryField)
		{
			if(! running)
			{
				worker = new Thread(this);
				worker.start();
				primaryField.setEnabled(false);
			}
		}
		if(w == secondaryField)
		{
			if(running)
			{
				// run() checks stopped after startRoute returns, so a cancelled plan shows no
				// toast and does not switch screens.
				stopped = true;
				AppCore.getInstance().getRouteNavigator().getPlanner().cancelPlanning();
				if(worker != null)
				{
					try { worker.interrupt(); }
					catch(Exception ex) {}
				}
			}
			listener.onToggle("", true);
		}
	}
	
	@Override
	public boolean onKeyUp(char key, int keyCode, boolean shiftDown) 
	{
		// Key code 23 toggles the rerouting checkbox; 21 and 22 are consumed with no effect, so
		// the base class never sees them.
		if(keyCode == 23)
		{
			dynamicReroutingCheckbox.setChecked(! dynamicReroutingCheckbox.isChecked());
			return true;
		}
		if(keyCode == 21)
		{
			return true;
		}
		if(keyCode == 22)
		{
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_BACK) 
		{
			// Back acts like pressing the secondary button, which cancels any running plan.
			if(secondaryField != null)
			{
				secondaryField.notifyListener();
				return true;
			}
		}
		return super.onKeyUp(key, keyCode, shiftDown);
	}
	
	@Override
	public void setBounds(int left, int top, int width, int height) {
		super.setBounds(left, top, width, height);

		// The layout uses a 3 dp margin a and reserves 70 dp b at the bottom of inputHandler. With
		// 1 px per dp and a 400 px high area, the status label gets 400-70-9 = 321 px, the
		// progress bar starts 321 px down with 30 px height, the vehicle chooser spans 354 to 374
		// and the checkbox 377 to 397.
		int a = MapView.dpToPixelsInt(3), b = MapView.dpToPixelsInt(70);
		
		int x = inputHandler.getTop() + inputHandler.getHeight() - b, h = MapView.dpToPixelsInt(30);
	
		statusView.setBounds(inputHandler.getLeft() + a, 
				inputHandler.getTop(),
				inputHandler.getWidth() - a - a, 
				inputHandler.getHeight() - b - a - a - a);
		titleField.setBounds(inputHandler.getLeft() + a, x - a - a - a, inputHandler.getWidth() - a - a, h);
		
		vehicleChooser.setBounds(inputHandler.getLeft() + a,
				titleField.getTop() + titleField.getHeight() + a,
				inputHandler.getWidth() - a - a, MapView.dpToPixelsInt(20));
		
		dynamicReroutingCheckbox.setBounds(inputHandler.getLeft() + a,
				vehicleChooser.getTop() + vehicleChooser.getHeight() + a,
				inputHandler.getWidth() - a - a, MapView.dpToPixelsInt(20));
	}

	Waypoint source;
	ProgressBar titleField = new ProgressBar();
	Thread worker;
	boolean stopped;
	boolean running;
	
	@Override
	public void run() 
	{
		this.running = true;
		
		RoutePlanner r = AppCore.getInstance().getRouteNavigator().
			getPlanner();

		boolean dynamicRerouting = this.dynamicReroutingCheckbox.isChecked();

		String vehicleType = null;
		int index = vehicleChooser.getSelectedIndex();
		
		switch(index)
		{
		case 0: vehicleType = "foot"; break;
		case 1: vehicleType = "bicycle"; break;
		case 2: vehicleType = "mountainBike"; break;
		case 3: vehicleType = "racingBike"; break;
		case 4: vehicleType = "motorcar"; break;
		case 5: vehicleType = "carShortest"; break;
		default: vehicleType = "motorcar"; break;
		}
		
		UserProfile p = AppCore.getInstance().getUserProfile();
		p.setExtendedParameter("vehicle", vehicleType);
		// The boolean is stored as the string "true" or "false" and read back by
		// getExtendedBoolean in the constructor.
		p.setExtendedParameter("dynamicRerouting", "" + dynamicRerouting);
		r.setVehicleType(vehicleType);
		
		// The String result decides the outcome: null leads to the navigator screen, and any other
		// value is appended to the failure toast.
		String errorMsg = AppCore.getInstance().getRouteNavigator().startRoute(source.position, this.titleField);
		if(stopped)
			return;
		if(errorMsg != null)
		{
			MapView.getInstance().showToast(Strings.getString(618), 
					Strings.getString(628) + " " + errorMsg);
		}
		else
			if(this.listener != null)
				this.listener.onToggle("navigatorScreen", true);
	}
}
