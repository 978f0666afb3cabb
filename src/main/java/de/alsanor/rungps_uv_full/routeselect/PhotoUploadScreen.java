/*
 * Lets the user pick photos for a training and upload them to the GPSSPORT site. Picked photos are
 * held by the ActivityResultDispatcher singleton, which the constructor clears. updateCounts reads
 * its photos and bitmaps to set the count label, the thumbnail grid and the clear button, and it
 * runs on every draw and after pick or clear clicks. The primary button starts run() on a thread
 * named "upload", which logs in with the profile credentials and then hands the training and
 * progress bar to a PhotoUploadTask. Cancel and back set the cancelled flag, cancel the task if
 * one exists, interrupt the thread and close the dialog through the listener.
 */
package de.alsanor.rungps_uv_full.routeselect;

import android.graphics.Canvas;

import app.activity2.TrainingProfile;
import app.core.AppCore;
import app.gps.ActivityResultDispatcher;
import app.gps.PhotoUploadTask;
import app.net.BitmapGrid;
import app.net.ProgressBar;
import app.ui.calendar.PickerPanel;
import app.ui.container.ComponentGroup;
import app.ui.list.WrappedLabel;
import app.ui.widget.TextWidget;
import app.upload.RouteSearchClient;
import app.upload.UploadSite;
import app.text.Strings;
import d.a.a.a.map.MapView;
import d.a.a.a.map.Widget;
import ui.skin.Skin;

/**
 * Screen for picking pictures and uploading them for a training.
 */
public class PhotoUploadScreen extends PickerPanel implements Runnable {

	/**
	 * The training whose photos are uploaded, passed to PhotoUploadTask.upload.
	 */
	TrainingProfile activity;
	
	ProgressBar spacer;
	WrappedLabel infoLabel;
	WrappedLabel countLabel;
	BitmapGrid picList;
	TextWidget pickImageButton;
	TextWidget clearPicsButton;
	Thread uploadThread;
	PhotoUploadTask uploaderTask = null;
	
	/**
	 * Both flags are plain fields shared between the UI thread and the upload thread. uploading is
	 * set at the start of run() and is not cleared in this class, while cancelled is read by run()
	 * between its steps.
	 */
	boolean uploading = false;
	boolean cancelled = false;

	public PhotoUploadScreen(TrainingProfile parent) {
		// Text 897 has its '|' characters replaced with spaces for use as the title.
		super("", Strings.getString(897).replace('|', ' '), 
				Strings.getString(895), Strings.getString(88), new ComponentGroup());
		
		spacer = new ProgressBar();
		infoLabel = new WrappedLabel(Strings.getString(899));
		countLabel = new WrappedLabel("");
		pickImageButton = new TextWidget("pickImage", Strings.getString(900));
		clearPicsButton = new TextWidget("clearPics", Strings.getString(901));
		picList = new BitmapGrid(MapView.dpToPixelsInt(30));
		
		setBackgroundColor(Skin.bgColor);
		inputHandler.setBackgroundColor(backgroundColor);
		
		inputHandler.addChild(infoLabel);
		inputHandler.addChild(spacer);
		
		pickImageButton.setListener(this);
		inputHandler.addChild(pickImageButton);
	
		clearPicsButton.setListener(this);
		clearPicsButton.setEnabled(false);
		inputHandler.addChild(clearPicsButton);
		
		inputHandler.addChild(countLabel);
		inputHandler.addChild(picList);
	
		activity = parent;
		
		// clear previously picked pictures
		ActivityResultDispatcher.getInstance().clear();	
	}
	
	/**
	 * Replaces the "$n" placeholder of text 902 with the number of picked photos (3 photos puts
	 * "3" where "$n" was), enables the clear button only when at least one photo exists, and
	 * pushes the current bitmaps into the grid.
	 */
	private void updateCounts() {
		int picCount = ActivityResultDispatcher.getInstance().getPhotos().size();
		clearPicsButton.setEnabled(picCount > 0);
		String s = Strings.getString(902).replace("$n", String.valueOf(picCount)  );
		countLabel.setText(s);
		picList.setBitmaps(ActivityResultDispatcher.getInstance().getBitmaps());
	}

	@Override
	public void onClick(Widget source) {
		// uploading only turns true once the thread runs, so the button is disabled here to block
		// a second press in that gap.
		if ((source == primaryField) && (!uploading)) {
			primaryField.setEnabled(false);
			uploadThread = new Thread(this);
			uploadThread.setName("upload");
			uploadThread.start();
		}
		// Because of the else-if chain, every click other than pick or clear ends at the return
		// below and skips updateCounts, and that includes the primary button; onDraw refreshes the
		// counts on the next draw.
		if(source == pickImageButton) {
			ActivityResultDispatcher.getInstance().pickImage(false);
		} else if(source == clearPicsButton) {
			ActivityResultDispatcher.getInstance().clear();
		} else {
			if ((source == secondaryField) && (listener != null)) {
				// dialog has been cancelled
				if (uploading) {
					cancelled = true;
					// Replaces the field with a new ProgressBar that is never added to the
					// container; a task that is already running keeps the bar it was given.
					spacer = new ProgressBar();
					if(uploaderTask != null)
					{
						uploaderTask.cancel();
						if(uploadThread != null)
						{
							try { uploadThread.interrupt(); } catch(Exception ie) { ie.printStackTrace(); }
						}
					}
				}
				// Passes the screen title to the listener, where the other screens here pass an
				// empty string.
				listener.onToggle(title, true);
			}
			return;
		}
		updateCounts();
	}

	@Override
	public boolean onKeyUp(char character, int keyCode, boolean altPressed) {
		// "back" key was pressed
		if (keyCode == 4 && secondaryField != null) {
			// back button
			secondaryField.notifyListener();
			return true;
		}

		return super.onKeyUp(character, keyCode, altPressed);
	}

	/**
	 * Refreshes the picture count and thumbnails before drawing.
	 */
	@Override
	public void onDraw(Canvas c) {
		updateCounts();
		super.onDraw(c);
	}

	@Override
	public void run() {
		// Set at the top of run() so the onClick guard treats every later primary press as an
		// upload in progress.
		uploading = true;
		
		UploadSite site = UploadSite.GPSSPORT;
		
		// login to gpssport
		if(!cancelled) {
			String userName = AppCore.getInstance().getUserProfile().userName;
			String password = AppCore.getInstance().getUserProfile().password;
			if ((userName == null) || (password == null) || (userName.length() == 0)
					|| (password.length() == 0)) {
				MapView.getInstance().showToast(Strings.getString(205),
						Strings.getString(206));
				return;
			}
	
			RouteSearchClient client = new RouteSearchClient();
			String error = client.login(userName, password, site);
			// A login error after cancel is not shown; the cancel check below ends the run instead.
			if (error != null && !cancelled) {
				MapView.getInstance().showToast(Strings.getString(205), error);
				return;
			}
		}
		
		// upload pictures
		if (cancelled) {
			return;
		}
		
		// Created only after a successful login with no cancel seen; upload runs on this worker
		// thread and reports through the bar held in spacer at this moment.
		uploaderTask = new PhotoUploadTask();
		uploaderTask.upload(activity, spacer);
	}

	@Override
	public void setBounds(int x, int y, int width, int height) {
		super.setBounds(x, y, width, height);

		// Stacked with a 4 dp inset: a 75 dp info label, the 30 dp progress bar directly below it,
		// then the pick and clear buttons side by side two paddings under the bar, each half the
		// width minus two paddings, then a 30 dp count label, with the thumbnail grid filling the
		// space down to the bottom bar.
		int padding = MapView.dpToPixelsInt(4);
		
		infoLabel.setBounds(inputHandler.getLeft() + padding, inputHandler
				.getTop()
				+ padding, inputHandler.getWidth() - 2 * padding, MapView
				.dpToPixelsInt(75));

		spacer.setBounds(inputHandler.getLeft() + padding, infoLabel.getTop()
				+ infoLabel.getHeight(), inputHandler.getWidth() - 2 * padding, MapView
				.dpToPixelsInt(30));
		
		pickImageButton.setBounds(inputHandler.getLeft() + padding, spacer.getTop() + 
				spacer.getHeight() + 2 * padding,
				inputHandler.getWidth() / 2 - 2 * padding, MapView.dpToPixelsInt(30));
		
		// The clear button starts at the horizontal midpoint plus one padding, the same inset the
		// pick button has from the left edge.
		clearPicsButton.setBounds(inputHandler.getLeft() + padding + inputHandler.getWidth() / 2, 
				spacer.getTop() + spacer.getHeight() + 2 * padding,
				inputHandler.getWidth() / 2 - 2 * padding, MapView.dpToPixelsInt(30));
		
		countLabel.setBounds(inputHandler.getLeft() + padding, pickImageButton.getTop() + 
				pickImageButton.getHeight(), inputHandler.getWidth() - 2 * padding, MapView.dpToPixelsInt(30));
		
		// Grid height is the panel height less the count label's bottom edge and the bottom bar;
		// for example, height 800, a count label ending at 300 and a 60 px bar give 440.
		int bitmapHeight = height - countLabel.getTop() - countLabel.getHeight() - bottomBar.getHeight(); 
		picList.setBounds(inputHandler.getLeft() + padding, countLabel.getTop() + 
				countLabel.getHeight(), inputHandler.getWidth() - 2 * padding, bitmapHeight);
	}
}
