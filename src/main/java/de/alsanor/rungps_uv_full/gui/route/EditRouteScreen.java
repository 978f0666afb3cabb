/*
 * Edits one stored screen entry: its title, its chosen layout with a live preview, and either a
 * linked metric, a reset or a delete action. The constructor looks the entry up in Preferences and
 * builds the item list, and reload copies the entry's title and layout into the widgets. Before
 * opening a follow-up screen, onClick saves the layout choice if it changed; the confirm button
 * also reloads the matching screen in MainController. The preview is repositioned in setBounds and
 * after each layout choice, and its layout is reapplied on every draw.
 */
package de.alsanor.rungps_uv_full.gui.route;

import android.graphics.Canvas;

import app.util.TextBuilder;
import de.alsanor.framework.rungps.coreuv.gui.android.TextInputItem;
import de.alsanor.rungps_uv_full.dialogs.UserScreensDialog;
import de.alsanor.rungps_uv_full.infoview.InfoItem;
import de.alsanor.rungps_uv_full.infoview.MetricRegistry;
import de.alsanor.rungps_uv_full.gui.main.infoview.menu.ReturnToParentMenu;
import de.alsanor.rungps_uv_full.j.a.f.map.DashboardPanel;
import de.alsanor.rungps_uv_full.screens.Preferences;
import de.alsanor.rungps_uv_full.screens.RouteEntry;
import de.alsanor.rungps_uv_full.app.workers.MainController;
import app.text.Strings;
import d.a.a.a.map.MapView;
import d.a.a.a.map.Widget;
import ui.select.Divider;
import ui.select.LabelButton;
import ui.select.OptionSelector;
import app.ui.container.LayoutRegistry;
import app.ui.calendar.InputDialog;
import app.ui.calendar.ItemListView;

public class EditRouteScreen extends ItemListView {

    Divider nameHeader = new Divider("", null, TextBuilder.appendText(582, new StringBuilder(), ":"));
    /**
     * Current title of the entry, copied from routeData in reload and handed to the title editor
     * as its starting text.
     */
    String routeDisplayName = null;

    LabelButton routeDisplayButton = new LabelButton("", null, "<X>");

    LabelButton resetButton = new LabelButton("", null, TextBuilder.appendText(570, TextBuilder.newBuilder("<"), ">"));

    Divider routeNameHeader = new Divider("", null, TextBuilder.appendText(580, new StringBuilder(), ":"));
    /**
     * Layout stored in the entry at the last reload; onClick compares the selector's label with it
     * to decide whether a save is needed.
     */
    String originalRouteName = null;
    OptionSelector routeNameField = new OptionSelector("", "", LayoutRegistry.getNames(), 0);

    Divider userScreenHeader = new Divider("", null, TextBuilder.appendText(581, new StringBuilder(), ":"));
    LabelButton userScreenButton = new LabelButton("", null, "<X>");

    DashboardPanel previewLabel = new DashboardPanel("$layoutPreview");

    LabelButton deleteButton = new LabelButton("deleteScreen", "del", Strings.getString(133));

    boolean isNewScreen;
    /**
     * Set only when the key passed to the constructor has three or more parts; a non-null value
     * adds the metric items and drives the metric label in reload.
     */
    String userScreenKey;
    RouteEntry routeData;


    @Override
    public void onClick(Widget sender) {
        if (sender == routeDisplayButton) {
            // A changed layout choice is stored before another screen takes over.
            if (!routeNameField.getLabel().equals(originalRouteName)) {
                routeData.setLayout(routeNameField.getLabel());
                Preferences.getInstance().save();
            }
            Strings.getString(148);
            TextInputItem e = new TextInputItem("setScreenTitle", Strings.getString(582), routeDisplayName);
            // The editor gets this screen as its child so it can come back here.
            e.setChild(this);
            MapView.getInstance().setScreen(e, true);
            return;

        } else if (sender == userScreenButton) {
            if (!routeNameField.getLabel().equals(originalRouteName)) {
                routeData.setLayout(routeNameField.getLabel());
                Preferences.getInstance().save();
            }

            ReturnToParentMenu e = new ReturnToParentMenu(userScreenKey, false);
            e.setChild(this);
            MapView.getInstance().setScreen(e, true);
            return;

        } else if (sender == resetButton) {
            if (!routeNameField.getLabel().equals(originalRouteName)) {
                routeData.setLayout(routeNameField.getLabel());
                Preferences.getInstance().save();
            }

            // The confirmation dialog's tag carries the entry key, e.g. key 7 gives
            // "resetScreen:7".
            InputDialog e = new InputDialog(2,
                    TextBuilder.newBuilder("resetScreen:").append(routeData.getKey()).toString(),
                    Strings.getString(570),
                    Strings.getString(586)
            );
            e.setChild(this);
            MapView.getInstance().setScreen(e, true);
            return;

        } else if (sender == routeNameField) {
            // A new layout choice only updates and repositions the preview; nothing is saved until
            // a button or confirm is pressed.
            previewLabel.applyLayout(routeNameField.getLabel());
            placePreview();
            return;

        } else if (sender == firstButton) {

            if (routeNameField.getLabel() != originalRouteName) {
                routeData.setLayout(routeNameField.getLabel());
                Preferences.getInstance().save();
            }
            // The screen registered under this key in MainController reloads so it shows the saved
            // state.
            MainController.getInstance().getScreen(routeData.getKey()).reloadData();

            // A new entry goes straight into edit mode, and the user screens list opens with the
            // item "userScreen_" plus the key selected; an existing entry falls back to the base
            // handling.
            if (isNewScreen) {
                MainController.getInstance().getScreen(routeData.getKey()).setEditMode(true);
                UserScreensDialog d = new UserScreensDialog(true);
                MapView.getInstance().setScreen(d, true);
                d.selectItem("userScreen_" + routeData.getKey());
            } else
                super.onClick(sender);
            return;

        } else if (sender == deleteButton) {
            // Deletion is only asked for here, through a dialog tagged "deleteScreen:" plus the
            // entry key; this screen deletes nothing itself.
            InputDialog d = new InputDialog(
                    2,
                    TextBuilder.newBuilder("deleteScreen:").append(routeData.getKey()).toString(),
                    Strings.getString(576),
                    Strings.getString(82)
            );
            MapView.getInstance().setScreen(d, true);
            return;
        }
        super.onClick(sender);
    }


    public EditRouteScreen(String userScreenKey, boolean isEditable, boolean isNewScreen) {
        super("", isEditable ? (Strings.getString(576) + " - " + Strings.getString(89)) : Strings.getString(579), "-", Strings.getString(148), null);
        this.isNewScreen = isNewScreen;

        // a key with at least three parts keeps the whole key and uses its second part as screen key
        String[] parts = userScreenKey.split("_");
        if (parts.length >= 3) {
            this.userScreenKey = userScreenKey;
            userScreenKey = parts[1];
        }

        // The lookup uses parts[1] when the key has three or more parts, e.g. "a_5_b" looks up
        // "5", and the whole key otherwise. If nothing is found, the constructor returns before
        // reload and adds no items.
        routeData = Preferences.getInstance().findScreen(userScreenKey);
        if (routeData == null) return;
        reload();

        addItem(nameHeader);
        addItem(routeDisplayButton);
        addItem(routeNameHeader);
        addItem(routeNameField);
        addItem(new Divider("", null, ""));
        // The item set depends on the key and the entry. A metric-linked key gets a metric button.
        // Otherwise a user's own entry gets delete, unless editable, in which case nothing more is
        // added. A built-in entry gets reset.
        if (this.userScreenKey != null) {
            addItem(userScreenHeader);
            addItem(userScreenButton);
        } else if (!routeData.isBuiltIn()) {
            if (isEditable) return;
            addItem(deleteButton);
        } else addItem(resetButton);
    }

    public void reload() {
        // Button labels wrap their text in angle brackets, e.g. the title Run gives <Run>.
        routeDisplayName = routeData.getTitle();
        routeDisplayButton.setLabel(TextBuilder.newBuilder("<").append(routeDisplayName).append('>').toString());
        originalRouteName = routeData.getLayout();
        routeNameField.selectOption(originalRouteName);
        previewLabel.applyLayout(originalRouteName);
        if (userScreenKey != null) {
            // Runs only for metric-linked screens; the label names the metric returned for the
            // full key.
            InfoItem infoItem = MetricRegistry.getInstance().getMetricForPreference(userScreenKey);
            userScreenButton.setLabel(TextBuilder.newBuilder("<").append(infoItem.getName()).append('>').toString());
        }
    }

    void placePreview() {
        // The preview is one sixth of the width wide and one sixth of the height tall. With width
        // 600 and top 10, x = 600 − 102 − 100 − 2 dp, and the top edge is 40.
        previewLabel.setBounds(
                this.width - (int)(this.width * 0.17) - (this.width/6) - MapView.dpToPixelsInt(2),
                top*4,
                (this.width/6),
                height/6);
    }

    public void renameRoute(String newName) {
        // The new title is saved at once, and reload puts it on the title button.
        routeData.setTitle(newName);
        Preferences.getInstance().save();
        reload();
    }

    @Override
    public boolean onKeyUp(char character, int keyCode, boolean isAltPressed) {
        // 4 is the back key
        if (keyCode == 4 && firstButton != null) {
            // Back acts like the confirm button, so leaving with back also saves the layout
            // choice.
            firstButton.notifyListener();
            return true;
        }
        return super.onKeyUp(character, keyCode, isAltPressed);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Nothing is drawn while the screen has no size.
        if(width == 0 || height == 0) return;
        super.onDraw(canvas);
        // Reapplied before each draw so the preview follows the selector's current label.
        previewLabel.applyLayout(routeNameField.getLabel());
        previewLabel.onDraw(canvas);
    }

    @Override
    public void setBounds(int x, int y, int width, int height) {
        super.setBounds(x, y, width, height);
        // Runs after the base call so placePreview uses the new width, height and top.
        placePreview();
    }
}
