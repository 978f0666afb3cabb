/*
 * Signs in with the stored user name and password and runs a RouteUploader for "_current_.tml" in
 * the plan directory on a background thread. Progress appears in a bar under a text label. The
 * primary button starts the thread. The secondary button cancels a running sync by setting a flag,
 * cancelling the session, and interrupting and joining the thread, then reports to the listener.
 * On success the plan becomes the active track file and the training log is invalidated.
 */
package de.alsanor.rungps_uv_full.routeselect;

import app.core.AppCore;
import d.a.a.a.map.MapView;
import d.a.a.a.map.Widget;
import app.net.ProgressBar;
import app.text.Strings;
import app.trainingplan.TrainingPlan;
import app.ui.calendar.PickerPanel;
import app.ui.container.ComponentGroup;
import app.ui.list.WrappedLabel;
import app.upload.RouteSearchClient;
import app.upload.RouteUploader;
import app.upload.UploadSite;
import de.alsanor.rungps_uv_full.dialogs.TrainingLogScreen;
import ui.skin.Skin;

import java.io.File;

public class TmlSyncScreen extends PickerPanel implements Runnable {
	ProgressBar syncStatus = new ProgressBar();
	WrappedLabel syncLabel = new WrappedLabel(Strings.getString(525));
	Thread syncThread;
	/**
	 * run sets syncRunning on the worker thread. The cancel button sets syncCancelled, and run
	 * checks it after login and again after the transfer.
	 */
	boolean syncRunning = false;
	boolean syncCancelled = false;
	String username, password;
	/**
	 * It is created only after a successful login, so a cancel before that finds it null and skips
	 * the cancel and join.
	 */
	RouteUploader tmlSession = null;
	
	public TmlSyncScreen() {
		super("", Strings.getString(523), Strings.getString(524), Strings.getString(88), new ComponentGroup());
		setBackgroundColor(Skin.bgColor);
		inputHandler.setBackgroundColor(backgroundColor);
		inputHandler.addChild(syncLabel);
		inputHandler.addChild(syncStatus);
	}
	
	@Override
	public void onClick(Widget w) {
		if(w == primaryField && !syncRunning) {
			username = AppCore.getInstance().getUserProfile().userName;
			password = AppCore.getInstance().getUserProfile().password;
			// Missing or empty credentials show a toast, and no thread is started.
			if(username == null || password == null || 
					username.length() == 0 || password.length() == 0) {
				MapView.getInstance().showToast(Strings.getString(205), Strings.getString(206));
				return;
			}
			syncThread = new Thread(this);
			syncThread.setName("syncTML");
			syncThread.start();
			// Disabling the button keeps a second press from starting another thread.
			primaryField.setEnabled(false);
		}
		
		if(w == secondaryField && listener != null) {
			if(syncRunning) {
				syncCancelled = true;
				if(tmlSession != null) {
					tmlSession.cancel();
	            	if(syncThread != null) {
	            		try {
	            			syncThread.interrupt();
	            			// Waits at most 5000 ms for the thread. Exceptions from interrupt or
	            			// join are ignored, so the listener is still called.
	            			syncThread.join(5000);
	            		} catch(Exception e) {
	            		}
	            	}
				}
			}
			listener.onToggle("", true);
		}
	}
	
	@Override
	public boolean onKeyUp(char keyChar, int key, boolean shiftMode) {
		// 4: back key
		if(key == 4 && secondaryField != null) {
			secondaryField.notifyListener();
			return true;
		}
		return super.onKeyUp(keyChar, key, shiftMode);
	}
	
	@Override
	public void run() {
		syncRunning = true;
		RouteSearchClient s = new RouteSearchClient();
    	String error = s.login(username, password, UploadSite.GPSSPORT);
        if(error != null) {
        	MapView.getInstance().showToast(Strings.getString(205), error);
        	// A login error shows a toast and ends the thread before any file work.
        	return;
        }
        
        if(syncCancelled) return;
        
    	String url = TrainingPlan.getPlanDirectory();
    	// The plan directory is created first so the transfer has a target folder.
    	new File(url).mkdirs();
    	tmlSession = new RouteUploader(syncStatus, new WrappedLabel(""));
    	boolean b = tmlSession.upload(-1, "_current_.tml", url);
    	// After a cancel no result toast is shown, whether the transfer succeeded or not.
    	if(!syncCancelled) {
    		if(b) {
    			AppCore.getInstance().setTrackFile(new TrainingPlan(true));
    			TrainingLogScreen.getInstance().invalidate();
    			MapView.getInstance().showToast(Strings.getString(523), 
						Strings.getString(527));
    		} else {
    			MapView.getInstance().showToast(Strings.getString(523), 
    					tmlSession.getErrorMessage());
    		}
    	}
	}

	@Override
	public void setBounds(int left, int top, int width, int height) {
		super.setBounds(left, top, width, height);
		
		// If space is 8 px, the label sits 8 px below the panel top and the bar starts 24 px below
		// the label's bottom. Both are inset 8 px on each side.
		int space = MapView.dpToPixelsInt(4);
		syncLabel.setBounds(inputHandler.getLeft() + space, 
				inputHandler.getTop() + 1 * space, 
				inputHandler.getWidth() - 2 * space, MapView.dpToPixelsInt(100));
		syncStatus.setBounds(inputHandler.getLeft() + space, 
				inputHandler.getTop() + syncLabel.getHeight() + 3 * space, 
				inputHandler.getWidth() - 2 * space, MapView.dpToPixelsInt(30));
	}
}
