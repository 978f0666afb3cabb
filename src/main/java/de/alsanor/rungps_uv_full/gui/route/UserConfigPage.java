/*
 * Builds a settings page for the user's body data, step lengths, account credentials and
 * auto-upload switches, all read from the UserProfile and AppSettings held by AppCore. Sliders
 * write their values into the in-memory profile on each click, while the four check boxes are only
 * read when saveProfile stores the profile and calls WearDataSender.requestConfigSend. Step
 * lengths are kept in meters in AppSettings and shown or edited in the current GeoFormat height
 * unit, using the factor 3.280948 for feet. Editing opens a TextInputItem screen. Step-length
 * edits come back through onToggle as "name:value" strings, and the account screens are given this
 * page via setChild.
 */
package de.alsanor.rungps_uv_full.gui.route;

import android.view.KeyEvent;
import app.core.AppCore;
import app.activity.ActivityTypes;
import app.settings.AppSettings;
import app.settings2.UserProfile;
import app.text.Strings;
import app.geo.units.GeoFormat;
import app.geo.units.HeightUnit;
import d.a.a.a.map.MapView;
import d.a.a.a.map.Widget;
import ui.select.CheckBox;
import ui.select.ChoiceButton;
import ui.select.Divider;
import ui.select.LabelButton;
import ui.select.NumericSlider;
import app.ui.listener.ToggleListener;
import app.ui.calendar.ItemListView;
import app.util.TextBuilder;
import de.alsanor.framework.rungps.coreuv.gui.android.TextInputItem;
import de.alsanor.rungps_uv_full.coreuv.gui.wearable2.app_connector.WearDataSender;

public class UserConfigPage extends ItemListView implements ToggleListener {

	/**
	 * Placed in the list directly after the gpsSport auto-upload check box.
	 */
	Divider headerItem;
	ChoiceButton genderItem;
	NumericSlider ageItem;
	NumericSlider weightItem;
	NumericSlider heightItem;
	LabelButton runningStepItem;
	LabelButton walkingStepItem;
	LabelButton userNameItem, passwordItem;
	LabelButton gpsiesUserNameItem, gpsiesPasswordItem;
	LabelButton osmUserNameItem, osmPasswordItem;
	/**
	 * Labels of bmiItem and energyItem stay empty until updateDerivedValues rewrites them.
	 */
	Divider bmiItem;
	Divider energyItem;
	CheckBox gpsSportAutoUploadItem;
	CheckBox fensaNexAutoUploadItem;
	CheckBox googleFitAutoUploadItem;
	CheckBox dropboxAutoUploadItem;

	public UserConfigPage() {

		super("userConfig", Strings.get(407), "-", Strings.get(148), null);

		headerItem = new Divider(Strings.get(536), null, "");
		runningStepItem = new LabelButton("stepLengthRunning",  null, "< >");
		walkingStepItem = new LabelButton("stepLengthWalking", null, "< >");
		bmiItem = new Divider("", "food", "");
		energyItem = new Divider("", "food", "");
		// All four check boxes share one caption; the section divider added above each tells them
		// apart.
		gpsSportAutoUploadItem = new CheckBox("", Strings.get(891));
		fensaNexAutoUploadItem = new CheckBox("", Strings.get(891));
		googleFitAutoUploadItem = new CheckBox("", Strings.get(891));
		dropboxAutoUploadItem = new CheckBox("", Strings.get(891));

		UserProfile dataStore = AppCore.getInstance().getUserProfile();
		AppSettings cache = AppCore.getInstance().getAppSettings();
		
		// Without a profile or settings the constructor stops here, so none of the items below are
		// added and layoutItems is not called.
		if(dataStore == null || cache == null) return;
		addItem(
				genderItem = new ChoiceButton("", Strings.get(14),
						new String[] { Strings.get(15), Strings.get(16) }, 
						dataStore.isFemale ? 1 : 0));
		addItem(ageItem = new NumericSlider("", Strings.get(11), "", dataStore.age, 1f, 111f));
		// Weight ranges from 5 to 300 kg in steps of 0.25 and is shown with two decimals.
		weightItem = new NumericSlider("", Strings.get(12), " kg", (float)dataStore.weight, 5f, 300f);
		weightItem.setStep(0.25f);
		weightItem.setFormat("0.00");
		weightItem.setValue((float)dataStore.weight);
		addItem(weightItem);
		addItem(heightItem = new NumericSlider("", Strings.get(13), " cm", dataStore.size, 25f, 250f));
		// Reads the gender, age, weight and height sliders, so it must stay after their creation;
		// it fills the BMI and energy labels before they are added.
		updateDerivedValues();
		addItem(bmiItem);
		addItem(energyItem);

		ActivityTypes wayPointStore = AppCore.getInstance().getActivityTypes();
		addItem(new Divider("", null, ""));
		addItem(new Divider("", null, TextBuilder.buildLabel(924, new StringBuilder(), ":")));

		runningStepItem.setLeftInset(MapView.dpToPixelsInt(8));
		// Step length is stored in meters and converted for display. For example, 0.8 m in FEET
		// becomes 0.8 × 3.280948 = 2.6247584 before formatting.
		runningStepItem.setLabel(Strings.get(922)
				+ " " + wayPointStore.canonicalName("running")
				+ ": " + formatDistance(cache.getStepLengthRunning(), GeoFormat.heightUnit)
				+ " " + GeoFormat.heightUnitSymbol());
		addItem(runningStepItem);

		walkingStepItem.setLeftInset(MapView.dpToPixelsInt(8));
		walkingStepItem.setLabel(Strings.get(922)
				+ " " + wayPointStore.canonicalName("walking")
				+ ": " + formatDistance(cache.getStepLengthWalking(), GeoFormat.heightUnit)
				+ " " + GeoFormat.heightUnitSymbol());
		addItem(walkingStepItem);

		addItem(new Divider("", null, ""));
		addItem(new Divider("", null, TextBuilder.buildLabel(789, new StringBuilder(), ":")));

		StringBuilder userNameLabel = new StringBuilder();
		TextBuilder.appendLabel(149, userNameLabel, ": ");
		userNameItem = new LabelButton("userNameDialog", "usdl", userNameLabel.append(dataStore.userName).toString());
		addItem(userNameItem);

		StringBuilder passwordLabel = new StringBuilder();
		TextBuilder.appendLabel(10, passwordLabel, ": ");
		passwordItem = new LabelButton("passwordDialog", null, passwordLabel.append(maskPassword(dataStore.password)).toString());
		addItem(passwordItem);

		// Auto-upload flags are extended profile parameters that default to false when absent;
		// saveProfile writes them back under the same keys.
		gpsSportAutoUploadItem.setChecked(dataStore.getExtendedBoolean("gpsSportAutoUpload", false));
		addItem(gpsSportAutoUploadItem);
		addItem(headerItem);
		
		addItem(new Divider("", null, TextBuilder.buildLabel(538, new StringBuilder(), ":")));

		StringBuilder gpsiesUserNameLabel = new StringBuilder();
		TextBuilder.appendLabel(149, gpsiesUserNameLabel, ": ");
		gpsiesUserNameItem = new LabelButton("gpsiesUserNameDialog", "usdl", gpsiesUserNameLabel.append(dataStore.gpsiesUserName).toString());
		addItem(gpsiesUserNameItem);

		StringBuilder gpsiesPasswordLabel = new StringBuilder();
		TextBuilder.appendLabel(10, gpsiesPasswordLabel, ": ");
		gpsiesPasswordItem = new LabelButton("gpsiesPasswordDialog", null, gpsiesPasswordLabel.append(maskPassword(dataStore.gpsiesPassword)).toString());
		addItem(gpsiesPasswordItem);

		addItem(new Divider("", null, ""));
		
		addItem(new Divider("", null, TextBuilder.buildLabel(537, new StringBuilder(), ":")));

		StringBuilder osmUserNameLabel = new StringBuilder();
		TextBuilder.appendLabel(149, osmUserNameLabel, ": ");
		osmUserNameItem = new LabelButton("osmUserNameDialog", "usdl", osmUserNameLabel.append(dataStore.osmUserName).toString());
		addItem(osmUserNameItem);

		StringBuilder osmPasswordLabel = new StringBuilder();
		TextBuilder.appendLabel(10, osmPasswordLabel, ": ");
		osmPasswordItem = new LabelButton("osmPasswordDialog", null, osmPasswordLabel.append(maskPassword(dataStore.osmPassword)).toString());
		addItem(osmPasswordItem);

		addItem(new Divider("", null, ""));
		
		addItem(new Divider("", null, TextBuilder.buildLabel(890, new StringBuilder(), ":")));
		fensaNexAutoUploadItem.setChecked(dataStore.getExtendedBoolean("fensaNexAutoUpload", false));
		addItem(fensaNexAutoUploadItem);

		addItem(new Divider("", null, ""));
		
		addItem(new Divider("", null, TextBuilder.buildLabel(893, new StringBuilder(), ":")));
		googleFitAutoUploadItem.setChecked(dataStore.getExtendedBoolean("googleFitAutoUpload", false));
		addItem(googleFitAutoUploadItem);

		addItem(new Divider("", null, ""));
		
		addItem(new Divider("", null, TextBuilder.buildLabel(894, new StringBuilder(), ":")));
		dropboxAutoUploadItem.setChecked(dataStore.getExtendedBoolean("dropboxAutoUpload", false));
		addItem(dropboxAutoUploadItem);

		layoutItems();
	}

	/**
	 * Converts a length in meters into a display string for the given unit; any unit other than
	 * FEET or METERS yields an empty string.
	 */
	public static String formatDistance(double dMeter, HeightUnit heightUnit) {
		switch (heightUnit) {
		case FEET: return GeoFormat.formatTwoDecimal(dMeter * 3.280948);
		case METERS: return GeoFormat.formatTwoDecimal(dMeter);
		}
		return "";
	}

	@Override
	public void onToggle(String  buttonName, boolean toggleValue) {
		
		// Only a true toggle carries an edited value. buttonName has a form like
		// "setStepLengthRunning:0,75" and is split at ':' into the command and the number.
		if (toggleValue) {
			String[] tokens = GeoFormat.splitString(buttonName, ':');
			if (tokens.length == 2 && "setStepLengthRunning".equals(tokens[0])) {
				ActivityTypes wayPointStore = AppCore.getInstance().getActivityTypes();
				// A decimal comma becomes a point before parsing, so "0,75" reads as 0.75; values
				// that parse to zero or below are ignored and nothing is stored.
				double newStepLength = GeoFormat.parseDoubleOrZero(tokens[1].replace(',', '.'));
				if (newStepLength > 0) {
					// Input in feet is converted back to meters for storage, e.g. 2.5 ft /
					// 3.280948 ≈ 0.762 m.
					if(GeoFormat.heightUnit == HeightUnit.FEET) newStepLength = newStepLength / 3.280948;
					AppCore.getInstance().getAppSettings().setStepLengthRunning(newStepLength);
					runningStepItem.setLabel(Strings.get(922)
							+ " " + wayPointStore.canonicalName("running")
							+ ": " + formatDistance(newStepLength, GeoFormat.heightUnit)
							+ " " + GeoFormat.heightUnitSymbol());
					// Passes the changed step length on to the wearable configuration.
					WearDataSender.requestConfigSend();
				}
			}
			if (tokens.length == 2 && "setStepLengthWalking".equals(tokens[0])) {
				ActivityTypes wayPointStore = AppCore.getInstance().getActivityTypes();
				double newStepLength = GeoFormat.parseDoubleOrZero(tokens[1].replace(',', '.'));
				if (newStepLength > 0) {
					if(GeoFormat.heightUnit == HeightUnit.FEET) newStepLength = newStepLength / 3.280948;
					AppCore.getInstance().getAppSettings().setStepLengthWalking(newStepLength);
					walkingStepItem.setLabel(Strings.get(922)
							+ " " + wayPointStore.canonicalName("walking")
							+ ": " + formatDistance(newStepLength, GeoFormat.heightUnit)
							+ " " + GeoFormat.heightUnitSymbol());
					WearDataSender.requestConfigSend();
				}
			}
		}
		// Whatever the toggle value, this page is shown again afterward.
		MapView.getInstance().setScreen(this, true);
	}
	
	/**
	 * Writes the four check box states as "true" or "false" strings, saves the profile, then asks
	 * for the configuration to be sent to the wearable.
	 */
	void saveProfile() {
		UserProfile dataStore = AppCore.getInstance().getUserProfile();
		dataStore.setExtendedParameter("gpsSportAutoUpload", String.valueOf(gpsSportAutoUploadItem.isChecked()));
		dataStore.setExtendedParameter("fensaNexAutoUpload", String.valueOf(fensaNexAutoUploadItem.isChecked()));
		dataStore.setExtendedParameter("googleFitAutoUpload", String.valueOf(googleFitAutoUploadItem.isChecked()));
		dataStore.setExtendedParameter("dropboxAutoUpload", String.valueOf(dropboxAutoUploadItem.isChecked()));
		dataStore.save();
		WearDataSender.requestConfigSend();
	}

	/**
	 * Returns one '*' per character, e.g. "abc" gives "***"; null gives an empty string.
	 */
	String maskPassword(String password) {
		String s = "";
		if (password == null) return s;
		for (int i = 0; i < password.length(); i++) s = TextBuilder.appendText(s, "*");
		return s;
	}

	void updateDerivedValues() {
		// The height slider is in centimeters, so dividing by 100 gives meters for the BMI
		// formula.
		double dHeight = (double) heightItem.getValue() / 100.0;
		double dWeight = (double) weightItem.getValue();
		// body mass index: weight / height^2
		StringBuilder bmiLabel = new StringBuilder();
		TextBuilder.appendLabel(52, bmiLabel, ": ");
		// The int cast truncates: 70 kg at 175 cm gives 70 / 1.75 / 1.75 = 22.86, shown as 22.
		bmiItem.setLabel(bmiLabel
				.append((int) (dWeight / dHeight / dHeight)).toString());
		// basal energy demand (Harris-Benedict)
		double basicDemand;
		double ageFactor;
		// Index 1 of the gender choice selects the female coefficients, matching how onClick sets
		// isFemale.
		if (genderItem.getSelectedIndex() == 1) {
			basicDemand = 655.0;
			basicDemand += 9.6 * weightItem.getValue();
			basicDemand += 1.8 * heightItem.getValue();
			ageFactor = 4.7;
		} else {
			basicDemand = 66.0;
			basicDemand += 13.7 * weightItem.getValue();
			basicDemand += 5.0 * heightItem.getValue();
			ageFactor = 6.8;
		}
		double dAge = ageItem.getValue();
		StringBuilder energyLabel = new StringBuilder();
		TextBuilder.appendLabel(304, energyLabel, ": ");
		// Age is subtracted last and the result truncated. Male, 70 kg, 175 cm, 30 years: 66 + 959
		// + 875 − 204 = 1696. Female with the same values: 655 + 672 + 315 − 141 = 1501.
		energyItem.setLabel(energyLabel
				.append((int) (basicDemand - ageFactor * dAge)).append(" ").append(Strings.get(305)).toString());
	}
	
	/**
	 * Rebuilds the gpsies and osm account labels from the current profile in the same format as
	 * the constructor, so changed credentials show without rebuilding the page.
	 */
	public void refreshAccountItems() {
		UserProfile dataStore = AppCore.getInstance().getUserProfile();
		StringBuilder gpsiesUserNameLabel = new StringBuilder();
		TextBuilder.appendLabel(149, gpsiesUserNameLabel, ": ");
		gpsiesUserNameItem.setLabel(gpsiesUserNameLabel.append(dataStore.gpsiesUserName).toString());
		StringBuilder gpsiesPasswordLabel = new StringBuilder();
		TextBuilder.appendLabel(10, gpsiesPasswordLabel, ": ");
		gpsiesPasswordItem.setLabel(gpsiesPasswordLabel.append(maskPassword(dataStore.gpsiesPassword)).toString());
		StringBuilder osmUserNameLabel = new StringBuilder();
		TextBuilder.appendLabel(149, osmUserNameLabel, ": ");
		osmUserNameItem.setLabel(osmUserNameLabel.append(dataStore.osmUserName).toString());
		StringBuilder osmPasswordLabel = new StringBuilder();
		TextBuilder.appendLabel(10, osmPasswordLabel, ": ");
		osmPasswordItem.setLabel(osmPasswordLabel.append(maskPassword(dataStore.osmPassword)).toString());		
	}

	@Override
	public boolean onKeyUp(char charCode, int keyCode, boolean isMultiTouch) {

		switch (keyCode) {
		// Back acts like pressing firstButton when one exists; otherwise control leaves the switch
		// and reaches the default handling below.
		case KeyEvent.KEYCODE_BACK:
			if (firstButton != null) {
				firstButton.notifyListener();
				return true;
			}
		}
		return super.onKeyUp(charCode, keyCode, isMultiTouch);
	}

	@Override
	public void onClick(Widget clickedWidget) {
		// Runs before the clicked slider's value is stored, but it reads the sliders directly, so
		// the labels already show the new value.
		updateDerivedValues();
		UserProfile dataStore = AppCore.getInstance().getUserProfile();

		if (clickedWidget == genderItem) {
			dataStore.isFemale = (genderItem.getSelectedIndex() == 1);
			return;
		}
		if (clickedWidget == ageItem) {
			// Age and height are truncated to whole numbers when stored.
			dataStore.age = (int)ageItem.getValue();
			return;
		}
		if (clickedWidget == weightItem) {
			dataStore.weight = weightItem.getValue();
			// Weight is also copied into the tracker's userWeight field.
			AppCore.getInstance().getTracker().userWeight = dataStore.weight;
			return;
		}
		if (clickedWidget == heightItem) {
			dataStore.size = (int)heightItem.getValue();
			return;
		}
		if (clickedWidget == runningStepItem) {
			// Stores the profile first, because the input screen replaces this page.
			saveProfile();
			String title = Strings.get(922) + "(" + GeoFormat.heightUnitSymbol() + ")";
			String value = formatDistance(AppCore.getInstance().getAppSettings().getStepLengthRunning(), GeoFormat.heightUnit);
			Strings.get(148);
			TextInputItem i = new TextInputItem("setStepLengthRunning", title, value);
			MapView.getInstance().setScreen(i, true);
			// Registering this page as the listener routes the entered value to onToggle under the
			// "setStepLengthRunning" name.
			i.setListener(this);
			return;
		}
		if (clickedWidget == walkingStepItem) {
			saveProfile();
			String title = Strings.get(922) + " (" + GeoFormat.heightUnitSymbol() + ")";
			String value = formatDistance(AppCore.getInstance().getAppSettings().getStepLengthWalking(), GeoFormat.heightUnit);
			Strings.get(148);
			TextInputItem i = new TextInputItem("setStepLengthWalking", title, value);
			MapView.getInstance().setScreen(i, true);
			i.setListener(this);
			return;
		}
		// Check box states are not stored here; saveProfile reads them whenever this page opens
		// another screen or is left through firstButton.
		if (clickedWidget == gpsSportAutoUploadItem || clickedWidget == fensaNexAutoUploadItem ||
			clickedWidget == googleFitAutoUploadItem || clickedWidget == dropboxAutoUploadItem) {
			return;
		}
		// Leaving the page saves the profile, then shows the child screen if one is set, or else
		// notifies the listener.
		if (clickedWidget == firstButton) {
			saveProfile();
			if (child != null) {
				MapView.getInstance().setScreen(child, true);
			} else {
				if (listener != null) listener.onToggle("", true);
			}
			return;
		}
		if (clickedWidget == userNameItem) {
			saveProfile();
			Strings.get(148);
			MapView.getInstance().setScreen(new TextInputItem("setUserName",
					Strings.get(149), 
					dataStore.userName != null ? dataStore.userName : ""), true);
			return;
		}
		if (clickedWidget == passwordItem) {
			saveProfile();
			Strings.get(148);
			// A stored password is not prefilled; the fixed mask "*****" appears instead, or an
			// empty field when none is set.
			MapView.getInstance().setScreen(new TextInputItem("setPassword",
					Strings.get(10), 
					dataStore.password != null ? "*****" : ""), true);
			return;
		}
		if (clickedWidget == gpsiesUserNameItem) {
			saveProfile();
			Strings.get(148);
			TextInputItem item = new TextInputItem("setGpsiesUserName", Strings.get(149),
					dataStore.gpsiesUserName != null ? dataStore.gpsiesUserName : "");
			// Unlike the userName and password screens, the account input screens get this page as
			// their child.
			item.setChild(this);
			MapView.getInstance().setScreen(item, true);
			return;
		}
		if (clickedWidget == gpsiesPasswordItem) {
			saveProfile();
			Strings.get(148);
			TextInputItem item = new TextInputItem("setGpsiesPassword", Strings.get(10), 
					dataStore.gpsiesPassword != null ? "*****" : "");
			item.setChild(this);
			MapView.getInstance().setScreen(item, true);
			return;
		}
		if (clickedWidget == osmUserNameItem) {
			saveProfile();
			Strings.get(148);
			TextInputItem item = new TextInputItem("setOsmUserName", Strings.get(149),
					dataStore.osmUserName != null ? dataStore.osmUserName : "");
			item.setChild(this);
			MapView.getInstance().setScreen(item, true);
			return;
		}
		if (clickedWidget == osmPasswordItem) {
			saveProfile();
			Strings.get(148);
			TextInputItem item = new TextInputItem("setOsmPassword", Strings.get(10),  
					dataStore.osmPassword != null ? "*****" : "");
			item.setChild(this);
			MapView.getInstance().setScreen(item, true);
			return;
		}
		// Any other widget goes to the base list handling.
		super.onClick(clickedWidget);
	}
}
