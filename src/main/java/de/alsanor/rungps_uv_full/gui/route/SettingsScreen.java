/*
 * Builds a scrollable settings list from the stored preferences and writes the choices back when
 * the confirm button is pressed. The constructor loads AppSettings, GeoFormat's static unit
 * fields, the active skin and MainController's background light mode into checkboxes, choice
 * buttons, sliders and label rows. onClick then opens a text or confirm dialog for the rows that
 * need one, keeps the three tracking checkboxes consistent, or on firstButton copies every widget
 * back into settings, saves and leaves. onDistanceLapDetectionChanged turns a typed distance into
 * metres and refreshes its row, and the Android back key is handed to firstButton.
 */
package de.alsanor.rungps_uv_full.gui.route;

import app.alert.monitor.TalkingInfoEngine;
import app.config.AppConfig;
import app.core.AppCore;
import app.display.BackgroundLightMode;
import app.geo.units.AltLanguageCodes;
import app.geo.units.CoordinateFormat;
import app.geo.units.DistanceUnit;
import app.geo.units.GeoFormat;
import app.geo.units.HeightUnit;
import app.settings.AppSettings;
import app.text.Strings;
import d.a.a.a.map.MapView;
import d.a.a.a.map.Widget;
import app.ui.calendar.ContainerWidget;
import app.ui.calendar.InputDialog;
import app.ui.calendar.ItemListView;
import de.alsanor.framework.rungps.coreuv.gui.android.TextInputItem;
import de.alsanor.rungps_uv_full.app.workers.MainController;
import ui.select.CheckBox;
import ui.select.ChoiceButton;
import ui.select.Divider;
import ui.select.LabelButton;
import ui.select.NumericSlider;
import ui.skin.Skin;
import ui.skin.SkinManager;

public class SettingsScreen extends ItemListView
{
    Divider labelAltitude;
    Divider labelTracking;
    Divider labelInfo;
    Divider labelFormat;
    Divider headerGeneral;
    Divider labelSpeed;
    Divider labelAdvanced;
    Divider labelSkin;
    Divider labelTraining;

    ChoiceButton choiceActivity;
    ChoiceButton choiceLongitude;
    ChoiceButton choiceLatitude;
    ChoiceButton choiceSkin;
    LabelButton rowLiveTrackingUrl;
    LabelButton rowResetTrackingUrl;

    /**
     * These three checkboxes are kept consistent with each other in onClick: turning on One also
     * turns on Enabled and turns off Two, turning on Two turns off One, and turning off Enabled
     * turns off both.
     */
    CheckBox checkTrackingEnabled;
    CheckBox checkTrackingOne;
    CheckBox checkTrackingTwo;
    CheckBox fieldWeight;
    CheckBox fieldHeight;
    CheckBox fieldAge;
    LabelButton rowLapDistance;
    ChoiceButton choiceCoordFormat;
    ChoiceButton choiceDistanceUnit;
    ChoiceButton choiceAltitudeUnit;

    Divider labelLiveTracking;
    CheckBox checkShowLaps;
    CheckBox checkShowTimes;

    /**
     * The saved value is read back from each slider and cast to int when firstButton is pressed,
     * so a fractional position such as 12.7 is stored as 12.
     */
    NumericSlider sliderTrainingStartDelay;
    NumericSlider sliderRecordInterval;

    public SettingsScreen()
    {
        super("", Strings.getString(18), "-"
                , Strings.getString(148), null);

        headerGeneral = new Divider("", null,
                Strings.getString(545) + ":");
        labelTracking = new Divider("", null,
                Strings.getString(17) + ":");
        checkTrackingEnabled = new CheckBox("", Strings.getString(31));
        checkTrackingOne = new CheckBox("", Strings.getString(691));
        checkTrackingTwo = new CheckBox("", Strings.getString(32));
        labelFormat = new Divider("", null, Strings.getString(699) + ':');
        labelSpeed = new Divider("", null, Strings.getString(683) + ':');
        checkShowLaps = new CheckBox("", Strings.getString(87));
        checkShowTimes = new CheckBox("", Strings.getString(916));
        labelAltitude = new Divider("", null, Strings.getString(600) + ":");
        // Starts from the stored minimum pause duration in seconds. firstButton writes this slider
        // back with setMinPauseDurationSec.
        sliderRecordInterval = new NumericSlider("", Strings.getString(66), " s",
                AppCore.getInstance().getAppSettings().getMinPauseDurationSec(), 2.0f, 300.0f);

        labelAdvanced = new Divider("", null, Strings.getString(42) + ":");
        labelInfo = new Divider("", null, Strings.getString(528));
        fieldWeight = new CheckBox("", Strings.getString(43));
        fieldHeight = new CheckBox("", Strings.getString(842));
        fieldAge = new CheckBox("", Strings.getString(529));
        rowLapDistance = new LabelButton("", null, "");
        labelLiveTracking = new Divider("", null,
                Strings.getString(199) + ":");
        rowLiveTrackingUrl = new LabelButton("", null, 
                "<" + Strings.getString(335) + ">");
        rowResetTrackingUrl = new LabelButton("", null,
                "<" + Strings.getString(336) + ">");
        labelSkin = new Divider("", null,
                Strings.getString(854) + ":");
        labelTraining = new Divider("", null,
                Strings.getString(857) + ":");
        // The value of 10 passed here is replaced by the stored training start delay before the
        // slider is added to the list.
        sliderTrainingStartDelay = new NumericSlider("trainingStartDelay",
                Strings.getString(859), "s", 10.0f, 0.0f, 60.0f);

        AppSettings settings = AppCore.getInstance().getAppSettings();

        addItem(labelSkin);
        choiceSkin = new ChoiceButton("selectSkin", Strings.getString(856),
                SkinManager.getSkinNames(), 0);
        // Preselects the skin that is active now (Skin.skinName), not a value read from
        // AppSettings. On save, a choice that differs from this name brings up the skin notice
        // dialog.
        choiceSkin.selectOption(Skin.skinName);
        addItem(choiceSkin);
        addItem(new Divider("", null, ""));

        addItem(labelTraining);
        sliderTrainingStartDelay.setValue(settings.getTrainingStartDelay());
        addItem(sliderTrainingStartDelay);
        addItem(new Divider("", null, ""));

        addItem(headerGeneral);

        // One list of language names serves both the text-language and voice-language choices.
        // forwardLookup turns a stored code into a shown name here, and reverseLookup in onClick
        // turns the selected name back into the code that is stored.
        String[] alternativeLanguagesList = GeoFormat.splitString(Strings.getString(727), ';');
        choiceLatitude = new ChoiceButton("", Strings.getString(702),
                AltLanguageCodes.toSortedNames(alternativeLanguagesList), 0);
        choiceLatitude.selectOption(AltLanguageCodes.forwardLookup(settings.getTextLanguage()));
        addItem(choiceLatitude);

        choiceLongitude = new ChoiceButton("", Strings.getString(321),
                AltLanguageCodes.toSortedNames(alternativeLanguagesList), 0);
        choiceLongitude.selectOption(AltLanguageCodes.forwardLookup(settings.getVoiceLanguage()));
        addItem(choiceLongitude);

        addItem(new Divider("", null, ""));

        addItem(labelTracking);

        String[] coordnames = new String[3];
        coordnames[0] = Strings.getString(20);
        coordnames[1] = Strings.getString(21);
        coordnames[2] = Strings.getString(540);
        // Index order here must match the CoordinateFormat array in onClick: DEGMINSEC gives 1,
        // DEGMIN gives 2, and any other format, DECIMAL included, falls to 0.
        int coordIndex = 0;
        if (GeoFormat.coordFormat
                == CoordinateFormat.DEGMINSEC) coordIndex = 1;
        if (GeoFormat.coordFormat
                == CoordinateFormat.DEGMIN) coordIndex = 2;
        choiceCoordFormat = new ChoiceButton("", Strings.getString(19),
                coordnames, coordIndex);
        addItem(choiceCoordFormat);

        String[] distanceUnits = new String[2];
        distanceUnits[0] = Strings.getString(23);
        distanceUnits[1] = Strings.getString(24);
        choiceDistanceUnit = new ChoiceButton("", Strings.getString(22),
                distanceUnits, GeoFormat.distanceUnit == DistanceUnit.METERS ? 0 : 1);
        addItem(choiceDistanceUnit);

        String[] heightUnits = new String[2];
        heightUnits[0] = Strings.getString(26);
        heightUnits[1] = Strings.getString(27);
        choiceAltitudeUnit = new ChoiceButton("", Strings.getString(25),
                heightUnits, GeoFormat.heightUnit == HeightUnit.METERS ? 0 : 1);
        addItem(choiceAltitudeUnit);

        addItem(new Divider("", null, ""));
        addItem(labelFormat);

        String[] activities = GeoFormat.splitString(Strings.getString(907), '|');
        choiceActivity = new ChoiceButton("", Strings.getString(455),
                activities, 0);
        // The option index is the BackgroundLightMode ordinal, and save uses
        // BackgroundLightMode.values() with the selected index. The '|'-separated option list must
        // therefore follow the enum's declaration order.
        choiceActivity.setSelectedIndex(MainController.getInstance().getBackgroundLightMode().ordinal());
        addItem(choiceActivity);

        addItem(new Divider("", null, ""));

        addItem(new Divider("", null,
                Strings.getString(915) + ":"));

        checkShowTimes.setChecked(settings.isHideStatusBar());
        addItem(checkShowTimes);
        Divider labelPositions = new Divider("", null,
                Strings.getString(917));
        // Indents this label by 10 dp so it reads as a note under the checkbox above it.
        labelPositions.setLeftInset(MapView.dpToPixelsInt(10));
        addItem(labelPositions);
        
        addItem(new Divider("", null, ""));
        addItem(labelSpeed);
        checkShowLaps.setChecked(settings.isSelectSportOnProgramStartup());
        addItem(checkShowLaps);
        
        addItem(new Divider("", null, ""));
        addItem(labelAltitude);

        addItem(sliderRecordInterval);

        // These rows are filled from settings before the license check. When they are left out of
        // the list, saving writes the loaded values back unchanged.
        fieldWeight.setChecked(settings.isAutomaticLapDetection());
        fieldHeight.setChecked(settings.isSplitOnIntervalChange());
        fieldAge.setChecked(settings.isDistanceLapDetection());
        // The stored distance is in metres, so it is divided by 1000 before formatting. For
        // example, 5000 becomes 5.0.
        rowLapDistance.setLabel(GeoFormat.formatDistance(settings.getDistanceLapDetectionDistance() / 1000.0)
                + " " + GeoFormat.distanceUnitSymbol());

        // With licenseLevel 4 the lap-detection rows and the live-tracking rows are left out of
        // the list, so none of them can be clicked.
        if (AppConfig.licenseLevel != 4) {
            addItem(new Divider("", null, ""));
            addItem(labelAdvanced);
            addItem(labelInfo);
            addItem(fieldWeight);
            addItem(fieldHeight);
            addItem(fieldAge);
            addItem(rowLapDistance);
            addItem(new Divider("", null, ""));
            addItem(labelLiveTracking);
            addItem(rowLiveTrackingUrl);
            addItem(rowResetTrackingUrl);
        }

        // Sets the inherited selectedIndex to 1. Counting from 0 in the order addItem was called,
        // position 1 is choiceSkin.
        selectedIndex = 1;
    }

    @Override
    public void onClick(Widget widget)
    {
        // Scrolling buttons keep the list's default behaviour and skip all settings handling.
        if (widget == upButton || widget == downButton) {
            super.onClick(widget);
            return;
        }

        if (widget == rowLapDistance) {
            String title = Strings.getString(530)
                    + " " + GeoFormat.distanceUnitSymbol();
            String value = GeoFormat.formatDistance(AppCore.getInstance().getAppSettings()
                        .getDistanceLapDetectionDistance() / 1000.0);
            Strings.getString(148);

            // Each dialog-opening branch sets this screen as the dialog's child, replaces the
            // current screen and returns, so nothing is saved on these clicks.
            ContainerWidget dialog = new TextInputItem("settingsDialog:distanceLapDetectionDistance",
                        title, value);
            dialog.setChild(this);
            MapView.getInstance().setScreen(dialog, true);
            return;
        }

        if (widget == rowLiveTrackingUrl) {
            String title = Strings.getString(337);
            String value = AppCore.getInstance().getAppSettings().getLiveTrackingUrl();
            Strings.getString(148);

            ContainerWidget dialog = new TextInputItem("setLiveTrackingURL", title, value);
            dialog.setChild(this);
            MapView.getInstance().setScreen(dialog, true);
            return;
        }

        if (widget == rowResetTrackingUrl) {
            String title = Strings.getString(336);
            String text = Strings.getString(338);

            ContainerWidget dialog = new InputDialog(2, "resetLiveTrackingURL", title, text);
            dialog.setChild(this);
            MapView.getInstance().setScreen(dialog, true);

            return;
        }

        // Runs after a checkbox has toggled itself, so isChecked already reflects the new state of
        // the clicked box.
        if (widget == checkTrackingOne && checkTrackingOne.isChecked()) {
            checkTrackingEnabled.setChecked(true);
            checkTrackingTwo.setChecked(false);
        }
        if (widget == checkTrackingTwo && checkTrackingTwo.isChecked())
            checkTrackingOne.setChecked(false);
        if (widget == checkTrackingEnabled && checkTrackingEnabled.isChecked() == false) {
            checkTrackingOne.setChecked(false);
            checkTrackingTwo.setChecked(false);
        }

        if (widget == firstButton) {
            AppSettings settings = AppCore.getInstance().getAppSettings();

            // Each language is compared with the stored value before the setter runs. Comparing
            // after setting would always find them equal and never reinitialize.
            String value = AltLanguageCodes.reverseLookup(choiceLatitude.getSelectedOption());
            boolean b = !value.equals(settings.getTextLanguage());
            settings.setTextLanguage(value);
            // initializeAppState runs only when the text language actually changed.
            if (b) MainController.getInstance().initializeAppState(true);

            value = AltLanguageCodes.reverseLookup(choiceLongitude.getSelectedOption());
            b = !value.equals(settings.getVoiceLanguage());
            settings.setVoiceLanguage(value);
            // A voice language change restarts the speech engine and initializes the app state again
            // so both use the new language.
            if (b) {
                TalkingInfoEngine.getInstance().initEngine();
                MainController.getInstance().initializeAppState(false);
            }

            // The selected index picks from DECIMAL, DEGMINSEC and DEGMIN in that order, matching
            // coordnames in the constructor. These static GeoFormat fields are changed right away,
            // before saveConfiguration.
            GeoFormat.coordFormat = 
                (new CoordinateFormat[] { CoordinateFormat.DECIMAL, CoordinateFormat.DEGMINSEC,
                    CoordinateFormat.DEGMIN })[choiceCoordFormat.getSelectedIndex()];
            GeoFormat.distanceUnit =
                choiceDistanceUnit.getSelectedIndex() == 0 ? DistanceUnit.METERS : DistanceUnit.MILES;
            GeoFormat.heightUnit = 
                choiceAltitudeUnit.getSelectedIndex() == 0 ? HeightUnit.METERS : HeightUnit.FEET;

            settings.setMinPauseDurationSec((int) sliderRecordInterval.getValue());

            // fieldWeight, fieldHeight and fieldAge hold automatic lap detection, split on
            // interval change and distance lap detection. This matches the order they were loaded
            // in the constructor.
            settings.setAutomaticLapDetection(fieldWeight.isChecked());
            
            settings.setSplitOnIntervalChange(fieldHeight.isChecked());
            settings.setDistanceLapDetection(fieldAge.isChecked());
            settings.setSelectSportOnProgramStartup(checkShowLaps.isChecked());
            MainController.getInstance().setBackgroundLightMode(BackgroundLightMode.values()[choiceActivity.getSelectedIndex()]);
            settings.setSkin(choiceSkin.getSelectedOption());
            settings.setTrainingStartDelay((int) sliderTrainingStartDelay.getValue());
            settings.setHideStatusBar(checkShowTimes.isChecked());

            // Every setter above runs before this single save, so the configuration is written
            // once with all changes.
            settings.saveConfiguration();

            String configuredSkin = choiceSkin.getSelectedOption();
            // Skin.skinName has not been changed yet, so a different selection means a new skin
            // was chosen. The notice dialog is given this screen's child rather than this screen,
            // and the return skips the normal navigation below.
            if (!Skin.skinName.equals(configuredSkin)) {
                String title = Strings.getString(854);
                String text = Strings.getString(855);

                ContainerWidget dialog = new InputDialog(1, 
                        "returnToParent", title, text);
                dialog.setChild(child);
                MapView.getInstance().setScreen(dialog, true);
                return;
            } 

            // With a child, the screen is replaced by a new SettingsMenuDialog. Otherwise an
            // attached listener is told through onToggle.
            if (child != null)
                MapView.getInstance().setScreen(new SettingsMenuDialog(), true);
            else if (listener != null)
                listener.onToggle("", true);
        }
    }

    public void onDistanceLapDetectionChanged(String value)
    {
        // Input that cannot be parsed leaves d at 1.0. A comma is swapped for a dot first, so
        // "2,5" parses as 2.5.
        double d = 1.0;
        try {
            d = Double.parseDouble(value.replace(',', '.'));
        } catch (NumberFormatException e) { }

        AppSettings settings = AppCore.getInstance().getAppSettings();

        // Stores metres. With METERS, "5" is read as kilometres: 5 × 1000 = 5000. With any other
        // unit it is read as miles: 5 × 1000 / 0.621371 ≈ 8046.7.
        settings.setDistanceLapDetectionDistance(d * 1000.0 / (GeoFormat.distanceUnit == DistanceUnit.METERS ? 1 : 0.621371));
        // Refreshes the row from the stored value so it shows what was actually saved, including
        // the 1.0 fallback.
        rowLapDistance.setLabel(GeoFormat.formatDistance(settings.getDistanceLapDetectionDistance() / 1000.0)
                + " " + GeoFormat.distanceUnitSymbol());
    }

    @Override
    public boolean onKeyUp(char button, int code, boolean shiftKey)
    {
        switch(code) {
            case 4 : // android back
                // Back is handed to firstButton's listener and consumed by returning true. With no
                // firstButton the case falls through to the default key handling.
                if (firstButton != null) {
                    firstButton.notifyListener();
                    return true;
                }
        }

        return super.onKeyUp(button, code, shiftKey);
    }
}
