/*
 * Uploads the owner WaypointDialog's waypoint on a worker thread, after logging in with the stored
 * user name and password. The upload runs only when login returns null. Every path ends the same
 * way: it closes the progress indicator and shows a one-button message dialog whose child is the
 * owner, so the user returns there.
 */
package de.alsanor.rungps_uv_full.dialogs;

import app.core.AppCore;
import app.settings2.UserProfile;
import app.ui.calendar.ContainerWidget;
import app.ui.calendar.InputDialog;
import app.text.Strings;
import app.upload.PlacemarkUploader;
import app.upload.RouteSearchClient;
import app.upload.UploadSite;
import d.a.a.a.map.MapView;
import de.alsanor.framework.rungps.coreuv.gui.android.ProgressUi;

class LoginCheckThread extends Thread
{
	final WaypointDialog owner;
	
	LoginCheckThread(WaypointDialog owner)
	{
		super();
		this.owner = owner;
	}
	
	public void run()
	{
		UploadSite site = UploadSite.GPSSPORT;
		
		RouteSearchClient client = new RouteSearchClient();
	    UserProfile config = AppCore.getInstance().getUserProfile();
	    // A non-null login result stops the work here: nothing is uploaded, and the message dialog
	    // uses texts 205 and 206 instead.
	    if(client.login(config.userName, config.password, site) != null)
	    {
	    	ProgressUi.dismissProgress();
	    	ContainerWidget dlg = new InputDialog(1, "returnToParent", 
	                Strings.get(205), Strings.get(206));
	    	dlg.setChild(owner);
	    	MapView.getInstance().setScreen(dlg, true);
	    	return;
	    }
	    
	    PlacemarkUploader pu = new PlacemarkUploader();
	    boolean ok = pu.uploadPlacemark (owner.waypoint);
	    
	    ProgressUi.dismissProgress();
	    // Success shows text 697; failure joins texts 425 and 493 with a period and a space.
	    String message = ok ? Strings.get(697)
	    		: Strings.get(425) + ". " + Strings.get(493);
	    
	    ContainerWidget dlg = new InputDialog(1, "returnToParent", 
	            Strings.get(420), message);
	    dlg.setChild(owner);
	    MapView.getInstance().setScreen(dlg, true);
	}
}
