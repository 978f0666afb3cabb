/*
 * Collects the settings for a route search, which are a site (destination) and a sport. On the
 * primary button it runs a ClosebyTrackFinder on a thread named "findRoutes", starting from either
 * a preset point or the last GPS fix. run() maps the chosen site index to GPSSPORT, GPSIES or
 * OUTDOORACTIVE and saves both choices in the user profile so the constructor can restore them. It
 * then shows an error dialog or a DownloadableRouteList. The searching and cancelled flags are
 * shared between the UI thread and the worker, and cancel stops the finder and waits briefly for
 * the thread before closing.
 */
package de.alsanor.rungps_uv_full.routeselect;

import java.util.Vector;

import app.core.AppCore;
import app.net.ProgressBar;
import app.ui.calendar.ContainerWidget;
import app.ui.calendar.InputDialog;
import app.ui.calendar.PickerPanel;
import app.ui.container.ComponentGroup;
import app.ui.list.WrappedLabel;
import app.geo.units.GeoFormat;
import app.location.model.GeoPoint;
import app.routing.planner.ClosebyTrackFinder;
import app.upload.UploadSite;
import ui.select.ChoiceButton;
import app.text.Strings;
import d.a.a.a.map.MapView;
import d.a.a.a.map.Widget;
import ui.skin.Skin;

/**
 * Screen for searching routes near a start point.
 */
public class RouteSearchScreen extends PickerPanel implements Runnable {

	WrappedLabel label = new WrappedLabel(Strings.getString(504));
	ChoiceButton destinationField = new ChoiceButton("", Strings.getString(509),
			GeoFormat.splitString(Strings.getString(478), '|'), 0);
	ChoiceButton sportField = new ChoiceButton("",
			Strings.getString(87), AppCore.getInstance()
					.getActivityTypes().getActivityNames(), 0);
	ProgressBar separator = new ProgressBar();
	/**
	 * True while the destination choice is highlighted; clicks and up/down keys switch it, and
	 * setPressed keeps the look of the two buttons in step. run() reads both choices either way.
	 */
	boolean useDestination = true;

	boolean searching = false;
	boolean cancelled = false;
	/**
	 * Created inside run(), so a cancel only reaches it once it exists.
	 */
	ClosebyTrackFinder finder = null;
	Thread searchThread;

	GeoPoint startPoint = null;

	public RouteSearchScreen() {
		super("", Strings.getString(505),
				Strings.getString(506), Strings.getString(73),
				new ComponentGroup());
		setBackgroundColor(Skin.bgColor);
		inputHandler.setBackgroundColor(backgroundColor);

		// create all widgets
		inputHandler.addChild(label);

		destinationField.setBackgroundColor(backgroundColor);
		destinationField.setListener(this);
		destinationField.setPressed(true);
		// The stored destination is restored by its option text, and the stored sport by its
		// canonical name, because run() saves the sport in its original form.
		String lastDest = AppCore.getInstance().getUserProfile()
				.getExtendedString("findRoutesDestination", null);
		if (lastDest != null)
			destinationField.selectOption(lastDest);
		inputHandler.addChild(destinationField);

		sportField.setBackgroundColor(backgroundColor);
		sportField.setListener(this);
		String lastSport = AppCore.getInstance().getUserProfile()
				.getExtendedString("routeSearchSport", null);
		if (lastSport != null)
			sportField.selectOption(AppCore.getInstance().getActivityTypes()
					.canonicalName(lastSport));
		inputHandler.addChild(sportField);

		inputHandler.addChild(separator);
	}

	public void setStartPoint(GeoPoint p) {
		startPoint = p.clone();
	}

	@Override
	public void onClick(Widget source) {
		// primary button clicked: ask database
		if ((source == primaryField) && (!searching)) {
			// Without a preset point the last GPS fix is used; once a valid point is set it
			// stays for later searches.
			if (startPoint == null)
				startPoint = AppCore.getInstance().getGpsProvider()
						.getLastPosition();
			// A 0,0 point counts as no fix. An error dialog returns to this screen, and startPoint
			// is cleared so the next press reads the GPS position again.
			if ((startPoint.lat == 0) && (startPoint.lon == 0)) {
				ContainerWidget errorDlg = new InputDialog(
						1, "returnToParent",
						Strings.getString(505), Strings
								.getString(507));
				errorDlg.setChild(this);
				startPoint = null;
				MapView.getInstance().setScreen(errorDlg, true);
			} else {
				searchThread = new Thread(this);
				searchThread.setName("findRoutes");
				searchThread.start();
				primaryField.setEnabled(false);
			}
		}

		// destination clicked
		if ((source == destinationField) && (!searching)) {
			// The choice branches are ignored while searching.
			useDestination = true;
			destinationField.setPressed(true);
			sportField.setPressed(false);
		}

		// sport clicked
		if ((source == sportField) && (!searching)) {
			useDestination = false;
			destinationField.setPressed(false);
			sportField.setPressed(true);
		}

		if ((source == secondaryField) && (listener != null)) {
			// dialog has been cancelled
			if (searching) {
				cancelled = true;
				if (finder != null) {
					finder.cancel();
					if (searchThread != null) {
						try {
							searchThread.interrupt();
							// After cancel and interrupt, the UI thread waits up to 5 s for the
							// worker to finish before the dialog closes.
							searchThread.join(5000);
						} catch (Exception ie) {
						}
					}
				}
			}
			listener.onToggle("", true);
		}
	}

	@Override
	public boolean onKeyUp(char character, int keyCode, boolean altPressed) {
		// Key codes 19 and 20 (up and down) swap the highlight between destination and sport, and
		// 21 and 22 are consumed so they never reach the parent panel.
		if ((keyCode == 19) || (keyCode == 20)) {
			if (useDestination) {
				useDestination = false;
				destinationField.setPressed(false);
				sportField.setPressed(true);
			} else {
				useDestination = true;
				destinationField.setPressed(true);
				sportField.setPressed(false);
			}
			return true;
		} else if ((keyCode == 22) || (keyCode == 21)) // left / right key
		{
			return true;
		} else if (keyCode == 4 && secondaryField != null) {
			// back button
			secondaryField.notifyListener();
			return true;
		}

		return super.onKeyUp(character, keyCode, altPressed);
	}

	@Override
	public void run() {
		searching = true;
		finder = new ClosebyTrackFinder(separator);
		UploadSite site = UploadSite.GPSSPORT;
		// Index 0, or any index other than 1 and 2, keeps GPSSPORT.
		if (destinationField.getSelectedIndex() == 1)
			site = UploadSite.GPSIES;
		if (destinationField.getSelectedIndex() == 2)
			site = UploadSite.OUTDOORACTIVE;
		
		String s = AppCore.getInstance().getUserProfile()
				.getExtendedString("findRoutesDestination", null);
		if (s != destinationField.getSelectedOption())
			AppCore.getInstance()
					.getUserProfile()
					.setExtendedParameter("findRoutesDestination",
							destinationField.getSelectedOption());

		// The displayed sport name is turned back into its original form, and that form is both
		// saved and used for the search.
		String sport = 
			AppCore.getInstance().getActivityTypes().originalName(sportField.getSelectedOption());
		
		AppCore.getInstance().getUserProfile()
				.setExtendedParameter("routeSearchSport", sport);
		
		// Blocks this thread until the finder returns: null means failure with a message from
		// getErrorMessage, and an empty vector means no routes were found.
		Vector routeVector = finder.findClosebyTracks(startPoint, sport, site);

		// After a cancel nothing is shown or reset, since the dialog is already closing.
		if (!cancelled) {
			// Clearing the flag and re-enabling the button after every outcome lets the user
			// search again, including from the error dialog that returns here.
			searching = false;
			primaryField.setEnabled(true);
			if (routeVector == null) {
				ContainerWidget errorDlg = new InputDialog(
						1, "returnToParent",
						Strings.getString(505), finder.getErrorMessage());
				errorDlg.setChild(this);
				MapView.getInstance().setScreen(errorDlg, true);
			} else if (routeVector.size() == 0) {
				ContainerWidget errorDlg = new InputDialog(
						1, "returnToParent",
						Strings.getString(505),
						Strings.getString(510));
				errorDlg.setChild(this);
				MapView.getInstance().setScreen(errorDlg, true);
			} else {
				MapView.getInstance().setScreen(
						new DownloadableRouteList(routeVector, sport, startPoint),
						true);
			}
		}
	}

	@Override
	public void setBounds(int x, int y, int width, int height) {
		super.setBounds(x, y, width, height);

		// Stacked with a 4 dp inset: a 48 dp label, two 22 dp choice rows, and the 30 dp progress
		// bar four paddings below the sport row. The sport row is two paddings narrower because
		// its width comes from destinationField, not from the container.
		int padding = MapView.dpToPixelsInt(4);
		label.setBounds(inputHandler.getLeft() + padding, inputHandler.getTop()
				+ padding, inputHandler.getWidth() - 2 * padding, MapView
				.dpToPixelsInt(48));

		destinationField.setBounds(inputHandler.getLeft() + padding, label.getTop()
				+ label.getHeight(), inputHandler.getWidth() - 2 * padding, MapView
				.dpToPixelsInt(22));

		sportField.setBounds(inputHandler.getLeft() + padding, destinationField.getTop()
				+ destinationField.getHeight(),
				destinationField.getWidth() - 2 * padding, MapView
						.dpToPixelsInt(22));

		separator.setBounds(inputHandler.getLeft() + padding, sportField.getTop()
				+ sportField.getHeight() + 4 * padding, inputHandler
				.getWidth() - 2 * padding, MapView.dpToPixelsInt(30));
	}
}
