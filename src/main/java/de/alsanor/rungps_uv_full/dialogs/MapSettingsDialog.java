/*
 * Builds a scrollable map settings list with three sections: a radio-style choice of background
 * map source, display toggles, and online download toggles, each read at construction from
 * extended entries of the user profile. Clicking a source row saves that choice at once. The
 * toggles are written back only when the second button is pressed, after which the map is cleared
 * and control returns to the child screen or the listener. Other rows open further screens: the
 * cache or ratlas file screen for the stored source, MapSettingsMenu, and WikipediaDownloadScreen,
 * which is opened on a worker thread behind a progress indicator.
 */
package de.alsanor.rungps_uv_full.dialogs;

import android.graphics.Typeface;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import de.alsanor.framework.rungps.coreuv.gui.android.ProgressUi;
import de.alsanor.rungps_uv_full.app.workers.MainController;
import de.alsanor.rungps_uv_full.gui.route.MapCacheMenu;
import de.alsanor.rungps_uv_full.gui.route.MapSettingsMenu;
import de.alsanor.rungps_uv_full.gui.route.RatlasFileMenu;
import app.core.AppCore;
import app.map.images.AtlasMetadata;
import app.map.images.MapSources;
import app.settings2.UserProfile;
import app.text.Strings;
import d.a.a.a.map.MapView;
import d.a.a.a.map.Widget;
import app.ui.calendar.ContainerWidget;
import app.ui.calendar.ItemListView;
import ui.select.CheckBox;
import ui.select.Divider;
import ui.select.LabelButton;
import app.ui.widget.BaseWidget;
import app.util.TextBuilder;

public class MapSettingsDialog extends ItemListView {

    /**
     * Both singletons are captured once at construction. The constructor and the source-row clicks
     * use this settings reference, while the second-button save fetches the profile again from
     * AppCore.
     */
    MapSources mapManager = MapSources.getInstance();
    UserProfile settings = AppCore.getInstance().getUserProfile();
    /**
     * The checked source row, kept so the next source click can uncheck it; after the constructor
     * it is never null, because it falls back to noneMapRow.
     */
    CheckBox selectedMapRow = null;
    /**
     * Holds noneMapRow plus one row per map directory; onClick uses membership in this set to tell
     * source rows from the option checkboxes, which are also CheckBox instances.
     */
    Set mapRows = new HashSet<>();

    /**
     * The title "_none_" is an id rather than a directory name; choosing this row hides the
     * background map instead of naming a source.
     */
    CheckBox noneMapRow = new CheckBox("_none_", Strings.getString(807));
    LabelButton osmRow = new LabelButton("", null,
            TextBuilder.buildLabel(808, TextBuilder.newBuilder("<"), ">"));

    Divider sectionLabel = new Divider("", null,
            TextBuilder.buildLabel(53, new StringBuilder(), ":"));

    CheckBox showMapImagesRow = new CheckBox("",
            Strings.getString(54));

    CheckBox showItmRow = new CheckBox("",
            Strings.getString(55));

    CheckBox showPausesRow = new CheckBox("",
            Strings.getString(56));

    CheckBox showNaviInfoRow = new CheckBox("",
            Strings.getString(57));

    CheckBox showLapsRow = new CheckBox("",
            Strings.getString(58));

    CheckBox showWaypointsRow = new CheckBox("",
            Strings.getString(59));

    CheckBox showGridRow = new CheckBox("",
            Strings.getString(60));

    Divider onlineLabel = new Divider("", null,
            TextBuilder.buildLabel(703, new StringBuilder(), ":"));

    Divider onlineNote = new Divider("", null,
            Strings.getString(705));

    CheckBox wikipediaRow = new CheckBox("",
            Strings.getString(547));

    LabelButton downloadHeader = new LabelButton("", null,
            TextBuilder.buildLabel(489, TextBuilder.newBuilder("<"), ">"));

    CheckBox onlinePlacemarksRow = new CheckBox("",
            Strings.getString(551));

    CheckBox onlineAthletesRow = new CheckBox("",
            Strings.getString(706));

    CheckBox onlineLiveOnlyRow = new CheckBox("",
            Strings.getString(707));

    CheckBox onlineFriendsOnlyRow = new CheckBox("",
            Strings.getString(709));

    public MapSettingsDialog() {
        super("", Strings.getString(704), "-",
                Strings.getString(18),
                Strings.getString(73));

        addItem(new Divider("", null, TextBuilder.buildCharLabel(806, new StringBuilder(), ':')));

        // back ground map
        String defaultMapName = settings.getExtendedString("osmTilesType", mapManager.getDefault().dirName);
        AtlasMetadata defaultAtlas = mapManager.getSource(defaultMapName);
        if (defaultAtlas == null)
            defaultAtlas = mapManager.getDefault();
        // When showOpenStreetMap is false, the none row is checked and no source row is, whatever
        // osmTilesType holds.
        boolean showMap = settings.getExtendedBoolean("showOpenStreetMap", true);
        noneMapRow.setChecked(!showMap);
        addItem(noneMapRow);
        mapRows.add(noneMapRow);

        Vector<String> dirNames = mapManager.getDirNames();
        for (String name : dirNames) {
            AtlasMetadata atlas = mapManager.getSource(name);
            String desc = TextBuilder.newBuilder(atlas.name)
                    .append(atlas.urlPattern.startsWith("ratlas://") ? " (ratlas)" : " (online)").toString();
            CheckBox mr = new CheckBox(name, desc);
            if (name.equals(defaultAtlas.dirName) && showMap) {
                mr.setChecked(true);
                selectedMapRow = mr;
            }
            addItem(mr);
            mapRows.add(mr);
        }

        // Reached when the map is hidden or the resolved default is not among getDirNames; the
        // none row then becomes the selection.
        if (selectedMapRow == null) {
            selectedMapRow = noneMapRow;
            selectedMapRow.setChecked(true);
        }
        osmRow.setLeftInset(MapView.dpToPixelsInt(10));
        addItem(osmRow);

        addItem(new Divider("", null, ""));

        // options
        sectionLabel.setTextStyle(Typeface.BOLD);
        addItem(sectionLabel);

        // Display toggles default to true when the profile has no entry; their keys must match the
        // ones written back in onClick.
        showMapImagesRow.setChecked(settings.getExtendedBoolean("showMapImages", true));
        addItem(showMapImagesRow);

        showItmRow.setChecked(settings.getExtendedBoolean("showITM", true));
        addItem(showItmRow);

        showPausesRow.setChecked(settings.getExtendedBoolean("showPauses", true));
        addItem(showPausesRow);

        showNaviInfoRow.setChecked(settings.getExtendedBoolean("showNaviInfo", true));
        addItem(showNaviInfoRow);

        showLapsRow.setChecked(settings.getExtendedBoolean("showLaps", true));
        addItem(showLapsRow);

        showWaypointsRow.setChecked(settings.getExtendedBoolean("showWaypoints", true));
        addItem(showWaypointsRow);

        showGridRow.setChecked(settings.getExtendedBoolean("showGrid", true));
        addItem(showGridRow);

        addItem(new Divider("", null, ""));

        // internet
        onlineLabel.setTextStyle(Typeface.BOLD);
        addItem(onlineLabel);
        onlineNote.setTextStyle(Typeface.ITALIC);
        onlineNote.setLeftInset(MapView.dpToPixelsInt(10));
        addItem(onlineNote);
        // Download toggles default to false, unlike the display toggles.
        wikipediaRow.setChecked(settings.getExtendedBoolean("wikipediaAutomaticDownload", false));
        addItem(wikipediaRow);

        downloadHeader.setLeftInset(MapView.dpToPixelsInt(10));
        addItem(downloadHeader);

        onlinePlacemarksRow.setChecked(settings.getExtendedBoolean("onlinePlacemarksAutomaticDownload", false));
        addItem(onlinePlacemarksRow);

        onlineAthletesRow.setChecked(settings.getExtendedBoolean("onlineAthletesDownload", false));
        addItem(onlineAthletesRow);
        // These two indented italic rows sit under onlineAthletesDownload but are stored
        // independently of it, and unchecking that row does not change them.
        onlineLiveOnlyRow.setChecked(settings.getExtendedBoolean("onlineAthletesDownloadOnlyLiveUsers", false));
        onlineLiveOnlyRow.setTextStyle(Typeface.ITALIC);
        onlineLiveOnlyRow.setLeftInset(MapView.dpToPixelsInt(10));
        addItem(onlineLiveOnlyRow);
        onlineFriendsOnlyRow
                .setChecked(settings.getExtendedBoolean("onlineAthletesDownloadOnlyFriends", false));
        onlineFriendsOnlyRow.setTextStyle(Typeface.ITALIC);
        onlineFriendsOnlyRow.setLeftInset(MapView.dpToPixelsInt(10));
        addItem(onlineFriendsOnlyRow);
    }

    /**
     * The back key fires the first button, which opens MapSettingsMenu, and returns true so the
     * key is consumed.
     */
    @Override
    public boolean onKeyUp(char c, int keyCode, boolean shift) {
        // 4 is the back key
        if (keyCode == 4 && firstButton != null) {
            firstButton.notifyListener();
            return true;
        }
        return super.onKeyUp(c, keyCode, shift);
    }

    @Override
    public void onClick(Widget w) {

        if (w == upButton) {
            super.onClick(w);
            return;
        }
        if (w == downButton) {
            super.onClick(w);
            return;
        }

        // Stores each option checkbox as "true" or "false". The background map choice is not
        // written here, because source-row clicks already stored it and it persists even if this
        // button is never pressed.
        if (w == secondButton) {
            AppCore core = AppCore.getInstance();
            UserProfile dataStore = core.getUserProfile();
            dataStore.setExtendedParameter("showMapImages", String.valueOf(showMapImagesRow.isChecked()));
            dataStore.setExtendedParameter("showITM", String.valueOf(showItmRow.isChecked()));
            dataStore.setExtendedParameter("showPauses", String.valueOf(showPausesRow.isChecked()));
            dataStore.setExtendedParameter("showNaviInfo", String.valueOf(showNaviInfoRow.isChecked()));
            dataStore.setExtendedParameter("showLaps", String.valueOf(showLapsRow.isChecked()));
            dataStore.setExtendedParameter("showWaypoints", String.valueOf(showWaypointsRow.isChecked()));
            dataStore.setExtendedParameter("showGrid", String.valueOf(showGridRow.isChecked()));
            dataStore.setExtendedParameter("wikipediaAutomaticDownload",
                    String.valueOf(wikipediaRow.isChecked()));
            dataStore.setExtendedParameter("onlinePlacemarksAutomaticDownload",
                    String.valueOf(onlinePlacemarksRow.isChecked()));
            dataStore.setExtendedParameter("onlineAthletesDownload",
                    String.valueOf(onlineAthletesRow.isChecked()));
            dataStore.setExtendedParameter("onlineAthletesDownloadOnlyLiveUsers",
                    String.valueOf(onlineLiveOnlyRow.isChecked()));
            dataStore.setExtendedParameter("onlineAthletesDownloadOnlyFriends",
                    String.valueOf(onlineFriendsOnlyRow.isChecked()));

            MainController mc = MainController.getInstance();
            // Clears the map only after the new settings are stored, then returns to the child
            // screen if one was set, otherwise tells the listener this title was toggled on.
            mc.clearMap();
            if (child != null)
                MapView.getInstance().setScreen(child, true);
            else if (listener != null)
                listener.onToggle(title, true);
            return;
        }

        if (w == firstButton) {
            ContainerWidget wdd = new MapSettingsMenu();
            wdd.setChild(this);
            MapView.getInstance().setScreen(wdd, true);
            return;
        }

        if (w == osmRow) {
            // Nothing opens while the map is hidden or when the stored source no longer exists.
            if (!settings.getExtendedBoolean("showOpenStreetMap", true))
                return;
            String source = settings.getExtendedString("osmTilesType", mapManager.getDefault().dirName);
            AtlasMetadata atlas = mapManager.getSource(source);
            if (atlas == null)
                return;
            boolean isRatlas = atlas.urlPattern != null && atlas.urlPattern.startsWith("ratlas://") ? true : false;
            if (isRatlas) {
                ContainerWidget wdd = new RatlasFileMenu(atlas);
                wdd.setChild(this);
                MapView.getInstance().setScreen(wdd, true);
            } else {
                ContainerWidget wdd = new MapCacheMenu(atlas);
                wdd.setChild(this);
                MapView.getInstance().setScreen(wdd, true);
            }
            return;
        }

        // Unchecks the previous choice and saves the new one. The "none" row sets the source to
        // "", which no map row's title equals, so the loop below checks only the source row.
        if (w instanceof CheckBox && mapRows.contains(w)) {
            if (selectedMapRow != null)
                ((CheckBox) selectedMapRow).setChecked(false);
            String source = w.getTitle();
            // Choosing none leaves osmTilesType unchanged, so the previous source is still stored,
            // but osmRow refuses to open while showOpenStreetMap is false.
            if (w == noneMapRow) {
                settings.setExtendedParameter("showOpenStreetMap", "false");
                source = "";
                selectedMapRow = noneMapRow;
                noneMapRow.setChecked(true);
            } else {
                noneMapRow.setChecked(false);
                settings.setExtendedParameter("showOpenStreetMap", "true");
                settings.setExtendedParameter("osmTilesType", source);
                // Also switches the atlas cache to the new source straight away, independent of
                // the second button.
                AppCore.getInstance().getMapImages().getAtlasCache().setSource(source);
            }
            // Re-checks the map row whose title matches the source, which also covers the clicked row.
            for (Iterator it = mapRows.iterator(); it.hasNext();) {
                w = (BaseWidget) it.next();
                if (w instanceof CheckBox && source.equals(w.getTitle())) {
                    selectedMapRow = (CheckBox) w;
                    selectedMapRow.setChecked(true);
                }
            }
            return;
        }

        if (w == downloadHeader) {
            // OpenDialogThread dismisses this progress indicator after it has switched to the
            // download screen.
            ProgressUi.showProgress();
            new OpenDialogThread(this).start();
        }
    }
}
