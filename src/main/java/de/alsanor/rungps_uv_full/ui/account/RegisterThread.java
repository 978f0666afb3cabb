/*
 * Makes the account registration call for a LoginScreen away from the calling thread. It sends the
 * stored name and password, with false as the last argument, to UserRegistrar.register and then
 * dismisses the progress the screen showed. A result of 1 shows a toast and goes back; any other
 * result shows a dialog that returns to the owning form.
 */
package de.alsanor.rungps_uv_full.ui.account;

import app.text.Strings;
import app.core.AppCore;
import app.settings2.UserProfile;
import app.settings2.UserRegistrar;
import d.a.a.a.map.MapView;
import app.ui.calendar.ContainerWidget;
import app.ui.calendar.InputDialog;
import de.alsanor.framework.rungps.coreuv.gui.android.ProgressUi;

/**
 * Thread for account registration
 */
class RegisterThread extends Thread
{
	final LoginScreen owner;

	@Override
	public void run()
	{
		// Register
		UserProfile dataStore = AppCore.getInstance()
			.getUserProfile();
		MapView mapView = MapView.getInstance();
		
		UserRegistrar s = new UserRegistrar();
		int result = s.register(dataStore.userName, 
			dataStore.password, dataStore.placeholder, false);
		
		ProgressUi.dismissProgress();
		
		if (result == 1)
		{
	        	mapView.showToast(
	        		"sportportal.example", Strings.get(743));
			
			// return to start page for login
			ScreenNavigator.instance.back();
			return;
		} else {
		        // Registration failed
		        ContainerWidget w = new InputDialog(
		        	1, "returnToParent",
		        	"sportportal.example",
		        	Strings.get(206));
		        
		        // The owner becomes the dialog's child, so closing the dialog leads back to the
		        // login form.
		        w.setChild(owner);
		        
		        mapView.setScreen(w, true);       
		}
	}
	
	RegisterThread(LoginScreen own)
	{
		super();
		owner = own;
	}
}
