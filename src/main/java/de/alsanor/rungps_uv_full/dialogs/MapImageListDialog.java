/*
 * Lists the map images known to the app core as a scrolling screen, split into a loaded group and
 * an unloaded group, each under a divider that shows its count. Images that failed to load get a
 * red background. Clicking an image's button looks it up by file name and opens an info dialog
 * with its load status, corner coordinates, diameter, pixel size and resolution. That dialog has
 * this screen as its child so it can return here, and the first button or key 4 leaves to this
 * screen's own child.
 */
package de.alsanor.rungps_uv_full.dialogs;

import android.graphics.Color;

import app.core.AppCore;
import app.geo.units.GeoFormat;
import app.map.images.MapImage;
import app.map.images.MapImageList;
import app.text.Strings;
import d.a.a.a.map.MapView;
import d.a.a.a.map.Widget;
import app.ui.calendar.ContainerWidget;
import app.ui.calendar.InputDialog;
import app.ui.calendar.ItemListView;
import ui.select.Divider;
import ui.select.LabelButton;
import app.util.TextBuilder;

public class MapImageListDialog extends ItemListView {

    /**
     * Shared image list from AppCore. The constructor may reload it, and onClick looks images up
     * in it by file name.
     */
    MapImageList images;

    @Override
    public void onClick(Widget widget) {
        // Scroll buttons keep the list's default paging behaviour.
        if (widget == upButton || widget == downButton) {
            super.onClick(widget);
            return;
        }
        if (widget == firstButton) {
            if (child != null) MapView.getInstance().setScreen(child, true);
            return;
        }
        // Image buttons are built with the file name as their title, so the title is the lookup
        // key. A name that no longer resolves to an image does nothing.
        if (widget instanceof LabelButton) {
            String imgFileName = widget.getTitle();
            MapImage mi = images.findImageByName(imgFileName);
            if (mi == null) return;

            // Failed loads show their error text in the status part, and other images show a fixed
            // status string. The corners print as latitude/longitude pairs.
            String msg = TextBuilder.concat("'", imgFileName, "' ")
                    .append(Strings.d(453)).append(": ")
                    .append(Strings.d(455)).append(": ")
                    .append(mi.isLoadFailed() ? Strings.d(80) + " ('" + mi.getLoadError() + "')" : Strings.d(148))
                    .append(", ")
                    .append(Strings.d(457)).append(": ")
                    .append(GeoFormat.formatCoordinateShort(mi.upperLeft.lat)).append("/")
                    .append(GeoFormat.formatCoordinateShort(mi.upperLeft.lon)).append(", ")
                    .append(Strings.d(458)).append(": ")
                    .append(GeoFormat.formatCoordinateShort(mi.lowerRight.lat)).append("/")
                    .append(GeoFormat.formatCoordinateShort(mi.lowerRight.lon)).append(", ")
                    .append(Strings.d(459)).append(": ")
                    .append(mi.computeMapDiameter()).append(" m, ")
                    .append(Strings.d(454)).append(": ")
                    .append(mi.getPixelWidth()).append("x").append(mi.getPixelHeight()).append(", ")
                    .append(Strings.d(460)).append(": ")
                    .append(mi.computeResolution()).append(" dpk").toString();

            ContainerWidget d = new InputDialog(1, "returnToParent", Strings.d(452), msg);
            // The dialog gets this screen as its child, so leaving it can come back to the list.
            d.setChild(this);
            MapView.getInstance().setScreen(d, true);
            return;
        }
    }

    public MapImageListDialog(boolean forceReload) {
        super("", Strings.d(33), "-", Strings.d(148), null);
        images = AppCore.getInstance().getMapImages();
        // Reloading adds an extra first divider that reports how many images loadImages returned.
        if (forceReload) {
            int count = images.loadImages();
            LabelButton labelButton = new Divider("", null, String.valueOf(count) + " " + Strings.d(467));
            labelButton.setTextStyle(1);
            addItem(labelButton);
        }
        // The header is added before the loop so it sits above the loaded entries. Its text is
        // filled in afterwards, once the count is known.
        LabelButton labelButton = new Divider("", null, "");
        addItem(labelButton);
        int countLoaded = 0;
        for (MapImage i : (Iterable<MapImage>) images) {
            if (!i.isImageLoaded()) continue;
            countLoaded++;
            addItem(new LabelButton(i.getFileName(), null, i.getFileName()));
        }
        // The colon is only appended when at least one entry follows.
        labelButton.setLabel("" + countLoaded + " " + Strings.d(38) + (countLoaded > 0 ? ":" : ""));

        labelButton = new Divider("", null, "");
        addItem(labelButton);
        int countUnloaded = 0;
        // Unloaded images pass through the same list a second time, so each image appears in
        // exactly one group.
        for (MapImage i : (Iterable<MapImage>) images) {
            if (i.isImageLoaded()) continue;
            countUnloaded++;
            LabelButton b = new LabelButton(i.getFileName(), null, i.getFileName());
            addItem(b);
            if (i.isLoadFailed())
                b.setBackgroundColor(Color.RED);
        }
        labelButton.setLabel("" + countUnloaded + " " + Strings.d(39) + (countUnloaded > 0 ? ":" : ""));

        // Without the reload divider, index 1 is the first loaded image. When none are loaded,
        // index 2 is the first unloaded image, since the two headers take indices 0 and 1.
        selectedIndex = (countLoaded > 0) ? 1 : 2;
    }


    @Override
    public boolean onKeyUp(char c, int key, boolean shiftPressed) {
        // Key 4 acts like pressing the first button. When that button is absent, the key goes to
        // the base class.
        if (key == 4) {
            if (firstButton != null) {
                firstButton.notifyListener();
                return true;
            }
        }
        return super.onKeyUp(c, key, shiftPressed);
    }
}
