/*
 * Keeps one shared list of wearable info button types and the InfoItem each one resolves to.
 * Nothing loads until MainController reports it is initialized. ensureLoaded guards every public
 * accessor: it reads the '|'-separated list from the user profile, falling back to the defaults,
 * then resolves each type through MetricRegistry and only then marks the object initialized. Until
 * that happens, callers get an early return or "". putInfoPages sends each item's value, title and
 * unit in a DataMap. setButtonType and resetButtonTypes save or remove the stored list and then
 * re-resolve the items.
 */
package de.alsanor.rungps_uv_full.coreuv.gui.wearable2.app_connector;

import android.util.Log;

import com.google.android.gms.wearable.DataMap;

import app.geo.units.GeoFormat;
import app.core.AppCore;
import app.config.AppConfig;
import app.util.TextBuilder;

import de.alsanor.rungps_uv_full.info.field.EmptyItem;
import de.alsanor.rungps_uv_full.infoview.InfoItem;
import de.alsanor.rungps_uv_full.infoview.MetricRegistry;
import de.alsanor.rungps_uv_full.app.workers.MainController;

public class InfoButtonSettings {

    /**
     * Created eagerly, but the constructor's ensureLoaded call does nothing if the controller is
     * not ready yet, so loading is retried on later calls.
     */
    private static InfoButtonSettings instance = new InfoButtonSettings();

    public static InfoButtonSettings getInstance() {
        return instance;
    }

    private String[] buttonTypes;
    private InfoItem[] buttonInfos;

    /**
     * There are 21 defaults, which putInfoPages lays out three per row, so they fill rows 0 to 6.
     */
    private String[] defaultButtonTypes = {"speed", "distance", "trainingTime", "avgSpeedTotal", "speed", "trainingTime", "avgHeartRate", "heartRate", "heartRateZone", "avgPaceTotal", "pace", "distance", "timeOfDay", "trainingTime", "remainingTime", "trainingTime", "calories", "heartRate", "lapDistance", "lapTime", "lapAvgSpeedTotal"};

    private boolean initialized = false;

    private InfoButtonSettings() {
        buttonTypes = new String[defaultButtonTypes.length];
        // Sized once from the default count; loadButtonTypes may later replace buttonTypes but
        // never this array.
        buttonInfos = new InfoItem[buttonTypes.length];

        ensureLoaded();
    }

    /**
     * A type with no metric gets an EmptyItem instead, so putInfoPages can call getters on every
     * entry without a null check.
     */
    private void resolveButtonInfos() {
        MetricRegistry reg = MetricRegistry.getInstance();
        for (int i = 0; i < buttonInfos.length; i++) {
            buttonInfos[i] = reg.getMetric(buttonTypes[i]);
            if (buttonInfos[i] == null) {
                Log.d(AppConfig.appName, TextBuilder.newBuilder("Cannot find button type ").append(buttonTypes[i]).toString());
                buttonInfos[i] = new EmptyItem();
            }
        }
    }

    public void saveButtonTypes(DataMap dataMap) {
        dataMap.putStringArray("de.alsanor.key.infoButtonsList", buttonTypes);
    }

    // three buttons per info page
    public void putInfoPages(DataMap dataMap) {
        if (!ensureLoaded()) return;

        // For example, the entry at index 4 gives row 1 and column 1, so its keys end in "_1_1".
        int row = 0;
        int col = 0;
        for (InfoItem ii : buttonInfos) {
            dataMap.putString("infoPageValue_" + row + "_" + col, ii.getValueText());
            dataMap.putString("infoPageDescr_" + row + "_" + col, ii.getTitle());
            dataMap.putString("infoPageUnit_" + row + "_" + col, ii.getUnit());
            col++;
            if (col >= 3) {
                col = 0;
                row++;
            }
        }
    }

    public String getButtonType(int i) {
        if (!ensureLoaded()) return "";
        return buttonTypes[i];
    }

    /**
     * Once true, initialized is never cleared, so loading and resolving happen only once unless
     * setButtonType or resetButtonTypes runs them again.
     */
    public boolean ensureLoaded() {
        if ((!initialized) && (MainController.getInstance().isInitialized())) {
            loadButtonTypes();
            resolveButtonInfos();
            initialized = true;
        }
        return initialized;
    }

    // a stored list shorter than the defaults is padded with the default types
    public void loadButtonTypes() {
        String sbt = AppCore.getInstance().getUserProfile().getExtendedString("androidWearInfoButtonTypes", "");
        // A missing or empty setting copies the defaults into the existing array.
        if (sbt == null || sbt.length() <= 0) {
            for (int i = 0; i < defaultButtonTypes.length; i++) buttonTypes[i] = defaultButtonTypes[i];
        }
        else {
            buttonTypes = GeoFormat.splitString(sbt, '|');
            // For example, the stored value "speed|pace" becomes speed, pace and then the defaults
            // from index 2 on, starting with trainingTime.
            if(buttonTypes.length < defaultButtonTypes.length) {
                String[] newButtonTypes = new String[defaultButtonTypes.length];
                for(int i = 0; i < buttonTypes.length; i++) newButtonTypes[i] = buttonTypes[i];
                for(int i = buttonTypes.length; i < defaultButtonTypes.length; i++) newButtonTypes[i] = defaultButtonTypes[i];
                buttonTypes = newButtonTypes;
            }
        }
    }

    public void setButtonType(int i, String buttonType) {
        if (!ensureLoaded()) return;

        // The in-memory array is updated first so the joined string saved next includes the
        // change, and re-resolving afterwards makes putInfoPages show the new metric.
        buttonTypes[i] = buttonType;
        if (ensureLoaded())
            AppCore.getInstance().getUserProfile().setExtendedParameter("androidWearInfoButtonTypes",
                    GeoFormat.joinString(buttonTypes, '|'));
        resolveButtonInfos();
    }

    public void resetButtonTypes() {
        if (!ensureLoaded()) return;

        // With the setting removed, loadButtonTypes sees an empty string and restores the
        // defaults.
        AppCore.getInstance().getUserProfile().removeExtendedParameter("androidWearInfoButtonTypes");
        loadButtonTypes();
        resolveButtonInfos();
    }

    boolean dirty = false;
    boolean changed = false;
}
