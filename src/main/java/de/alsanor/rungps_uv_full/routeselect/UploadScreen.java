/*
 * Shows one checkbox per site, a progress bar and a status line. The primary button starts a
 * worker thread that logs in first when box 0 is ticked, loads the training's points if needed,
 * and uploads to each ticked site in array order. Each success clears that site's pending flag,
 * and the worker ends on a dialog listing every site's result. The secondary button or back
 * cancels a running upload and asks the listener to return to the parent.
 */
package de.alsanor.rungps_uv_full.routeselect;

import android.view.KeyEvent;

import app.activity2.TrainingProfile;
import app.core.AppCore;
import app.net.ProgressBar;
import app.settings2.UserProfile;
import app.text.Strings;
import app.ui.calendar.ContainerWidget;
import app.ui.calendar.InputDialog;
import app.ui.calendar.PickerPanel;
import app.ui.container.ComponentGroup;
import app.ui.list.WrappedLabel;
import app.upload.RouteSearchClient;
import app.upload.TrackUploader;
import app.upload.UploadSite;
import d.a.a.a.map.MapView;
import d.a.a.a.map.Widget;
import ui.select.CheckBox;
import ui.skin.Skin;

/**
 * Uploads one training to the sites the user ticks (the app's site, GPSies, OSM, Fensanex, Google
 * Fit, Dropbox) on the thread "upload", then shows each site's result.
 */
public class UploadScreen extends PickerPanel implements Runnable {
	/**
	 * Index i of sites, siteNames and siteBoxes must name the same site. Index 0 must stay
	 * GPSSPORT, because run checks box 0 before logging in to that site.
	 */
	static final UploadSite[] sites = { UploadSite.GPSSPORT, UploadSite.GPSIES, UploadSite.OSM,
			UploadSite.FENSANEX, UploadSite.GOOGLEFIT, UploadSite.DROPBOX };
	/** The sites' names: the headers of their accounts on the user page. */
	static final int[] siteNames = { 789, 538, 537, 890, 893, 894 };

	TrainingProfile training;
	boolean includePhotos;
	ProgressBar progress = new ProgressBar();
	WrappedLabel statusLabel = new WrappedLabel("");
	CheckBox[] siteBoxes = new CheckBox[sites.length];
	Thread uploadThread;
	TrackUploader uploader;
	/**
	 * running blocks a second start while the worker runs. cancelled ends the site loop and
	 * suppresses the result dialog.
	 */
	boolean running, cancelled;

	/**
	 * @param includePhotos whether the pictures taken during the training go with it
	 */
	public UploadScreen(boolean includePhotos, TrainingProfile training) {
		super("", Strings.getString(420), Strings.getString(203), Strings.getString(88), new ComponentGroup());
		this.training = training;
		this.includePhotos = includePhotos;
		setBackgroundColor(Skin.bgColor);
		inputHandler.setBackgroundColor(backgroundColor);
		for (int i = 0; i < sites.length; i++) {
			siteBoxes[i] = new CheckBox(sites[i].name(), Strings.getString(siteNames[i]));
			siteBoxes[i].setBackgroundColor(backgroundColor);
			inputHandler.addChild(siteBoxes[i]);
		}
		inputHandler.addChild(progress);
		inputHandler.addChild(statusLabel);
	}

	public void onClick(Widget w) {
		if (w == secondaryField) {
			// A cancel stops only the uploader in use; the loop ends before the next site, and the
			// screen leaves at once without waiting for the worker.
			if (running) {
				cancelled = true;
				if (uploader != null) uploader.cancel();
			}
			listener.onToggle("returnToParent", true);
			return;
		}
		// After the worker starts the button is disabled; only a login error enables it again.
		if (w == primaryField && !running) {
			uploadThread = new Thread(this);
			uploadThread.setName("upload");
			uploadThread.start();
			primaryField.setEnabled(false);
		}
	}

	public void run() {
		running = true;
		UserProfile profile = AppCore.getInstance().getUserProfile();
		// the account on the app's own site is checked first, as its other screens do
		String error = null;
		// Example: box 0 ticked with an empty stored password makes string 206 the error, with no
		// server contact. Otherwise the login call's return is the error, and null lets the upload
		// go on.
		if (siteBoxes[0].isChecked()) {
			if (profile.userName == null || profile.password == null || profile.userName.length() == 0 || profile.password.length() == 0)
				error = Strings.getString(206);
			else
				error = new RouteSearchClient().login(profile.userName, profile.password, UploadSite.GPSSPORT);
		}
		if (error != null) {
			MapView.getInstance().showToast(Strings.getString(205), error);
			running = false;
			primaryField.setEnabled(true);
			return;
		}
		// A training that is not the live tracker and has no entries is loaded from storage first.
		// Holding its lock keeps others synchronizing on it out during the check and the load.
		synchronized (training) {
			if (training != AppCore.getInstance().getTracker() && training.getEntries().size() == 0)
				training.load();
		}
		StringBuilder result = new StringBuilder();
		boolean uploaded = false;
		// Each site gets a fresh uploader, kept in the field so a cancel reaches the one running.
		// A failure on one site doesn't stop the others.
		for (int i = 0; i < sites.length && !cancelled; i++) {
			if (!siteBoxes[i].isChecked()) continue;
			statusLabel.setText(Strings.getString(siteNames[i]));
			uploader = new TrackUploader(training, progress, includePhotos, false, sites[i]);
			boolean ok = uploader.upload();
			if (ok) {
				uploaded = true;
				markUploaded(sites[i]);
			}
			// One line per site: name, colon, then string 424 or 425; a failure adds the
			// uploader's message in parentheses when there is one.
			result.append(Strings.getString(siteNames[i])).append(": ").append(Strings.getString(ok ? 424 : 425));
			if (!ok && uploader.getMessage() != null) result.append(" (").append(uploader.getMessage()).append(')');
			result.append('\n');
		}
		// Saved once, and only if some site succeeded, so the cleared pending flags are stored.
		if (uploaded) training.saveTrainingXml(null);
		progress.setProgress(100);
		running = false;
		// A cancelled run still saves and fills the bar but shows no dialog, since the screen has
		// already left.
		if (cancelled) return;
		ContainerWidget dialog = new InputDialog(1, "returnToParent", Strings.getString(420), result.toString().trim());
		dialog.setChild(child);
		MapView.getInstance().setScreen(dialog, true);
	}

	/**
	 * Every site not listed, DROPBOX included, reaches default and clears the Dropbox flag.
	 */
	void markUploaded(UploadSite site) {
		switch (site) {
		case GPSSPORT: training.pendingUploadMain = false; break;
		case GPSIES: training.pendingUploadGpsies = false; break;
		case OSM: training.pendingUploadOsm = false; break;
		case FENSANEX: training.pendingUploadFensanex = false; break;
		case GOOGLEFIT: training.pendingUploadGoogleFit = false; break;
		default: training.pendingUploadDropbox = false;
		}
	}

	public boolean onKeyUp(char characterCode, int keyCode, boolean shiftKeyDown) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			secondaryField.notifyListener();
			return true;
		}
		return super.onKeyUp(characterCode, keyCode, shiftKeyDown);
	}

	public void setBounds(int x, int y, int width, int height) {
		super.setBounds(x, y, width, height);
		// Stacks the boxes in 24 dp rows with 4 dp gaps, so six boxes move the top down 6 × 28 =
		// 168 dp. The 30 dp bar follows, and the status label takes the remaining height.
		int m = MapView.dpToPixelsInt(4), row = MapView.dpToPixelsInt(24);
		int top = inputHandler.getTop() + m;
		for (CheckBox box : siteBoxes) {
			box.setBounds(inputHandler.getLeft() + m, top, inputHandler.getWidth() - 2 * m, row);
			top += row + m;
		}
		progress.setBounds(inputHandler.getLeft() + m, top + m, inputHandler.getWidth() - 2 * m, MapView.dpToPixelsInt(30));
		top = progress.getTop() + progress.getHeight() + m;
		statusLabel.setBounds(inputHandler.getLeft() + m, top, inputHandler.getWidth() - 2 * m, inputHandler.getTop() + inputHandler.getHeight() - top - m);
	}
}
