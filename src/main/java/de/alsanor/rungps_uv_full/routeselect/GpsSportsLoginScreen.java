/*
 * Shows a dialog that, once the primary button is pressed, logs in to the GPSSPORT site on a
 * background thread and then starts a RouteUploader that reports into this screen's progress bar
 * and message label. onClick starts run() on a new thread. run() checks the stored profile
 * credentials, logs in, and creates the uploader only if the cancel flag is still clear. Cancel
 * and the back key both go through the secondary button, which sets that flag under this screen's
 * monitor, cancels any existing uploader, interrupts the thread and notifies the listener.
 */
package de.alsanor.rungps_uv_full.routeselect;

import app.core.AppCore;
import app.net.ProgressBar;
import app.ui.calendar.PickerPanel;
import app.ui.container.ComponentGroup;
import app.ui.list.WrappedLabel;
import app.upload.RouteSearchClient;
import app.upload.RouteUploader;
import app.upload.UploadSite;
import app.text.Strings;
import d.a.a.a.map.MapView;
import d.a.a.a.map.Widget;

/**
 * Screen that logs in to the GPSSPORT site and then runs the route upload.
 */
public class GpsSportsLoginScreen extends PickerPanel implements Runnable {

	/**
	 * Handed to the RouteUploader together with messageLabel so the upload can show its progress,
	 * and laid out between the user label and the message label.
	 */
	ProgressBar separator = new ProgressBar();
	WrappedLabel userLabel = new WrappedLabel(Strings.getString(204));
	WrappedLabel messageLabel = new WrappedLabel("");
	RouteUploader uploader = null;
	Thread uploadThread;
	/** Set when the dialog is dismissed; guarded by this screen's monitor. */
	private boolean cancelled = false;

	public GpsSportsLoginScreen() {
		super("", Strings.getString(202), Strings.getString(203), Strings
				.getString(88), new ComponentGroup());

		inputHandler.setBackgroundColor(backgroundColor);

		inputHandler.addChild(userLabel);
		inputHandler.addChild(separator);
		inputHandler.addChild(messageLabel);

		messageLabel.setColor(0xFF000000);
		messageLabel.setTextSize(MapView.scaleFloat(10));
	}

	@Override
	public void onClick(Widget source) {
		// The uploader check stops a second upload once one exists, and disabling the button
		// covers the time before run() creates the uploader.
		if ((source == primaryField) && (uploader == null)) {
			primaryField.setEnabled(false);
			uploadThread = new Thread(this);
			uploadThread.start();
		}
		if ((source == secondaryField) && (listener != null)) {
			// dialog has been cancelled
			synchronized (this) {
				// Written under the monitor that run() holds while it checks this flag and creates
				// the uploader, so a cancel that lands first stops run() before any upload starts.
				cancelled = true;
			}
			if (uploader != null) {
				uploader.cancel();
				if(uploadThread != null)
				{
					try { uploadThread.interrupt(); } catch(Exception ie) {}
				}
			}
			// Closes the dialog through the listener whether or not an upload was running.
			listener.onToggle("", true);
		}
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

	@Override
	public void run() {
		String userName = AppCore.getInstance().getUserProfile().userName;
		String password = AppCore.getInstance().getUserProfile().password;
		// Missing or empty credentials end the run with a toast before any network call.
		if ((userName == null) || (password == null) || (userName.length() == 0)
				|| (password.length() == 0)) {
			MapView.getInstance().showToast(Strings.getString(205),
					Strings.getString(206));
			return;
		}

		RouteSearchClient client = new RouteSearchClient();
		// login gives null on success and otherwise an error text, which becomes the toast
		// message.
		String error = client.login(userName, password, UploadSite.GPSSPORT);
		if (error != null) {
			MapView.getInstance().showToast(Strings.getString(205), error);
			return;
		}

		// Checking the cancel flag and creating the uploader in one synchronized block keeps a
		// cancel from slipping in between the two steps.
		synchronized (this) {
			if (cancelled) {
				return;
			}
			uploader = new RouteUploader(separator, messageLabel);
			uploader.start();
		}
	}

	@Override
	public void setBounds(int x, int y, int width, int height) {
		super.setBounds(x, y, width, height);

		// Widgets are stacked with a 4 dp inset: an 80 dp user label, then the 30 dp progress bar
		// whose top is the label's height plus seven paddings below the container top, then the
		// message label below the bar; with 8 px padding the bar starts at container top + label
		// height + 56.
		int padding = MapView.dpToPixelsInt(4);
		userLabel.setBounds(inputHandler.getLeft() + padding, inputHandler
				.getTop()
				+ padding, inputHandler.getWidth() - 2 * padding, MapView
				.dpToPixelsInt(80));

		separator.setBounds(inputHandler.getLeft() + padding, inputHandler
				.getTop()
				+ userLabel.getHeight() + 7 * padding, inputHandler.getWidth()
				- 2 * padding, MapView.dpToPixelsInt(30));

		int top = separator.getTop() + separator.getHeight();

		messageLabel.setBounds(inputHandler.getLeft() + padding, top, inputHandler
				.getWidth()
				- 2 * padding, inputHandler.getHeight() - top - padding);
	}
}
