/*
 * Shows the training status bar: a row of image buttons for screen selection, start, sport, lock,
 * light mode, heart rate, GPS signal and connection, drawn over a backdrop. onClick and the key
 * handlers turn presses into screens or MainController actions. onDraw polls the tracker, GPS
 * provider and heart-rate provider every frame and reloads a button's images only when the state
 * shown on it has changed. An intro popup is drawn until it is touched or 20 seconds have passed
 * since startTime. setBounds lays the buttons out left to right and places the popup under the
 * start button.
 */
package de.alsanor.rungps_uv_full.j.a.f.map;

import android.graphics.Canvas;
import android.view.KeyEvent;

import app.core.AppCore;
import app.text.Strings;
import app.config.AppConfig;
import app.display.BackgroundLightMode;
import app.ant.session.HeartRateProvider;
import app.location.model.FixQuality;
import app.location.provider.GpsProvider;
import d.a.a.a.map.MapView;
import d.a.a.a.map.Widget;
import app.ui.container.ComponentGroup;
import app.ui.calendar.InputDialog;
import app.ui.calendar.ItemListView;
import app.ui.listener.ClickListener;
import ui.info.InfoPopup;
import app.net.BitmapView;
import app.net.ProgressBar;
import app.net.ProgressListener;
import ui.skin.Skin;
import app.ui.widget.ImageToggle;
import de.alsanor.rungps_uv_full.app.workers.MainController;
import de.alsanor.rungps_uv_full.dialogs.GpsDialog;
import de.alsanor.rungps_uv_full.dialogs.HrmDialog;
import de.alsanor.rungps_uv_full.dialogs.SportSelectMenu;
import de.alsanor.rungps_uv_full.dialogs.TrainingDialogMenu;
import de.alsanor.rungps_uv_full.dialogs.UserScreensDialog;
import de.alsanor.rungps_uv_full.tracking.TrackingManager;
import de.alsanor.rungps_uv_full.tracking.TrackingMode;

import java.util.Date;

public class TrainingProfileScreen extends ComponentGroup implements
		ClickListener, TrainingProfileListener, ProgressListener {

	BitmapView backdrop = new BitmapView("cbbg", true);
	ProgressBar infoPanel = new ProgressBar();
	/**
	 * gpsSignal and locationMode hold the state last shown on the signal button, so its images are
	 * reloaded only when one of them changes.
	 */
	FixQuality gpsSignal = FixQuality.undefined;
	int lastHtLevel = 0;
	InfoPopup titleLabel = new InfoPopup(null, Strings.get(602), "");
	boolean showIntro = true;
	TrackingMode locationMode = TrackingMode.outdoor;
	/**
	 * Set by a menu key-down seen here, so a menu key-up only opens the menu when its key-down
	 * also came to this screen.
	 */
	boolean menuPending = false;

	int buttonSize = (int) (32.0 * MapView.density);

	ImageToggle scrollDownButton, sportButton, lockButton, startButton,
			heartRateButton, signalButton, connectButton, lightModeButton;
	String lastSport;

	BackgroundLightMode lightMode;

	@Override
	public void onClick(Widget w) {

		// The lock button writes its toggle state into AppConfig.licensed, and is handled before
		// the check below so that it can still unlock.
		if (w == lockButton) {
			lockButton.toggle();

			AppConfig.licensed = lockButton.isToggled();

		}

		// While locked, all other buttons do nothing.
		if (AppConfig.licensed) return;

		if (w == connectButton) {
			MapView.getInstance().setScreen(
					new TrainingDialogMenu(), true);
		}

		if (w == scrollDownButton) {
			ItemListView d = new UserScreensDialog(false);
			MapView.getInstance().setScreen(d, false);

			// Preselects the entry of the screen that is currently active in the list.
			d.selectItem("userScreen_"
					+ MainController.getInstance()
							.getCurrentScreenHandler().screenName);
		}

		if (w == startButton) {
			startButton.toggle();
			MainController.getInstance().startTraining(false);
		}

		if (w == lightModeButton) {
			MainController.getInstance().refreshBackgroundLightMode();
			updateBpImages();
		}

		if (w == signalButton) {
			MapView.getInstance().setScreen(
					new GpsDialog(), true);
		}

		if (w == sportButton) {
			MapView.getInstance().setScreen(new SportSelectMenu(false),
					true);

		}

		if (w == heartRateButton) {
			MapView.getInstance().setScreen(new HrmDialog(), true);
		}
	}

	@Override
	public boolean onKeyUp(char unicode, int keyCode, boolean alt) {
		if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
			startButton.toggle();
			MainController.getInstance().startTraining(false);

			return true;
		}

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back asks whether to quit only when no training is running and the screen is
			// unlocked; either way the key is consumed.
			if (!AppCore.getInstance().getTracker().getStopwatch()
					.isPrimaryRunning() && !AppConfig.licensed) {
				String str = Strings.get(192);
				str = str.replace('|', ' ');
				InputDialog d = new InputDialog(2, "quitApplication",
						str, str + "?");

				MapView.getInstance().setScreen(d, true);
			}
			return true;
		}

		if (keyCode == KeyEvent.KEYCODE_MENU) {
			if (menuPending) {
				MapView.getInstance().setScreen(
						new TrainingDialogMenu(), true);
			}
			menuPending = false;
			return true;
		}

		return super.onKeyUp(unicode, keyCode, alt);
	}

	/**
	 * Static, so every instance counts the 20-second intro period from the same moment until
	 * resetStartTime is called.
	 */
	static Date startTime = new Date();

	public TrainingProfileScreen() {
		setBackgroundColor(Skin.getColor("dialogBG"));

		// insert backdrop
		addChild(backdrop);

		scrollDownButton = new ImageToggle();
		scrollDownButton.loadImagePair("scrdl", "scr_p");
		scrollDownButton.setListener(this);
		addChild(scrollDownButton);

		sportButton = new ImageToggle();
		sportButton.setListener(this);
		addChild(sportButton);

		lockButton = new ImageToggle();
		lockButton.loadImage("lockIcon");
		lockButton.setListener(this);
		addChild(lockButton);

		startButton = new ImageToggle();
		startButton.loadImage("startButton");
		startButton.setListener(this);
		addChild(startButton);

		heartRateButton = new ImageToggle();
		heartRateButton.loadImagePair("ht0", "ht_p");
		heartRateButton.setListener(this);
		addChild(heartRateButton);

		signalButton = new ImageToggle();
		signalButton.loadImagePair("signal0", "signal_p");
		signalButton.setListener(this);
		addChild(signalButton);

		connectButton = new ImageToggle();
		connectButton.loadImage("cobt");
		connectButton.setListener(this);
		addChild(connectButton);

		lightModeButton = new ImageToggle();
		updateBpImages();
		lightModeButton.setListener(this);
		addChild(lightModeButton);
		
		infoPanel.setFillBitmapName("dbfrt");
		infoPanel.setShowTrack(false);
		
		// Users with more than 500 on the profile's odometer never see the intro.
		if(AppCore.getInstance().getUserProfile().odoDistance > 500) showIntro = false;
	}

	public static void resetStartTime() {
		startTime = new Date();
	}

	/**
	 * Chooses the light-mode button's image pair from the ordinal of the current mode and
	 * remembers the mode, so onDraw can tell when it changes.
	 */
	private void updateBpImages() {
		lightMode = MainController.getInstance().getBackgroundLightMode();
		String bpUp = null, bpDown = null;
		// image pair per mode, in declaration order
		switch (lightMode.ordinal()) {
		case 0:
			bpUp = "bp";
			bpDown = "bp_p";
			break;
		case 1:
			bpUp = "bp_p";
			bpDown = "bp_p2";
			break;
		case 2:
			bpUp = "bp_p2";
			bpDown = "bp_p";
			break;
		}

		lightModeButton.loadImagePair(bpUp, bpDown);
	}

	@Override
	public void setProgress(int value) {
		// Progress is passed to the panel only while MapView has no screen open.
		if (!MapView.getInstance().hasScreen()) infoPanel.setProgress(value);
	}

	@Override
	public boolean onKeyDown(char unicode, int keyCode, boolean alt) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			menuPending = true;
		}
		// This forwards the key-down to the parent's onKeyDown.
		return super.onKeyDown(unicode, keyCode, alt);
	}

	@Override
	public boolean onTouchDown(int x, int y) {
		showIntro = false;
		return super.onTouchDown(x, y);
	}

	@Override
	public void onDraw(Canvas g) {

		boolean running = AppCore.getInstance().getTracker()
				.getStopwatch().isPrimaryRunning();
		// Keeps the pressed look of the start and lock buttons matched to the stopwatch state and
		// the lock flag, whatever changed them.
		if (running!= startButton.isToggled()) {
			startButton.setPressed(running);
		}

		if (AppConfig.licensed != lockButton
				.isToggled()) {
			lockButton.setPressed(AppConfig.licensed);
		}

		// The canvas monitor is held while button images are updated and the children are drawn.
		synchronized (g) {
			AppCore c = AppCore.getInstance();

			if (lightMode != MainController.getInstance().getBackgroundLightMode()) {
				updateBpImages();
			}
			
			// profile
			String profile = c.getTracker().sport;

			if (profile != lastSport) {
				lastSport = profile;
				// Sports that the activity types do not show use the "default" images.
				if (!c.getActivityTypes().isShown(profile)) profile = "default";
				sportButton.loadImagePair("sp_" + profile, "spr_" + profile);
			}

			// gps signal
			GpsProvider p = c.getGpsProvider();

			if (p != null) {
				FixQuality l = p.getFixState();

				TrackingMode mode = TrackingManager.getInstance().getMode();

				if (gpsSignal != l || locationMode != mode) {
					if (mode == TrackingMode.outdoor) {
						// Fix quality picks an image index: undefined 0, none 1, weak 3, any other
						// state 4; indoor mode always uses the indoor pair.
						int i;
						if (l == FixQuality.undefined)
							i = 0;
						else {
							if (l == FixQuality.none)
								i = 1;
							else {
								if (l == FixQuality.weak)
									i = 3;
								else
									// good
									i = 4;
							}
						}

						signalButton.loadImagePair("signal" + i, "signal_p");

					} else {
						signalButton.loadImagePair("indoor", "indoor_p");
					}

					gpsSignal = l;
					locationMode = mode;
				}
			}

			// heartrate...
			HeartRateProvider sw = c.getHeartRateProvider();
			// Level 0 means neither connected nor fresh data; 1 means connected with a source but
			// no fresh value; otherwise 10 plus the current zone, for example zone 2 loads "ht12".
			int level = 1;
			if (sw.isConnected() || sw.isHeartRateFresh())
				if (sw.isHeartRateFresh() || !sw.hasHeartRateSource())
					level = 10 + c.getTracker()
							.getHeartRateZones()
							.getCurrentZone();
				else
					level = 1; else level = 0;

			if (level != lastHtLevel) {
				heartRateButton.loadImagePair("ht" + level, "ht_p");
				lastHtLevel = level;

			}

			if (showIntro) {
				titleLabel.onDraw(g);
				// The intro hides itself once more than 20000 ms have passed since startTime.
				if(new Date().getTime() - startTime.getTime() > 20000) showIntro = false;
			}

			super.onDraw(g);
		}
	}

	@Override
	public void setBounds(int x, int y, int w, int h) {
		super.setBounds(x, y, w, h);

		infoPanel.setBounds(x, y, w, h);
		backdrop.setBounds(x, y, w, h);

		// Buttons are placed left to right from a 2dp inset, each advancing x0 by its own width;
		// the shorter ones (22dp tall) are moved down 2dp.
		int bs = MapView.dpToPixelsInt(25);

		int pad = 2;
		
		double x0 = x + MapView.dpToPixelsInt(pad), y0 = y + MapView.dpToPixelsInt(pad);
		
		scrollDownButton.setBoundsFromDoubles(x0, y0 + MapView.dpToPixelsInt(2), MapView.dpToPixelsInt(43), MapView.dpToPixelsInt(22));

	
		x0 += scrollDownButton.getWidth();
		
		startButton.setBoundsFromDoubles(x0, y0, MapView.dpToPixelsInt(29), bs);
		
		// Horizontal centre of the start button, used as the anchor of the intro popup.
		int mx = (int)(x0 + startButton.getWidth() / 2.0 );

		x0 += startButton.getWidth();


		sportButton.setBoundsFromDoubles(x0, y0 + MapView.dpToPixelsInt(2), MapView.dpToPixelsInt(28), MapView.dpToPixelsInt(22));
		x0 += sportButton.getWidth();

		lockButton.setBoundsFromDoubles(x0, y0 + MapView.dpToPixelsInt(2), MapView.dpToPixelsInt(28), MapView.dpToPixelsInt(22));
		x0 += lockButton.getWidth();

		lightModeButton.setBoundsFromDoubles(x0, y0, MapView.dpToPixelsInt(21), bs);
		x0 += lightModeButton.getWidth();

		heartRateButton.setBoundsFromDoubles(x0, y0 + MapView.dpToPixelsInt(2), MapView.dpToPixelsInt(28), MapView.dpToPixelsInt(22));
		x0 += heartRateButton.getWidth();

		signalButton.setBoundsFromDoubles(x0, y0, MapView.dpToPixelsInt(28), bs);
		x0 += signalButton.getWidth();

		 // The connect button ignores the running x0 and is aligned 34dp from the right edge.
		 x0 = x + w - MapView.dpToPixelsInt(34);
		connectButton.setBoundsFromDoubles(x0, y0, MapView.dpToPixelsInt(34), bs);

		titleLabel.layout(mx, (int) y0, MapView.dpToPixelsInt(20), (int) y0 - MapView.dpToPixelsInt(300), MapView.dpToPixelsInt(200), MapView.dpToPixelsInt(140));
	}

}
