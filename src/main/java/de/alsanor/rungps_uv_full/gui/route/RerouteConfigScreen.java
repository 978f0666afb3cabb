/*
 * Shows the rerouting settings as sliders and one check box and writes them back on confirm. The
 * constructor reads the bring-me-back distance and the crossroads routing flag from AppSettings,
 * and nine per-mode values (foot, bicycle, motorcar) from the UserProfile's extended parameters.
 * On the confirm button, onClick copies every widget value back under the same keys and saves both
 * stores, then returns to the child screen or notifies the listener. The key strings in the
 * constructor and in onClick must stay identical, or a value saved under one key is never read
 * back.
 */
package de.alsanor.rungps_uv_full.gui.route;

import app.util.TextBuilder;
import app.core.AppCore;
import app.settings2.UserProfile;
import app.settings.AppSettings;
import app.text.Strings;
import d.a.a.a.map.MapView;
import d.a.a.a.map.Widget;
import ui.select.CheckBox;
import ui.select.Divider;
import ui.select.LabelButton;
import ui.select.NumericSlider;
import app.ui.calendar.ItemListView;

public class RerouteConfigScreen extends ItemListView {

    /**
     * The starting value 30 equals the default the constructor uses when the profile has no stored
     * value; the same holds for 80 and 100 below.
     */
    NumericSlider footOffrouteTimeSec = new NumericSlider("", Strings.getString(624), " s", 30, 10, 1000);
    NumericSlider footRequiredDistanceFromRouteM = new NumericSlider("", Strings.getString(66),
            TextBuilder.buildString(627, TextBuilder.newBuilder(" m ")), 80, 30, 1000);
    NumericSlider footRequiredDistanceFromLastReroutingM = new NumericSlider("", Strings.getString(66),
            TextBuilder.buildString(626, TextBuilder.newBuilder(" m ")), 100, 30, 1000);

    NumericSlider bicycleOffrouteTimeSec = new NumericSlider("", Strings.getString(624), " s", 30, 10, 1000);
    NumericSlider bicycleRequiredDistanceFromRouteM = new NumericSlider("", Strings.getString(66),
            TextBuilder.buildString(627, TextBuilder.newBuilder(" m ")), 80, 30, 1000);
    NumericSlider bicycleRequiredDistanceFromLastReroutingM = new NumericSlider("", Strings.getString(66),
            TextBuilder.buildString(626, TextBuilder.newBuilder(" m ")), 100, 30, 1000);

    NumericSlider motorcarOffrouteTimeSec = new NumericSlider("", Strings.getString(624), " s", 30, 10, 1000);
    NumericSlider motorcarRequiredDistanceFromRouteM = new NumericSlider("", Strings.getString(66),
            TextBuilder.buildString(627, TextBuilder.newBuilder(" m ")), 80, 30, 1000);
    NumericSlider motorcarRequiredDistanceFromLastReroutingM = new NumericSlider("", Strings.getString(66),
            TextBuilder.buildString(626, TextBuilder.newBuilder(" m ")), 100, 30, 1000);

    /**
     * Holds the bring-me-back distance, which lives in AppSettings rather than in the profile.
     */
    NumericSlider rerouteThresholdM = new NumericSlider("", TextBuilder.appendText(717, new StringBuilder(), " > "), " m", 30, 30, 2000);

    /**
     * Holds the crossroads-based routing flag from AppSettings.
     */
    CheckBox profileName = new CheckBox("", Strings.getString(909));

    @Override
    public void onClick(Widget sender) {
        // Any LabelButton click returns here with no further handling.
        if (sender instanceof LabelButton) {
            return;
        }
        if (sender == firstButton) {
            // ok
            UserProfile sw = AppCore.getInstance().getUserProfile();
            AppSettings s = AppCore.getInstance().getAppSettings();
            s.setBringMeBackDistance((int)rerouteThresholdM.getValue());
            s.setDoCrossroadsBasedRouting(profileName.isChecked());
            // Each slider value is cast to int and stored as a decimal string, e.g. 80 becomes
            // "80", which the constructor reads back with getExtendedInt.
            sw.setExtendedParameter("footReroutingOffrouteTimeSec", ((int) footOffrouteTimeSec.getValue()) + "");
            sw.setExtendedParameter("footReroutingRequiredDistanceFromRouteM", ((int) footRequiredDistanceFromRouteM.getValue()) + "");
            sw.setExtendedParameter("footReroutingRequiredDistanceFromLastReroutingM", ((int) footRequiredDistanceFromLastReroutingM.getValue()) + "");
            sw.setExtendedParameter("bicycleReroutingOffrouteTimeSec", ((int) bicycleOffrouteTimeSec.getValue()) + "");
            sw.setExtendedParameter("bicycleReroutingRequiredDistanceFromRouteM", ((int) bicycleRequiredDistanceFromRouteM.getValue()) + "");
            sw.setExtendedParameter("bicycleReroutingRequiredDistanceFromLastReroutingM", ((int) bicycleRequiredDistanceFromLastReroutingM.getValue()) + "");
            sw.setExtendedParameter("motorcarReroutingOffrouteTimeSec", ((int) motorcarOffrouteTimeSec.getValue()) + "");
            sw.setExtendedParameter("motorcarReroutingRequiredDistanceFromRouteM", ((int) motorcarRequiredDistanceFromRouteM.getValue()) + "");
            sw.setExtendedParameter("motorcarReroutingRequiredDistanceFromLastReroutingM", ((int) motorcarRequiredDistanceFromLastReroutingM.getValue()) + "");
            // Both stores are saved after all setters, so the settings and profile changes are
            // persisted together.
            s.saveConfiguration();
            sw.save();

            // With a child screen set, that screen is shown; otherwise a set listener gets
            // onToggle with true; with neither, the screen stays.
            if (child != null) MapView.getInstance().setScreen(child, true);
            else if (listener != null) {
                listener.onToggle("", true);
            }
            return;

        } else {
            // Every other widget goes to the base handling.
            super.onClick(sender);
        }
        return;
    }

    @Override
    public boolean onKeyUp(char character, int keyCode, boolean isAltPressed) {
        // 4 is the back key
        if (keyCode == 4 && firstButton != null) {
            // Back runs the confirm path, so leaving with back saves the current values too.
            firstButton.notifyListener();
            return true;
        }
        return super.onKeyUp(character, keyCode, isAltPressed);
    }

    public RerouteConfigScreen() {
        super("routingConfig", Strings.getString(618), "-", Strings.getString(148), null);
        UserProfile sw = AppCore.getInstance().getUserProfile();
        AppSettings s = AppCore.getInstance().getAppSettings();

        addItem(new Divider("", null, TextBuilder.appendText(908, new StringBuilder(), ":")));
        // The check box starts from the stored flag, so confirming without changes writes the same
        // value back.
        profileName.setChecked(s.isDoCrossroadsBasedRouting());
        addItem(profileName);

        addItem(new Divider("", null, Strings.getString(884)));

        addItem(new Divider("", null, ""));
        addItem(new Divider("", null, TextBuilder.appendText(716, new StringBuilder(), ":")));
        rerouteThresholdM.setValue(s.getBringMeBackDistance());
        // The threshold gets a step of 5, while each per-mode slider gets 10.
        rerouteThresholdM.setStep(5);
        addItem(rerouteThresholdM);

        addItem(new Divider("", null, ""));
        addItem(new Divider("", null, Strings.getString(618) + " " + Strings.getString(621) + ":"));
        // Each per-mode slider is loaded with its stored value, or with 30, 80 or 100 when the key
        // is missing, before it is added to the list.
        footOffrouteTimeSec.setValue(sw.getExtendedInt("footReroutingOffrouteTimeSec", 30));
        footOffrouteTimeSec.setStep(10);
        addItem(footOffrouteTimeSec);
        footRequiredDistanceFromRouteM.setValue(sw.getExtendedInt("footReroutingRequiredDistanceFromRouteM", 80));
        footRequiredDistanceFromRouteM.setStep(10);
        addItem(footRequiredDistanceFromRouteM);
        footRequiredDistanceFromLastReroutingM.setValue(sw.getExtendedInt("footReroutingRequiredDistanceFromLastReroutingM", 100));
        footRequiredDistanceFromLastReroutingM.setStep(10);
        addItem(footRequiredDistanceFromLastReroutingM);

        // The bicycle group repeats the foot pattern under its own keys.
        addItem(new Divider("", null, Strings.getString(618) + " " + Strings.getString(622) + ":"));
        bicycleOffrouteTimeSec.setValue(sw.getExtendedInt("bicycleReroutingOffrouteTimeSec", 30));
        bicycleOffrouteTimeSec.setStep(10);
        addItem(bicycleOffrouteTimeSec);
        bicycleRequiredDistanceFromRouteM.setValue(sw.getExtendedInt("bicycleReroutingRequiredDistanceFromRouteM", 80));
        bicycleRequiredDistanceFromRouteM.setStep(10);
        addItem(bicycleRequiredDistanceFromRouteM);
        bicycleRequiredDistanceFromLastReroutingM.setValue(sw.getExtendedInt("bicycleReroutingRequiredDistanceFromLastReroutingM", 100));
        bicycleRequiredDistanceFromLastReroutingM.setStep(10);
        addItem(bicycleRequiredDistanceFromLastReroutingM);

        // The motorcar group repeats the same pattern under its own keys.
        addItem(new Divider("", null, Strings.getString(618) + " " + Strings.getString(623) + ":"));
        motorcarOffrouteTimeSec.setValue(sw.getExtendedInt("motorcarReroutingOffrouteTimeSec", 30));
        motorcarOffrouteTimeSec.setStep(10);
        addItem(motorcarOffrouteTimeSec);
        motorcarRequiredDistanceFromRouteM.setValue(sw.getExtendedInt("motorcarReroutingRequiredDistanceFromRouteM", 80));
        motorcarRequiredDistanceFromRouteM.setStep(10);
        addItem(motorcarRequiredDistanceFromRouteM);
        motorcarRequiredDistanceFromLastReroutingM.setValue(sw.getExtendedInt("motorcarReroutingRequiredDistanceFromLastReroutingM", 100));
        motorcarRequiredDistanceFromLastReroutingM.setStep(10);
        addItem(motorcarRequiredDistanceFromLastReroutingM);
    }


}
