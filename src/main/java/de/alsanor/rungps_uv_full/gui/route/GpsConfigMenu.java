/*
 * Shows GPS options: smoothing buffer sizes, accepted DOP, use of device speed and heading,
 * magnetic compass heading, a manual altitude offset and barometric altitude, plus a button that
 * starts or stops tracking. The constructor loads the controls from AppSettings. applySettings
 * copies them back and saves the configuration, and it runs both before the connect button acts
 * and before the first button leaves the screen, so check box clicks change nothing until then.
 */
package de.alsanor.rungps_uv_full.gui.route;

import android.view.KeyEvent;
import app.core.AppCore;
import app.settings.AppSettings;
import app.text.Strings;
import app.location.provider.GpsProvider;
import d.a.a.a.map.MapView;
import d.a.a.a.map.Widget;
import app.ui.calendar.ItemListView;
import ui.select.CheckBox;
import ui.select.Divider;
import ui.select.LabelButton;
import ui.select.NumericSlider;
import app.util.TextBuilder;
import de.alsanor.rungps_uv_full.app.workers.MainController;

public class GpsConfigMenu extends ItemListView {

	CheckBox autoConnectBox = new CheckBox("autoConnect",
			Strings.getString(399));
	LabelButton connectButton = new LabelButton("connect", null, "<>");
	Divider connectLabel = new Divider("", null, TextBuilder.appendString(40, new StringBuilder(), ":"));

	/**
	 * Starts at the speed smoothing buffer size and ranges from 0 to 180 s; applySettings
	 * truncates its float value back to an int.
	 */
	NumericSlider intervalSlider = new NumericSlider("",
			Strings.getString(41), "s",
			AppCore.getInstance().getAppSettings()
					.getSpeedSmoothingBufferSize(), 0.0F, 180.0F);
	/**
	 * Same as above for altitude smoothing, but with a floor of 5 s.
	 */
	NumericSlider updateIntervalSlider = new NumericSlider("",
			Strings.getString(541), "s",
			AppCore.getInstance().getAppSettings()
					.getAltitudeSmoothingBufferSize(), 5.0F, 180.0F);

	Divider intervalLabel = new Divider("", null, TextBuilder.appendString(44, new StringBuilder(), ":"));

	Divider sourceLabel = new Divider("", null, Strings.getString(63));
	CheckBox useSpeedBox = new CheckBox("useSpeedFromDevice",
			Strings.getString(785));

	Divider speedHintLabel = new Divider("", null,
			Strings.getString(783));

	CheckBox useHeadingBox = new CheckBox("useHeadingFromDevice",
			Strings.getString(785));

	CheckBox useMagneticBox = new CheckBox("useMagneticCompassHeading",
			Strings.getString(791));

	Divider unitLabel = new Divider("", null, Strings.getString(386));
	NumericSlider minAccuracySlider = new NumericSlider("",
			Strings.getString(599), "", 0.0F, 4.0F, 50.0F);
	
	Divider altitudeLabel = new Divider("", null, Strings.getString(45));
	NumericSlider altitudeOffsetSlider = new NumericSlider("",
			Strings.getString(47), "m",
			AppCore.getInstance().getAppSettings()
					.getManualAltitudeCorrection(), -1000.0F, 1000.0F);
	CheckBox useBarometricBox = new CheckBox("useBarometricAltitude",
			TextBuilder.unitText(872, TextBuilder.newBuilder("")));

	public GpsConfigMenu() {
		super("gpsConfig", Strings.getString(400), "-",
				Strings.getString(148), null);

		AppSettings settings = AppCore.getInstance()
				.getAppSettings();
		autoConnectBox.setChecked(settings.isAutoConnectGps());
		addItem(autoConnectBox);
		GpsProvider ap = AppCore.getInstance().getGpsProvider();
		// The label reflects the provider state only at construction; isRunning picks one of two
		// strings, wrapped in angle brackets.
		connectButton
				.setLabel("<"
						+ ((ap.isRunning()) ? Strings
								.getString(51) : Strings
								.getString(50)) + ">");
		addItem(connectButton);
		addItem(new Divider("", null, ""));
		addItem(connectLabel);
		addItem(intervalSlider);
		addItem(updateIntervalSlider);

		addItem(new Divider("", null, ""));
		addItem(intervalLabel);
		unitLabel.setTextStyle(2);
		addItem(unitLabel);

		minAccuracySlider.setStep(0.1f);
		minAccuracySlider.setFormat("0.0");
		// With step 0.1 and format 0.0 the value keeps one decimal, and applySettings stores it as
		// a float without truncation.
		minAccuracySlider.setValue((float) settings.getMaxAcceptedDop());
		addItem(minAccuracySlider);
		addItem(sourceLabel);
		useSpeedBox.setChecked(settings.isUseSpeedValueFromGps());
		addItem(useSpeedBox);
		addItem(speedHintLabel);
		useHeadingBox.setChecked(settings.isUseHeadingValueFromGps());
		addItem(useHeadingBox);
		useMagneticBox.setChecked(settings.isUseMagneticCompassHeading());
		addItem(useMagneticBox);
		
		addItem(altitudeLabel);
		addItem(altitudeOffsetSlider);
		addItem(new Divider("", null, 
				TextBuilder.appendChar(687, new StringBuilder(), ':')
				));
		useBarometricBox.setChecked(settings.isUseBarometricAltitude());
		addItem(useBarometricBox);
	}

	@Override
	public void onClick(Widget w) {
		// Check boxes keep their toggled state locally; that state reaches AppSettings only
		// through applySettings.
		if (w instanceof CheckBox) {
			return;
		}
		if (w == connectButton) {
			// Stores the on-screen options before tracking is toggled.
			applySettings();
			GpsProvider gps = AppCore.getInstance().getGpsProvider();
			MainController controller = MainController.getInstance();

			if (gps.isRunning()) {
				// disconnect
				controller.toggleTrackingRecording(false);
				MapView.getInstance().showTitledMessage(
						"gpsConfigDialog",
						Strings.getString(402),
						Strings.getString(401));
			} else {
				// connect
				boolean b = false;
				// Up to seven attempts. After each failure it sleeps 50 + i * 200 ms, giving 50,
				// 250, 450 up to 1250 ms, so seven failures wait 4550 ms in total, including a
				// sleep after the last attempt. An interrupt only cuts the current sleep short.
				for (int i = 0; i < 7; i++) {
					b = controller.toggleTrackingRecording(true);
					if (b)
						break;
					try {
						Thread.sleep(50 + i * 200);
					} catch (InterruptedException ex) {
					}
				}
				// Both the title and the message depend on whether any attempt succeeded.
				MapView.getInstance().showTitledMessage(
						"gpsConfigDialog",
						(b) ? Strings.getString(403)
								: Strings.getString(405),
						(b) ? Strings
								.getString(404)
								: Strings
										.getString(406));
			}
			return;
		}
		if (w == firstButton) {
			applySettings();
			if (child != null) {
				MapView.getInstance().setScreen(child, true);
			} else {
				// Without a child screen, the listener, if set, gets onToggle with an empty name
				// and true.
				if(listener != null) listener.onToggle("", true);
			}
			return;
		}
		// Other widgets, such as sliders and dividers, fall through with no action.
		if (w == upButton || w == downButton) {
			super.onClick(w);
			return;
		}
	}

	void applySettings() {
		AppSettings settings = AppCore.getInstance()
				.getAppSettings();
		settings.setAutoConnectGps(autoConnectBox.isChecked());
		settings.setMaxAcceptedDop(minAccuracySlider.getValue());
		// Float slider values are truncated toward zero, e.g. 12.9 becomes 12 and an altitude
		// offset of -3.7 becomes -3.
		settings.setSpeedSmoothingBufferSize((int) intervalSlider.getValue());
		settings.setAltitudeSmoothingBufferSize((int) updateIntervalSlider
				.getValue());
		settings.setUseSpeedValueFromGps(useSpeedBox.isChecked());
		settings.setUseHeadingValueFromGps(useHeadingBox.isChecked());
		settings.setUseMagneticCompassHeading(useMagneticBox.isChecked());
		settings.setManualAltitudeCorrection((int) altitudeOffsetSlider
				.getValue());
		settings.setUseBarometricAltitude(useBarometricBox.isChecked());
		// Persists all changes at once, after every setter has run.
		settings.saveConfiguration();
	}

	@Override
	public boolean onKeyUp(char keyCode, int modifier, boolean isRepeat) {
		// Back is matched against the modifier argument and runs the first button path, which
		// saves the settings before leaving.
		if (modifier == KeyEvent.KEYCODE_BACK) {
			if(firstButton != null) {
				firstButton.notifyListener();
				return true;	
			}
		}
		return super.onKeyUp(keyCode, modifier, isRepeat);
	}
}
