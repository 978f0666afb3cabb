/*
 * Makes the account registration call for an AccountPage away from the calling thread. It passes
 * the stored name and password plus the page's newsletter checkbox state to
 * UserRegistrar.register, then dismisses the progress display. A result of 2 shows a toast and
 * goes back; any other result shows a retry dialog whose child is the owning page.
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
 * Thread for account login
 */
class LoginThread extends Thread
{
	final AccountPage owner;

	@Override
	public void run()
	{
		UserProfile dataStore = AppCore.getInstance()
			.getUserProfile();
		MapView mapView = MapView.getInstance();
		
		UserRegistrar s = new UserRegistrar();
		int result = s.register(dataStore.userName, 
			dataStore.password, dataStore.placeholder,
		owner.newsletterBox.isChecked());
		
		ProgressUi.dismissProgress();
		
		// Any result other than 2 counts as failure and leads to the dialog below.
		if (result == 2)
		{
	        	mapView.showToast(
	        		"sportportal.example", Strings.get(744));
			
			// return to start page for login
			ScreenNavigator.instance.back();
			return;
		} else {
		        // Login failed, retry?
		        ContainerWidget w = new InputDialog(
		        	1, "returnToParent",
		        	"sportportal.example",
		        	Strings.get(745));
		        
		        w.setChild(owner);
		        
		        mapView.setScreen(w, true);       
		}
	}
	
	LoginThread(AccountPage own)
	{
		super();
		owner = own;
	}
}
