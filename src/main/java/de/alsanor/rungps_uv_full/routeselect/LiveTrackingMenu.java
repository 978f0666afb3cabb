/*
 * Lets the user pick a live-tracking interval and service, then either send an update now or
 * confirm the interval. The constructor builds the list and preselects the current LiveTracker
 * interval and the service stored in the user profile. Every click other than on a LabelButton
 * first writes the chosen service back to the profile and to LiveTracker. The first button hands
 * the send to ReturnToParentThread, and the second opens a confirmation dialog unless the interval
 * is 0. An overlay label is drawn over the list.
 */
package de.alsanor.rungps_uv_full.routeselect;

import android.graphics.Canvas;
import android.view.KeyEvent;
import app.tracking.LiveService;
import app.tracking.LiveTracker;
import app.text.Strings;
import app.core.AppCore;
import app.geo.units.GeoFormat;
import d.a.a.a.map.MapView;
import d.a.a.a.map.Widget;
import app.ui.calendar.ContainerWidget;
import app.ui.calendar.InputDialog;
import app.ui.calendar.ItemListView;
import ui.select.CheckBox;
import ui.select.ChoiceButton;
import ui.select.Divider;
import ui.select.LabelButton;
import ui.skin.Skin;
import app.ui.list.WrappedLabel;
import de.alsanor.framework.rungps.coreuv.gui.android.ProgressUi;
import app.util.TextBuilder;

public class LiveTrackingMenu extends ItemListView
{
    WrappedLabel overlay;

    Divider titleLabel;
    ChoiceButton intervalSelector;
    ChoiceButton serviceSelector;
    CheckBox saveButton;

    /**
     * Runs parallel to the interval chooser's options: entry i holds the numeric value for option
     * i, so getIntervalSeconds reads it by the selected index.
     */
    int[] intervalValues;

    public LiveTrackingMenu()
    {
        super("",
                Strings.getString(199),
                null,
                Strings.getString(200),
                Strings.getString(148));

        overlay = new WrappedLabel(Strings.getString(211));

        titleLabel = new Divider("", null,
                TextBuilder.appendResource(212, new StringBuilder(), ":"));
        serviceSelector = new ChoiceButton("",
                Strings.getString(710),
                new String[] { LiveService.GPSSport_net.toString() }, 0);
        saveButton = new CheckBox("saveSettings",
                Strings.getString(601));
        setBackgroundColor(Skin.bgColor);

        addItem(titleLabel);

        // Values come from one '|'-separated resource and labels from another, so both must list
        // the same number of entries in the same order. Each value must parse as an int, or the
        // constructor throws NumberFormatException.
        String[] options = GeoFormat.splitString(
                Strings.getString(215), '|');
        intervalValues = new int[options.length];
        int selectedIntervalIndex = 0;
        int liveInterval = LiveTracker.getInstance().getInterval();
        for (int a = 0; a < options.length; a++) {
            intervalValues[a] = Integer.parseInt(options[a]);
            // Preselects the option that matches the tracker's current interval; if none matches,
            // index 0 stays selected.
            if (intervalValues[a] == liveInterval) selectedIntervalIndex = a;
        }
        options = GeoFormat.splitString(
                Strings.getString(214), '|');
        intervalSelector = new ChoiceButton("",
                Strings.getString(122),
                options, selectedIntervalIndex);
        intervalSelector.setBackgroundColor(backgroundColor);
        addItem(intervalSelector);

        String lastSettings =
                AppCore.getInstance().getUserProfile().getExtendedString("liveTrackingService", "");
        // Restores the service saved under liveTrackingService, with an empty string as the
        // default when none is stored.
        serviceSelector.selectOption(lastSettings);
        serviceSelector.setBackgroundColor(backgroundColor);
        addItem(serviceSelector);

        saveButton.setBackgroundColor(backgroundColor);
        addItem(saveButton);
    }


    @Override
    public void onClick(Widget w) {
        if(w instanceof LabelButton) {
            return;
        }

        AppCore appCore = AppCore.getInstance();
        String liveTrackingService = serviceSelector.getSelectedOption();
        appCore.getUserProfile().setExtendedParameter("liveTrackingService", liveTrackingService);
        LiveTracker.getInstance().setService(liveTrackingService);

        // Both buttons stay disabled until ReturnToParentThread finishes the send, which blocks
        // repeated clicks while it runs.
        if (w == firstButton) {
            firstButton.setEnabled(false);
            secondButton.setEnabled(false);
            ProgressUi.showProgress();
            Thread t = new ReturnToParentThread(this);
            t.start();
            return;
        }

        if (w == secondButton)
        {
            // do not show starting dialog after setting interval to 0
            if (intervalValues[intervalSelector.getSelectedIndex()] != 0) {
                ContainerWidget dialog = new InputDialog(
                        2,
                        "setLiveTrackingInterval", Strings.getString(212),
                        Strings.getString(216));
                dialog.setChild(this);
                MapView.getInstance().setScreen(dialog, true);
                return;
            }
            // With interval 0 no dialog is shown; the listener is told directly and the click then
            // falls through to super.onClick.
            if (listener != null) listener.onToggle("setLiveTrackingInterval", false);
        }

        super.onClick(w);
    }

    public boolean isSaveChecked() {
        return saveButton.isChecked();
    }

    public int getIntervalSeconds() {
        return intervalValues[intervalSelector.getSelectedIndex()];
    }


    public boolean onKeyUp(char characterCode, int keyCode, boolean shiftKeyDown) {
        // Back acts like pressing the second button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (secondButton != null) {
                secondButton.notifyListener();
                return true;
            }
        }
        return super.onKeyUp(characterCode, keyCode, shiftKeyDown);
    }

    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Drawn after the list so the overlay sits on top of it.
        overlay.onDraw(canvas);
    }

    public void setBounds(int absX, int absY, int width, int height) {
        super.setBounds(absX, absY, width, height);
        int h = MapView.dpToPixelsInt(80);
        // The overlay is 80 dp tall and sits directly above the bottom bar.
        overlay.setBounds(absX, absY + height - bottomBar.getHeight() - h, width, h);
    }

}
