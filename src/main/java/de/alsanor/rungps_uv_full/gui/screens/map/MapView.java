/*
 * Shows the training map inside a component group. A MapPainter draws the track, route, waypoints
 * and overlays, while this group places and dispatches its own controls around it: a zoom bar with
 * slider, a compass toggle, and a panel of mode, layer, search and cursor buttons. setBounds
 * computes pixel metrics and control positions, and layoutControls moves the slider whenever the
 * zoom level changes. Touch, key and scroll handlers pan or zoom the painter or open other screens
 * through the shared screen holder. Map mode, rotation and zoom are kept in the user profile and
 * read back by the constructor, updateModeButtons and the first onDraw that has plot data.
 */
package de.alsanor.rungps_uv_full.gui.screens.map;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.media.session.u;
import android.util.Log;
import android.view.KeyEvent;

import app.core.AppCore;
import app.grid.TrailIndex;
import app.places.search.Waypoint;
import app.places.search.WaypointList;
import app.settings2.UserProfile;
import app.map.images.MapSources;
import app.activity2.TrainingProfile;
import app.location.tracker.LocationTracker;
import app.map.model.FollowMode;
import app.map.model.LocationEntry;
import app.map.model.MapPainter;
import app.map.model.MarkerColor;
import app.map.model.MarkerColors;
import app.map.model.PointType;
import app.map.navigation.RouteNavigator;
import app.alert.monitor.TalkingInfoEngine;
import app.text.Strings;
import d.a.a.a.map.Widget;
import app.ui.container.ComponentGroup;
import app.ui.geometry.SizedRect;
import app.net.BitmapView;
import app.ui.listener.ClickListener;
import app.ui.calendar.ToastHelper;
import ui.info.InfoPopup;
import ui.skin.Skin;
import app.ui.widget.ImageToggle;
import app.config.AppConfig;
import app.location.model.IntPoint;
import app.location.model.Vector2D;
import de.alsanor.framework.rungps.coreuv.gui.android.TextInputItem;
import de.alsanor.rungps_uv_full.app.workers.MainController;
import de.alsanor.rungps_uv_full.dialogs.MapSettingsDialog;
import de.alsanor.rungps_uv_full.dialogs.NavigationMenu;
import de.alsanor.rungps_uv_full.dialogs.ProUpgradeHelper;
import de.alsanor.rungps_uv_full.routeselect.PlaceSearchScreen;
import de.alsanor.rungps_uv_full.gui.route.MapSettingsMenu;

/**
 * Map of current training location and track points
 */
public class MapView extends ComponentGroup implements ClickListener
{
    /**
     * Zoom bar rectangle in absolute pixels, set by layoutControls and drawn as a border in onDraw
     * outside Full mode.
     */
    int zoomBarX, zoomBarY, zoomBarWidth, zoomBarHeight;
    /**
     * Pixel sizes derived from dp values in setBounds on every call; they stay zero until the
     * first setBounds.
     */
    int margin, touchSlop, labelOffset, buttonSize, buttonHeight;
    int bottomBarHeight, sliderHeight;

    /**
     * Set once the first frame with plot data has restored the saved zoom; after that the zoom
     * changes only through user input.
     */
    boolean zoomRestored = false;
    ImageToggle zoomSlider = new ImageToggle();

    ImageToggle configButton = new ImageToggle();
    BitmapView zoomPlusButton = new BitmapView("zoomPlus", true);
    BitmapView zoomMinusButton = new BitmapView("zoomMinus", true);
    ImageToggle compassButton = new ImageToggle();
    /**
     * Whether the panel of mode, layer, search and cursor buttons is shown; it gates both their
     * drawing and their touch handling, and every panel button click closes it again.
     */
    boolean configOpen = false;
    ImageToggle focusModeButton = new ImageToggle();
    ImageToggle fullModeButton = new ImageToggle();
    ImageToggle freeModeButton = new ImageToggle();
    ImageToggle layersButton = new ImageToggle();
    ImageToggle searchButton = new ImageToggle();
    ImageToggle cursorButton = new ImageToggle();
    BitmapView buttonsBackground = new BitmapView("mapbuttonsbg", true);

    /**
     * Loaded by loadSettings; when enabled, onDraw looks for the nearest waypoint within
     * openInfoPopupMaxAhead of the last GPS position and opens its label.
     */
    boolean openInfoPopupOnClose = true;
    int openInfoPopupMaxAhead = 100;

    InfoPopup waypointLabel = new InfoPopup("wp_GEN", "", "");
    /**
     * activeWaypoint is the last nearby waypoint that opened the label, and touchedWaypoint is one
     * the user tapped; labelledWaypoint is whichever the label currently shows, and it is what a
     * dismiss with reason 2 opens in the navigation menu.
     */
    Waypoint activeWaypoint = null, touchedWaypoint = null;
    Waypoint labelledWaypoint = null;
    /**
     * dragging is true between a touch down inside the view and the matching up; dragMoved records
     * whether the finger left the touch slop, so a drag is not taken as a tap.
     */
    boolean dragging = false;
    boolean dragMoved = false;
    /**
     * lastTouch follows the finger for step-by-step panning, while prevTouch holds the position of
     * the previous touch up for the double tap test.
     */
    int lastTouchX = -1, lastTouchY = -1, prevTouchX = -1, prevTouchY = -1;
    long lastTouchTime = 0;
    int downX = -1, downY = -1;

    /**
     * Sum of D-pad pan steps since the last frame; onDraw sets both back to zero after drawing.
     */
    int offsetX = 0;
    int offsetY = 0;

    Paint borderPaint = new Paint();
    Paint backgroundPaint = new Paint();
    /**
     * Strip across the full width at the top, as tall as the config button, where a tap beside the
     * slider zooms.
     */
    SizedRect panelBounds = new SizedRect();
    /**
     * Set while onDraw renders a frame; an onDraw call that finds it set returns at once and
     * clears it.
     */
    boolean drawing = false;
    public MapPainter mapPainter;

    @Override
    public void onClick(Widget widget)
    {
        // Dispatches by widget identity; several branches read or write the profile fetched here.
        final UserProfile p = AppCore.getInstance().getUserProfile();

        if (widget == configButton)
        {
            // Toggles the panel and swaps the config icon to the hide or show image that matches
            // the new state.
            configOpen = ! configOpen;
            configButton.loadImage(configOpen ? "mapconfighide" : "mapconfigshow");
        }
        else if (widget == compassButton)
        {
            // The rotation flag is flipped in the profile first, then applied to the painter and
            // mirrored in the compass icon; the constructor reads the same key on the next start.
            boolean b = ! p.getExtendedBoolean("autoRotateMap", false);
            p.setExtendedParameter("autoRotateMap", String.valueOf(b));
            mapPainter.setAutoRotate(b);
            compassButton.loadImage(b ? "compassbg" : "compassbgnorth");
        }
        else if (widget == waypointLabel)
        {
            InfoPopup ip = (InfoPopup) widget;
            // Only a dismiss reported as reason 2, with a waypoint on the label, opens the
            // navigation menu for that waypoint; any other dismiss just closes the label.
            if(ip.getDismissReason() == 2)
                if(labelledWaypoint != null)
                {
                    NavigationMenu nm = new NavigationMenu();
                    nm.setWaypoint(labelledWaypoint);
                    nm.buildInfoItems();
                    d.a.a.a.map.MapView.getInstance().setScreen(nm, true);
                }
        }
        else if (widget == focusModeButton)
        {
            // Each panel button first closes the panel and resets the config icon.
            configOpen = false;
            configButton.loadImage("mapconfigshow");
            // The mode is stored before updateModeButtons runs, because that method reads the
            // selection back from the profile to pick the _sel images.
            p.setExtendedParameter("mapMode", "Focus");
            MainController.getInstance().setTrainingLayers(FollowMode.Focus, null);
            mapPainter.setMode(FollowMode.Focus);
            updateModeButtons();
            // The current bounds are applied again because setBounds places the config and mode
            // buttons lower outside Full mode, to leave room for the zoom bar.
            setBounds(left, top, width, height);
            layoutControls();

            ToastHelper.showToast(Strings.get(237) + ": " + Strings.get(259));
        }
        else if (widget == fullModeButton)
        {
            configOpen = false;
            configButton.loadImage("mapconfigshow");
            // Full mode, search and cursor are gated: when showProUpgradeDialog returns true the
            // click stops here, with the panel already closed and the mode unchanged.
            if (ProUpgradeHelper.showProUpgradeDialog()) return;
            p.setExtendedParameter("mapMode", "Full");
            MainController.getInstance().setTrainingLayers(FollowMode.Full, null);
            mapPainter.setMode(FollowMode.Full);
            updateModeButtons();
            setBounds(left, top, width, height);
            layoutControls();

            // Any "|" in the Full mode label is replaced by a space for the toast.
            ToastHelper.showToast(Strings.get(237) + ": " +
                                  Strings.get(258).replace("|", " "));
        }
        else if (widget == freeModeButton)
        {
            configOpen = false;
            configButton.loadImage("mapconfigshow");
            p.setExtendedParameter("mapMode", "Free");
            MainController.getInstance().setTrainingLayers(FollowMode.Free, null);
            mapPainter.setMode(FollowMode.Free);
            updateModeButtons();
            setBounds(left, top, width, height);
            layoutControls();

            ToastHelper.showToast(Strings.get(237) + ": " + Strings.get(261));
        }
        else if (widget == layersButton)
        {
            configOpen = false;
            configButton.loadImage("mapconfigshow");
            d.a.a.a.map.MapView.getInstance().setScreen(new MapSettingsDialog(), true);
        }
        else if (widget == searchButton)
        {
            configOpen = false;
            configButton.loadImage("mapconfigshow");
            if (ProUpgradeHelper.showProUpgradeDialog()) return;
            String title = Strings.get(632);
            // The last place search query pre-fills the text input, so reopening the search shows
            // the previous term.
            String content = PlaceSearchScreen.lastQuery;
            Strings.get(148);
            TextInputItem tii = new TextInputItem(
                                   "searchPlaceDo",
                                   title,
                                   content); // Initial value
            d.a.a.a.map.MapView.getInstance().setScreen(tii, true);
        }
        else if (widget == cursorButton)
        {
            configOpen = false;
            configButton.loadImage("mapconfigshow");
            if (ProUpgradeHelper.showProUpgradeDialog()) return;
            NavigationMenu nm = new NavigationMenu();
            // Position -1, -1 is passed instead of a tapped point, unlike the double tap in
            // onTouchUp, which passes coordinates relative to the view.
            nm.loadPosition(mapPainter, -1, -1);
            d.a.a.a.map.MapView.getInstance().setScreen(nm, true);
        }
    }

    @Override
    public boolean onKeyDown(char aChar, int keyCode, boolean bKeyShift)
    {
        // D-pad keys pan by 28 pixels per press, but only in Free or Follow mode; in any other
        // mode the key is still consumed and true is returned. Example: DPAD_LEFT calls pan(-28,
        // 0) and lowers offsetX by 28.
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP)
        {
            if (mapPainter.getMode() == FollowMode.Free ||
                mapPainter.getMode() == FollowMode.Follow)
            {
                mapPainter.pan(0, 28);
                offsetY -= 28;
            }
        }
        else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN)
        {
            if (mapPainter.getMode() == FollowMode.Free ||
                mapPainter.getMode() == FollowMode.Follow)
            {
                mapPainter.pan(0, -28);
                offsetY += 28;
            }
        }
        else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT)
        {
            if (mapPainter.getMode() == FollowMode.Free ||
                mapPainter.getMode() == FollowMode.Follow)
            {
                mapPainter.pan(-28, 0);
                offsetX -= 28;
            }
        }
        else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)
        {
            if (mapPainter.getMode() == FollowMode.Free ||
                mapPainter.getMode() == FollowMode.Follow)
            {
                mapPainter.pan(28, 0);
                offsetX += 28;
            }
        }

        else return false;

        // Keys other than the four directions already returned false above, so the caller can pass
        // them on.
        return true;
    }

    @Override
    public boolean onKeyUp(char aChar, int keyCode, boolean bKeyShift)
    {
        // Keys 7 and 9 zoom in and out, matched either by key code or by the typed character; both
        // are ignored in Full mode, where the zoom bar is hidden too. Key 8 opens the map settings
        // menu in every mode.
        if (keyCode == KeyEvent.KEYCODE_7 || aChar == '7')
        {
            if (mapPainter.getMode() != FollowMode.Full) zoomIn();
        }

        else if (keyCode == KeyEvent.KEYCODE_8 || aChar == '8')
            d.a.a.a.map.MapView.getInstance().setScreen(new MapSettingsMenu(), true);
        else
        if (keyCode == KeyEvent.KEYCODE_9 || aChar == '9')
        {
            if (mapPainter.getMode() != FollowMode.Full) zoomOut();
        }
        else return false;

        return true;
    }

    @Override
    public boolean onTouchDown(int x, int y)
    {
        // When AppConfig.licensed is true, each touch handler returns false at once and leaves the
        // event to other components.
        if (AppConfig.licensed) return false;

        // Touch state is updated under this view's lock, which onTouchMove and onTouchUp also
        // take.
        synchronized (this)
        {
            lastTouchX = x;
            lastTouchY = y;
            dragMoved = false;

            // The config and compass buttons are tried before the bounds check below.
            if (configButton.onTouchDown(x, y)) return true;
            if (compassButton.onTouchDown(x, y)) return true;
            // A down outside the view clears the drag state and returns false; with downX and
            // downY at -1, the distance part of the double tap test in onTouchUp fails unless the
            // up lands within 6 dp of the left and top edges.
            if (!contains2(x, y)) { dragging = false; downX = -1; downY = -1; return false; }
            // Otherwise we become the focus
            dragging = true;
            downX = x;
            downY = y;

            // A down on the slider is consumed here, before the panel buttons see it.
            if (zoomSlider.onTouchDown(x, y))
            {
                mapPainter.getScale();
                return true;
            }

            // Panel buttons get the down only while the panel is open; their return values are
            // ignored because onTouchUp decides which one fires.
            if (configOpen)
            {
                focusModeButton.onTouchDown(x, y);
                fullModeButton.onTouchDown(x, y);
                freeModeButton.onTouchDown(x, y);
                layersButton.onTouchDown(x, y);
                searchButton.onTouchDown(x, y);
                cursorButton.onTouchDown(x, y);
            }
        }   // sync

        // The label check runs outside the lock; a touch on an open label stops the drag so the
        // map does not pan under it, and the label handles the down.
        if (waypointLabel.contains2(x, y) && !waypointLabel.isClosed())
        {
            dragging = false;
            return waypointLabel.onTouchDown(x, y);
        }

        // Any other touch inside the view is consumed, even on empty map, so the matching move and
        // up events come here.
        return true; // because we catch all
    }

    @Override
    public boolean onTouchMove(int x, int y)
    {
        if (AppConfig.licensed) return false;

        synchronized (this)
        {
            if (dragging)
            {
                // dx and dy measure the distance from the down point for the slop test; ldx and
                // ldy are the step since the last event and are what gets panned. The vertical
                // step is negated and the horizontal one is not: a finger moving 10 px right and
                // 10 px down gives ldx = -10 and ldy = 10.
                int dx = downX - x;
                int dy = downY - y;
                int ldx = lastTouchX - x;
                int ldy = -(lastTouchY - y);

                // pan only once the finger left the touch slop around the down point
                if (Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop)
                {
                    mapPainter.pan(ldx, ldy);
                    dragMoved = true;
                }

                // The last position is updated even inside the slop, so the first pan after
                // leaving it moves only by the latest step. Example: with touchSlop 12, moves to 8
                // and then 14 px right of the down point give a single pan of -6.
                lastTouchX = x;
                lastTouchY = y;
                return true;
            }

            // Without an active drag, moves are left to other components.
            return false;
        }
    }

    @Override
    public boolean onTouchUp(int x, int y)
    {
        if (AppConfig.licensed) return false;

        synchronized (this)
        {
            // dx and dy compare this up with the previous up, and ddx and ddy compare it with this
            // gesture's down point; both pairs feed the double tap test below.
            int dx = x - prevTouchX;
            int dy = y - prevTouchY;
            int ddx = x - downX;
            int ddy = y - downY;
            lastTouchX = x;
            lastTouchY = y;
            prevTouchX = x;
            prevTouchY = y;
            // result falls back to this value, so it is true only if the gesture dragged or tapped
            // the zoom bar; a still tap that hits nothing returns false.
            boolean handled = dragMoved;
            // elapsed is the difference between u.Y() now and lastTouchTime, which was stored at
            // the previous up or by zoomIn or zoomOut; it is replaced right away.
            long elapsed = u.Y() - lastTouchTime;
            lastTouchTime = u.Y();

            boolean result = true;
            // The config button gets the up first.
            if (configButton.onTouchUp(x, y)) return true;

            // a tap on the zoom bar beside the slider zooms in or out
            if (!zoomSlider.contains2(x, y) && panelBounds.contains(x, y))
            {
                // The slider sits further left at higher zoom levels (see layoutControls), so a
                // tap left of it zooms in and a tap right of it zooms out.
                if (x < zoomSlider.getLeft()) zoomIn();
                else zoomOut();
                handled = true;
            }
            // The slider receives the up whether or not the tap was beside it.
            zoomSlider.onTouchUp(x, y);

            if (compassButton.onTouchUp(x, y)) return true;

            // Panel buttons are checked only while the panel is open, and the first one that
            // handles the up ends the gesture.
            if (configOpen)
            {
                if (focusModeButton.onTouchUp(x, y)) return true;
                if (fullModeButton.onTouchUp(x, y)) return true;
                if (freeModeButton.onTouchUp(x, y)) return true;
                if (layersButton.onTouchUp(x, y)) return true;
                if (searchButton.onTouchUp(x, y)) return true;
                if (cursorButton.onTouchUp(x, y)) return true;
            }

            // A tap on an open label goes to the label only when the down did not start a map
            // drag.
            if (!dragging && waypointLabel.contains2(x, y) && !waypointLabel.isClosed())
                return waypointLabel.onTouchUp(x, y);

            // a second quick tap on the same spot opens the navigation menu there
            if (elapsed <= 800 && Math.abs(dx) <= d.a.a.a.map.MapView.dpToPixelsInt(6) && Math.abs(dy) <= d.a.a.a.map.MapView.dpToPixelsInt(6)
                    && Math.abs(ddx) <= d.a.a.a.map.MapView.dpToPixelsInt(6) && Math.abs(ddy) <= d.a.a.a.map.MapView.dpToPixelsInt(6))
            {
                // Reached when elapsed is at most 800 and this up lies within 6 dp of both the
                // previous up and this gesture's down. The menu is loaded at the tap position
                // relative to the view, and its overlay item is selected on the map before the
                // menu screen replaces this one.
                NavigationMenu nm = new NavigationMenu();
                nm.loadPosition(mapPainter, lastTouchX - left, lastTouchY - top);
                mapPainter.setSelectedEntry(nm.getOverlayItem());
                dragging = false;
                d.a.a.a.map.MapView.getInstance().setScreen(nm, true);
            }
            else
            {
                // Otherwise the painter is asked for an entry at the tap point relative to the
                // view; a waypoint entry, while waypoints are shown, becomes touchedWaypoint and
                // reopens the label that onDraw places.
                LocationEntry entry = mapPainter.findEntry(true, x - left, y - top);
                if (entry != null)
                {
                    mapPainter.setSelectedEntry(entry);
                    if (mapPainter.showWaypoints && entry.pointType == PointType.Waypoint)
                    {
                        touchedWaypoint = (Waypoint) entry.data;
                        waypointLabel.setClosed(false);
                    }
                    else result = handled;
                }
                else result = handled;
            }

            // The drag state is reset for the next gesture.
            dragging = false;
            downX = -1;
            downY = -1;
            return result;
        }
    }

    @Override
    public boolean onScroll(float factor)
    {
        // A factor of exactly 1 changes nothing and returns without touching the scale or the
        // saved zoom.
        if(factor == 1) return true;

        double scale = mapPainter.getScale();
        // Only a quarter of the deviation from 1 is applied, and the scale is divided by it:
        // factor 2 gives a multiplier of 1.25 and scale × 0.8, while factor 0.6 gives 0.9 and
        // scale × about 1.11.
        double multiplier = 1 + ((factor-1) / 4);
        scale /= multiplier;
        mapPainter.setScale(scale);
        layoutControls();
        // saveZoom stores the painter's zoom level after the scale change, so scrolling persists
        // like the buttons.
        saveZoom();
        // With dragging cleared, later onTouchMove calls do nothing until a new down inside the
        // view.
        dragging = false;
        return true;
    }

    public MapView()
    {
        // The colour is set on the group first, then copied from its backgroundColor field into
        // the fill paint used by onDraw and drawNoTrack.
        setBackgroundColor(Skin.getColor("mapBG"));

        backgroundPaint.setColor(backgroundColor);
        backgroundPaint.setStyle(Paint.Style.FILL);

        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.DKGRAY);

        zoomSlider.loadImage("zoom");
        zoomSlider.setListener(this);
        addChild(zoomSlider);

        final UserProfile p = AppCore.getInstance().getUserProfile();
        // The same stored rotation flag picks the compass icon here and is applied to the painter
        // below.
        boolean b = p.getExtendedBoolean("autoRotateMap", false);
        compassButton.loadImage(b ? "compassbg" : "compassbgnorth");
        compassButton.setListener(this);
        addChild(compassButton);

        configButton.loadImage("mapconfigshow");
        configButton.setListener(this);
        addChild(configButton);

        waypointLabel.setListener(this);

        mapPainter = new MapPainter();
        // A stored mode name that FollowMode does not know makes valueOf throw; the error is
        // logged and Focus is used.
        FollowMode fm = FollowMode.Focus;
        String vMode = p.getExtendedString("mapMode", "Focus");
        try {
            fm = FollowMode.valueOf(vMode);
        } catch (Exception ex) {
        	Log.e(AppConfig.appName, "mapPainter", ex);
        }

        mapPainter.setMode(fm);
        mapPainter.setAutoRotate(b);
        // loadSettings writes into mapPainter, so it must follow the painter's creation;
        // updateModeButtons loads the mode icons before those buttons are added below.
        loadSettings();
        updateModeButtons();

        focusModeButton.setListener(this);
        addChild(focusModeButton);
        fullModeButton.setListener(this);
        addChild(fullModeButton);
        freeModeButton.setListener(this);
        addChild(freeModeButton);

        layersButton.loadImage("mapconfiglayers");
        layersButton.setListener(this);
        addChild(layersButton);

        searchButton.loadImage("mapconfigsearch");
        searchButton.setListener(this);
        addChild(searchButton);

        cursorButton.loadImage("mapconfigcursor");
        cursorButton.setListener(this);
        addChild(cursorButton);
    }
    
    public void saveZoom()
    {
        UserProfile p = AppCore.getInstance().getUserProfile();
        // The zoom level is stored as a decimal string under mapZoomV2, which the first onDraw
        // with plot data reads back.
        String vZoom = Integer.toString(mapPainter.getZoomLevel());
        p.setExtendedParameter("mapZoomV2", vZoom);
    }

    // Calculates the bounds of the zoombar and positions the slider.
    // Called when actual zoom level changes, and in setBounds().
    void layoutControls()
    {
        // The bar spans the width minus one button on each side, between the zoom plus and minus
        // buttons that setBounds places in the two top corners.
        int zoomWidth = width - buttonSize * 2;
        zoomBarX = left + buttonSize;
        zoomBarWidth = zoomWidth;
        zoomBarHeight = d.a.a.a.map.MapView.dpToPixelsInt(5);
        // The bar is centred vertically within the slider's height, margin below the top.
        zoomBarY = (sliderHeight - zoomBarHeight) / 2 + top + margin;

        // The slider offset puts zoom 8 at the right end of the bar and zoom 19 at the left, 11
        // steps in all. Example: width 360 and buttonSize 36 give zoomWidth 288; zoom 13 gives (1
        // - 5/11) × 288 ≈ 157, so the slider's left edge is left + 18 + 157.
        final int maxZoomPixels = 11;
        int y = (int) ((1.0f - (mapPainter.getZoomLevel() - 8) / (float) maxZoomPixels) * zoomWidth);
        zoomSlider.setBounds(
            left + buttonSize / 2 + y,
            top + margin,
            bottomBarHeight,
            sliderHeight);
    }

    public void loadSettings()
    {
        // Copies display flags, tile settings, marker colours and popup settings from the profile,
        // each with its default when the key is unset.
        final UserProfile vals = AppCore.getInstance().getUserProfile();

        mapPainter.showMapImages = vals.getExtendedBoolean("showMapImages", true);
        mapPainter.showITM = vals.getExtendedBoolean("showITM", true);
        mapPainter.showOpenStreetMap =
            vals.getExtendedBoolean("showOpenStreetMap", true);
        mapPainter.osmAutomaticDownload =
            vals.getExtendedBoolean("osmAutomaticDownload", false);
        // The tile type falls back to the directory name of the default map source.
        mapPainter.osmTilesType =
            vals.getExtendedString("osmTilesType", MapSources.getInstance().getDefault().dirName);
        mapPainter.showPauses =
            vals.getExtendedBoolean("showPauses", true);
        mapPainter.showNaviInfo =
            vals.getExtendedBoolean("showNaviInfo", true);
        mapPainter.showLaps =
            vals.getExtendedBoolean("showLaps", true);
        mapPainter.showWaypoints =
            vals.getExtendedBoolean("showWaypoints", true);
        mapPainter.showGrid =
            vals.getExtendedBoolean("showGrid", true);

        // Colour names go through MarkerColors.fromName, with blue for the track, green for the
        // route and gray for ITM as defaults.
        MarkerColor trackColor = MarkerColors.fromName(
            vals.getExtendedString("trackColor", "blue"));
        MarkerColor routeColor = MarkerColors.fromName(
            vals.getExtendedString("routeColor", "green"));
        MarkerColor itmColor = MarkerColors.fromName(
            vals.getExtendedString("itmColor", "gray"));
        mapPainter.setColors(trackColor, routeColor, itmColor);

        openInfoPopupOnClose = vals.getExtendedBoolean("openInfoPopupWhenCloseToPlacemarks", true);
        openInfoPopupMaxAhead = vals.getExtendedInt("openInfoPopupMaxMAhead", 100);
    }

    public void zoomIn()
    {
        // Zooms in one level, moves the slider and saves the level; lastTouchTime is set to 4500
        // below u.Y(), and the next onTouchUp subtracts it to get elapsed.
        dragging = true;
        lastTouchTime = u.Y() - 5000 + 500;
        mapPainter.setZoomLevel(mapPainter.getZoomLevel() + 1);
        layoutControls();
        saveZoom();
    }

    public void zoomOut()
    {
        // Same steps as zoomIn, with the level lowered by one.
        dragging = true;
        lastTouchTime = u.Y() - 5000 + 500;
        mapPainter.setZoomLevel(mapPainter.getZoomLevel() - 1);
        layoutControls();
        saveZoom();
    }

    void updateModeButtons()
    {
        final UserProfile p = AppCore.getInstance().getUserProfile();
        // The selection comes from the stored profile value, not from the painter's mode, so
        // callers store the mode first. Example: "Full" loads mapconfigmapmodefull_sel and the
        // plain images for the other two buttons.
        String mapMode = p.getExtendedString("mapMode", "Focus");

        focusModeButton.loadImage("mapconfigmapmodefocus" +
                                  (mapMode.equals("Focus") ? "_sel" : ""));
        fullModeButton.loadImage("mapconfigmapmodefull" +
                                 (mapMode.equals("Full") ? "_sel" : ""));
        freeModeButton.loadImage("mapconfigmapmodefree" +
                                 (mapMode.equals("Free") ? "_sel" : ""));
    }

    @Override
    public void onDraw(Canvas canvas)
    {
        // A zero-sized view, which setBounds sets for areas under 100 by 50, draws nothing; the
        // drawing flag makes a call that arrives during a frame return and clear it.
        if (this.width == 0 || this.height == 0 || drawing) 
        {
        	drawing = false;
        	return;
        }
        
        AppCore app = AppCore.getInstance();
        // Each shared object is checked: a missing tracker draws the plain background, and any
        // other missing object skips the frame.
        if (app == null) return;

        TrainingProfile lp = app.getTracker();
        if (lp == null)
        {
            drawNoTrack(canvas);
            return;
        }
        
        WaypointList wl = app.getWaypoints();
        if (wl == null) return;

        RouteNavigator rn = app.getRouteNavigator();
        if (rn == null) return;
        
        TrailIndex si = app.getTrailIndex();
        if (si == null) return;

		drawing = true;
		// The clip keeps the map and controls inside the view; it is restored before overlays and
		// footer are drawn.
		canvas.save();
		canvas.clipRect(left, top, left + width, top + height);
		
		// Runs once, as soon as the tracker's plotMinX no longer holds Double.MAX_VALUE.
		if (!zoomRestored && lp.plotMinX != Double.MAX_VALUE) 
        {
            FollowMode wasInMode = mapPainter.getMode();

            // Calculate first zoom level in full mode
            mapPainter.setMode(FollowMode.Full);
            mapPainter.setSource(lp, rn.getRoute());
            mapPainter.setMode(wasInMode);
            zoomRestored = true;

            UserProfile vals = app.getUserProfile();
            // The level computed in Full mode serves only as a default, and a stored mapZoomV2
            // value replaces it.
            int mapZoom = vals.getExtendedInt("mapZoomV2", mapPainter.getZoomLevel());
            mapPainter.setZoomLevel(mapZoom);

            layoutControls();
        }

        canvas.drawRect(new Rect(left, top, left + width - 1, top + height - 1), backgroundPaint);

        // The source is set on every frame so the painter follows the current track and route.
        mapPainter.setSource(lp, rn.getRoute());

        mapPainter.draw(lp, wl, rn, si, canvas);

        // The D-pad offsets are reset here, after the painter has drawn the panned view.
        offsetX = 0;
        offsetY = 0;
        
        // Hidden waypoints force the label closed.
        if (!mapPainter.showWaypoints) waypointLabel.setClosed(true);
        if (mapPainter.showWaypoints)
        {
            if (!mapPainter.showWaypoints) waypointLabel.setClosed(true);
            else
            {
                Waypoint wp = null;
                // With openInfoPopupOnClose, the nearest waypoint within openInfoPopupMaxAhead of
                // the last GPS position is looked up; when it differs from activeWaypoint, the
                // label reopens for it, any tapped waypoint is dropped, speech runs if enabled and
                // the background light call is made.
                if(openInfoPopupOnClose)
                    wp = app.getWaypoints().nearestWaypoint(
                        app.getGpsProvider().getLastPosition(), openInfoPopupMaxAhead);

                if (wp != null || touchedWaypoint != null)
                {
                    if (wp != null)
                    {
                        if (activeWaypoint != wp)
                        {
                            activeWaypoint = wp;
                            waypointLabel.setClosed(false);
                            touchedWaypoint = null;

                            // SPEECH Ansage Wegpunkt aktiv
                            if (TalkingInfoEngine.getInstance().getSpeakEnabled())
                            {
                                TalkingInfoEngine.getInstance().speakText(
                                    "[message]",
                                    false, true, false);
                            }

                            if(! AppConfig.licensed)
                                MainController.getInstance().releaseBackgroundLight();
                        }
                    }

                    // A tapped waypoint wins over the nearby one while it is still in the list;
                    // the check is synchronized on the list, and a waypoint that was removed from
                    // it is forgotten.
                    if (touchedWaypoint != null)
                        synchronized (wl)
                        {
                            if (wl.contains(touchedWaypoint)) wp = touchedWaypoint;
                            else touchedWaypoint = null;
                        }

                    if (wp != null)
                    {
                        // The waypoint becomes a vector from the current position and then a
                        // pixel; the row counts up from the view's bottom, so y is top + height -
                        // row.
                        Vector2D wpV = wp.computeGeoFrom(LocationTracker.getCurrentPosition(false));
                        IntPoint pos = mapPainter.toPixel(wpV);
                        int x = pos.column, y = top + height - pos.row;

                        // The label closes when neither the waypoint's point nor that point
                        // shifted by labelOffset on both axes lies inside the view, and it stays
                        // closed until something reopens it.
                        if (!contains2(x, y) && !contains2(x + labelOffset, y + labelOffset))
                        {
                            waypointLabel.setClosed(true);
                        }

                        if (!waypointLabel.isClosed())
                        {
                            // labelledWaypoint records what the label shows, for the dismiss
                            // handling in onClick.
                            labelledWaypoint = wp;
                            waypointLabel.setContent(
                                "wp_" + wp.kind,
                                wp.name,
                                (wp.description != null) ? wp.description : "");
                            waypointLabel.layout(x, y, left, top, width, height);
                            waypointLabel.onDraw(canvas);
                        }
                    }
                }
            }
        }

        // The zoom bar, slider and plus and minus buttons are hidden in Full mode, matching the
        // key handling that ignores zoom there.
        if (mapPainter.getMode() != FollowMode.Full)
        {
            canvas.drawRect(new Rect(
                    zoomBarX, zoomBarY,
                    zoomBarX + zoomBarWidth - 1, zoomBarY + zoomBarHeight - 1), borderPaint);
            zoomSlider.onDraw(canvas);
            zoomPlusButton.onDraw(canvas);
            zoomMinusButton.onDraw(canvas);
        }

        configButton.onDraw(canvas);
        compassButton.onDraw(canvas);

        // The panel background is drawn first so that the six buttons appear on top of it.
        if (configOpen)
        {
            buttonsBackground.onDraw(canvas);
            focusModeButton.onDraw(canvas);
            fullModeButton.onDraw(canvas);
            freeModeButton.onDraw(canvas);
            layersButton.onDraw(canvas);

            searchButton.onDraw(canvas);
            cursorButton.onDraw(canvas);
        }
        
        canvas.restore();
        // Overlays and footer are drawn after the clip is restored, so they are not limited to the
        // view's rectangle.
        mapPainter.drawOverlays(canvas);
        mapPainter.drawFooter(canvas);
        mapPainter.getScale();
        drawing = false;
    }

    /**
     * Without a training there is nothing to place on the map, so only the background is drawn.
     */
    void drawNoTrack(Canvas canvas)
    {
        canvas.drawRect(new Rect(left, top, left + width - 1, top + height - 1), backgroundPaint);
    }

    @Override
    public void setBounds(int left, int top, int width, int height)
    {
        // Pixel metrics are recomputed on every call, before the size check, so they are set even
        // when the view collapses.
        margin = d.a.a.a.map.MapView.dpToPixelsInt(2);
        touchSlop = d.a.a.a.map.MapView.dpToPixelsInt(6);
        labelOffset = d.a.a.a.map.MapView.dpToPixelsInt(18);
        buttonSize = d.a.a.a.map.MapView.dpToPixelsInt(36);
        buttonHeight = d.a.a.a.map.MapView.dpToPixelsInt(36);
        bottomBarHeight = d.a.a.a.map.MapView.dpToPixelsInt(32);
        sliderHeight = d.a.a.a.map.MapView.dpToPixelsInt(32);

        // Areas under 100 px wide or 50 px high collapse the group to zero size, which makes
        // onDraw return at once, and the controls keep their previous bounds.
        if (width < 100 || height < 50)
        {
            super.setBounds(left, top, 0, 0);
            return;
        }
        
        // Set the MapPainter
        mapPainter.setLeft(left);
        mapPainter.setTop(top);
        mapPainter.setWidth(width);
        mapPainter.setHeight(height);
        
        // In Full mode the config button sits 4 dp from the top; otherwise it goes below the zoom
        // bar row, buttonHeight plus 10 dp down.
        int extraTop;
        if (mapPainter.getMode() == FollowMode.Full)
            extraTop = d.a.a.a.map.MapView.dpToPixelsInt(4);
        else
            extraTop = buttonHeight + d.a.a.a.map.MapView.dpToPixelsInt(10);
        configButton.setBounds(left + width - buttonSize, top + extraTop,
                               buttonSize, buttonHeight);

        // The compass sits in the bottom-right corner, raised 16 dp when OpenStreetMap is shown,
        // and the painter gets the same corner relative to the view.
        int x0 = width - buttonSize, y0 = height - buttonSize;
        if (mapPainter.showOpenStreetMap)
            y0 -= d.a.a.a.map.MapView.dpToPixelsInt(16);
        compassButton.setBounds(left + x0, top + y0, buttonSize, buttonHeight);
        mapPainter.setControlBounds(x0, y0, buttonSize);

        // The group's own bounds are set before layoutControls, which reads left, top and width.
        super.setBounds(left, top, width, height);
        layoutControls();

        panelBounds.left = left;
        panelBounds.top = top;
        panelBounds.width = width;
        // The zoom tap strip is as tall as the config button placed above.
        panelBounds.height = configButton.getHeight();

        // Zoom plus and minus take the top-left and top-right corners, and layoutControls places
        // the bar between them.
        zoomPlusButton.setBounds(left, top, buttonSize, buttonHeight);
        zoomMinusButton.setBounds(left + width - buttonSize, top, buttonSize, buttonHeight);

        int w = d.a.a.a.map.MapView.dpToPixelsInt(40), h = d.a.a.a.map.MapView.dpToPixelsInt(40);

        // The panel is a grid of two rows of three 40 dp buttons with margin gaps, set two button
        // widths in from the right edge. Example with w 40 and margin 2 in pixels: free at left +
        // width - 84, full 42 further left and focus 84 further left.
        y0 = extraTop - margin * 2;
        x0 = left + width - (w + margin) * 2;
        focusModeButton.setBounds(x0 - (w + margin) * 2, top + y0, w, h);
        fullModeButton.setBounds(x0 - (w + margin) * 1, top + y0, w, h);
        freeModeButton.setBounds(x0, top + y0, w, h);

        // The background starts 4 margins left of the focus button and 4 margins above the first
        // row, and it is tall enough for both rows: two button heights plus 12 margins.
        int x1 = x0 - (w + margin) * 2 - margin * 4;
        int y1 = y0 - margin * 4;
        buttonsBackground.setBounds(x1, top + y1, width - x1 - buttonSize, h * 2 + margin * 12);

        // The second row starts one button height plus 4 margins below the first.
        y0 += h + margin * 4;
        layersButton.setBounds(x0 - (w + margin) * 2, top + y0, w, h);
        searchButton.setBounds(x0 - (w + margin) * 1, top + y0, w, h);
        cursorButton.setBounds(x0, top + y0, w, h);
    }
}
