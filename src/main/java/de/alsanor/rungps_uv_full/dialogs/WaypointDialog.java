/*
 * Shows and edits one waypoint as a list of buttons: the name with its group icon, a group choice,
 * latitude, longitude and the distance from the last GPS fix. Clicking the name or a coordinate
 * opens a text input screen that has this dialog as its child. The public setters and parse
 * methods write values into the waypoint and refresh the matching label. Before most sub-screens
 * open, applyGroup copies the selected group into the waypoint. The first button gives an unnamed
 * waypoint a free name, adds a new waypoint to the shared waypoint list and saves that list.
 */
package de.alsanor.rungps_uv_full.dialogs;

import java.io.File;
import java.util.Iterator;

import android.support.v4.media.session.u;
import app.config.AppConfig;
import app.core.AppCore;
import app.geo.units.GeoFormat;
import app.location.model.GeoPoint;
import app.map.model.FollowMode;
import app.places.search.Waypoint;
import app.places.search.WaypointList;
import app.places.search.WaypointScope;
import app.ui.calendar.ContainerWidget;
import app.ui.calendar.InputDialog;
import app.ui.calendar.ItemListView;
import ui.select.ChoiceButton;
import ui.select.Divider;
import ui.select.LabelButton;
import d.a.a.a.map.MapView;
import d.a.a.a.map.Widget;
import app.text.Strings;
import help.HelpLauncher;
import app.util.TextBuilder;
import app.gpx.GpxParser;
import de.alsanor.framework.rungps.coreuv.gui.android.ProgressUi;
import de.alsanor.framework.rungps.coreuv.gui.android.TextInputItem;
import de.alsanor.rungps_uv_full.app.workers.MainController;
import de.alsanor.rungps_uv_full.j.a.d.route.NavigationMenu;

/**
 * A dialog for managing a single waypoint
 */
public class WaypointDialog extends ItemListView {
   
   /**
    * The waypoint being shown; the setters and click handlers change this object in place.
    */
   Waypoint waypoint;
   /**
    * False for a new waypoint; the first button then adds the waypoint to the list before saving.
    */
   boolean existing = true;
   LabelButton nameField;
   LabelButton latitudeField;
   LabelButton longitudeField;
   /**
    * Created by its initializer because the constructor calls updateDistance, which writes this
    * label, before the field is added to the list.
    */
   Divider distanceField = new Divider("", null, "");
   LabelButton madlFileField;
   LabelButton listField;
   LabelButton narsField;
   LabelButton crosshairField;
   LabelButton madlLinkField;
   LabelButton nadlLinkField;
   LabelButton updlLinkField;
   LabelButton delLinkField;
   LabelButton gpxLinkField;
   /**
    * Its index is read against both getValues and getKeys of the waypoint list, so those two
    * arrays must share one order.
    */
   ChoiceButton groupChoice;
   
   public WaypointDialog(Waypoint w, boolean edit) {
      super("waypointsDialog", Strings.get(153), "-", Strings.get(148),
              w == null ? Strings.get(88) : null);
      waypoint = w;
      existing = edit;
      
      // A null waypoint means a new entry. A blank Waypoint is made, and the later sections treat
      // this as a non-edit dialog whatever edit said. The extra button label is passed to the
      // superclass only in this case.
      if(w == null) {
         waypoint = new Waypoint();
         edit = false;
         existing = false;
      }
      
      // Only the edit case sets an icon and the stored name here; w cannot be null in that case,
      // because a null w forced edit to false above.
      nameField = new LabelButton("", edit ? TextBuilder.startWith("wp_").append(
              waypoint.kind).toString() : null, edit ? w.name : "");
      addItem(nameField);
      
      WaypointList waypointList = AppCore.getInstance().getWaypoints();
      groupChoice = new ChoiceButton("", Strings.get(154), waypointList.getValues(), 0);
      // Preselects the waypoint's current kind by looking up its position among the list's keys.
      groupChoice.setSelectedIndex(waypointList.indexOfKey(waypoint.kind));
      addItem(groupChoice);
      // The icon is set again for both cases, so a new waypoint also shows the icon of its group.
      nameField.setIconName(TextBuilder.startWith("wp_").append(waypoint.kind).toString());
      
      addItem(new Divider("", null, TextBuilder.appendLabel(392, new StringBuilder(),
              ":")));
      latitudeField = new LabelButton("", null, GeoFormat.formatCoordinateShort(waypoint.position.lat));
      addItem(latitudeField);
      
      addItem(new Divider("", null, TextBuilder.appendLabel(393, new StringBuilder(),
              ":")));
      longitudeField = new LabelButton("", null, GeoFormat.formatCoordinateLong(waypoint.position.lon));
      addItem(longitudeField);
      
      updateDistance();
      addItem(distanceField);
      
      if(edit) {
         // Edit-only rows: a link row when geonameId has more than five characters, and a
         // description row when description has at least two characters.
         if(w.geonameId != null && w.geonameId.length() > 5) {
            madlFileField = new LabelButton("", "madl", TextBuilder.startWith("<").append(w.geonameId).append('>').toString());
            addItem(madlFileField);
         }
         
         if(w.description != null && w.description.length() > 1) {
            listField = new LabelButton("", "list", TextBuilder.appendEnclosed(690, TextBuilder.startWith("<"), '>'));
            addItem(listField);
         }
         
         addItem(new Divider("", null, ""));
         
         narsField = new LabelButton("", "nars", TextBuilder.appendLabel(158, TextBuilder.startWith("<"), ">"));
         addItem(narsField);
         
         crosshairField = new LabelButton("", "crosshair", TextBuilder.appendLabel(629, TextBuilder.startWith("<"), ">"));
         addItem(crosshairField);
         
         madlLinkField = new LabelButton("", "madl", TextBuilder.appendLabel(630, TextBuilder.startWith("<"), ">"));
         addItem(madlLinkField);
         
         nadlLinkField = new LabelButton("", "nadl", TextBuilder.appendLabel(173, TextBuilder.startWith("<"), ">"));
         addItem(nadlLinkField);
         
         updlLinkField = new LabelButton("", "updl", TextBuilder.appendLabel(77, TextBuilder.startWith("<"), ">"));
         addItem(updlLinkField);
         
         delLinkField = new LabelButton("", "del", TextBuilder.appendLabel(160, TextBuilder.startWith("<"), ">"));
         addItem(delLinkField);
         
         // GPX export is offered only at license level 6 or above.
         if(AppConfig.licenseLevel >= 6) {
            addItem(new Divider("", null, ""));
            gpxLinkField = new LabelButton("", "GPX", TextBuilder.appendLabel(303, TextBuilder.startWith("<"), ">"));
            addItem(gpxLinkField);
         }
      } else {
         // A new waypoint at zero coordinates starts at the last GPS position; if that position is
         // also 0,0, the distance row reads "??".
         if(waypoint.position.isZero()) {
            useCurrentPosition();
         }
      }
   }
   
   public void removeFromList() {
      WaypointList waypointList = AppCore.getInstance().getWaypoints();
      waypointList.removeWaypoint(waypoint);
   }
   
   /**
    * Maps the selected index to a group key and stores it in the waypoint, so the choice survives
    * leaving the dialog.
    */
   void applyGroup() {
      WaypointList waypointList = AppCore.getInstance().getWaypoints();
      waypoint.kind = waypointList.getKeys()[groupChoice.getSelectedIndex()];
   }
   
   /**
    * The cached point is reset after the coordinate changes, then the label and the distance are
    * refreshed so the dialog matches the waypoint.
    */
   public void setLatitude(double lat) {
      waypoint.position.lat = lat;
      waypoint.resetCachedPoint();
      latitudeField.setLabel(GeoFormat.formatCoordinateShort(lat));
      updateDistance();
   }
   
   public boolean parseLatitude(String lat) {
      // parseCoordinate signals failure with an infinite value; in that case the method returns
      // false and leaves the waypoint and the label unchanged.
      double d = GeoFormat.parseCoordinate(lat);
      if(Double.isInfinite(d)) return false;
      setLatitude(d);
      return true;
   }
   
   public void setLongitude(double lon) {
      waypoint.position.lon = lon;
      waypoint.resetCachedPoint();
      longitudeField.setLabel(GeoFormat.formatCoordinateLong(lon));
      updateDistance();
   }
   
   public boolean parseLongitude(String lon) {
      // Same contract as parseLatitude, applied to longitude.
      double d = GeoFormat.parseCoordinate(lon);
      if(Double.isInfinite(d)) return false;
      setLongitude(d);
      return true;
   }
   
   public void setName(String name) {
      waypoint.name = name;
      nameField.setLabel(name);
   }
   
   @Override
   public boolean onKeyUp(char keyChar, int keyCode, boolean repeat) {
      // 4 is the back key
      if(keyCode == 4 && secondButton != null) {
         // The back key behaves like a press on the second button and is consumed; without a
         // second button the superclass handles the key.
         secondButton.notifyListener();
         return true;
      }
      
      return super.onKeyUp(keyChar, keyCode, repeat);
   }
   
   public void useCurrentPosition() {
      // Copies the last GPS fix into the waypoint through the setters, which refresh both labels
      // and the distance.
      GeoPoint gp = AppCore.getInstance().getGpsProvider()
              .getLastPosition();
      setLatitude(gp.lat);
      setLongitude(gp.lon);
   }
   
   public void useMapCenter() {
      MainController mainController = MainController.getInstance();
      GeoPoint primaryDataPosition = mainController.getMapTopLeft();
      GeoPoint secondaryDataPosition = mainController.getMapBottomRight();
      
      double lat, lon;
      // A top-left corner of exactly 0,0 counts as no map extent, and the waypoint stays
      // unchanged. Otherwise the waypoint takes the midpoint of the two corners: top-left (50, 8)
      // and bottom-right (48, 12) give (49, 10).
      if(primaryDataPosition.lat != 0.0 || primaryDataPosition.lon != 0.0) {
         lat = (primaryDataPosition.lat + secondaryDataPosition.lat) / 2.0;
         lon = (primaryDataPosition.lon + secondaryDataPosition.lon) / 2.0;
         setLatitude(lat);
         setLongitude(lon);
      }
   }
   
   void updateDistance() {
      GeoPoint gp = AppCore.getInstance().getGpsProvider()
              .getLastPosition();
      // Double.MAX_VALUE marks the case with no fix, where the last position is exactly 0,0, and
      // that case prints "??". Otherwise the distance is divided by 1000 before formatting, so
      // 2500 becomes 2.5.
      double distance = Double.MAX_VALUE;
      // distance between the waypoint and the last known position
      if(gp.lat != 0.0 || gp.lon != 0.0)
         distance = u.a(waypoint.position.lat, waypoint.position.lon, gp.lat, gp.lon);
      String s = (distance == Double.MAX_VALUE ? "??"
              : GeoFormat.formatDistance(distance / 1000)) + " "
              + GeoFormat.distanceUnitSymbol() + " " + Strings.get(512);
      distanceField.setLabel(s);
   }
   
   @Override
   public void onClick(Widget w) {
      
      // Each branch below returns, so only the first button and widgets that are not LabelButtons
      // reach super.onClick at the end.
      if(w == nameField) {
         // applyGroup runs before the sub-screen opens, so the selected group is stored in the
         // waypoint before leaving.
         applyGroup();
         ContainerWidget dialog = new TextInputItem("setWaypointName", Strings.get(155), waypoint.name);
         dialog.setChild(this);
         MapView.getInstance().setScreen(dialog, true);
         return;
      } else if(w == groupChoice) {
         // Only the icon follows the choice here; the kind is written to the waypoint later, by
         // applyGroup.
         WaypointList waypointList = AppCore.getInstance().getWaypoints();
         String kind = waypointList.getKeys()[groupChoice.getSelectedIndex()];
         nameField.setIconName("wp_" + kind);
         return;
      } else if(w == delLinkField) {
         ContainerWidget dialog = new InputDialog(2,
                 "deleteWaypoint", Strings.get(153), Strings.get(82));
         dialog.setChild(this);
         MapView.getInstance().setScreen(dialog, true);
         return;
      } else if(w == updlLinkField) {
         // The progress display is shown before the thread starts, and the thread receives this
         // dialog.
         ProgressUi.showProgress();
         new LoginCheckThread(this).start();
         return;
      } else if(w == nadlLinkField) {
         applyGroup();
         // Navigation needs license level 5 or above; lower levels get a toast instead of the
         // navigation menu.
         if(AppConfig.licenseLevel < 5) {
            MapView.getInstance().showToast(Strings.get(613), Strings.get(733));
         } else {
            MapView.getInstance().setScreen(new NavigationMenu(waypoint, false), true);
         }
         return;
      } else if(w == gpxLinkField) {
         applyGroup();
         
         String name;
         // A missing or empty name falls back to the dialog's title string for the file name.
         if(waypoint.name == null || waypoint.name.length() == 0)
            name = Strings.get(153);
         else name = waypoint.name;
         name = TextBuilder.withExtension(name, ".gpx");
         String outputPath = TextBuilder.joinPath(
                 new StringBuilder().append(AppCore.getInstance().getExportDir()), File.separatorChar, name);
         
         // Only the name and the coordinates are copied into a fresh waypoint for export.
         Waypoint gpxWaypoint = new Waypoint();
         gpxWaypoint.name = waypoint.name;
         gpxWaypoint.position.lat = waypoint.position.lat;
         gpxWaypoint.position.lon = waypoint.position.lon;
         
         GpxParser gpxParser = new GpxParser();
         gpxParser.getWaypoints().add(gpxWaypoint);
         // write returns null on success, otherwise an error message, and the result dialog shows
         // that message.
         String errMsg = gpxParser.write(outputPath);
         String message2;
         // On success the path is shown with a space inserted after each backslash.
         if(errMsg == null)
            message2 = Strings.get(162) + ": "
                    + outputPath.replace("\\", "\\ ");
         else message2 = Strings.get(163) + ": " + errMsg;
         
         ContainerWidget dialog = new InputDialog(1,
                 "returnToParent", Strings.get(153), message2);
         dialog.setChild(this);
         MapView.getInstance().setScreen(dialog, true);
         return;
         
      } else if(w == latitudeField) {
         applyGroup();
         ContainerWidget dialog = new TextInputItem("setWaypointLatitude",
                 Strings.get(392) + " " + GeoFormat.coordFormatLabel(),
                 GeoFormat.formatCoordinateShort(waypoint.position.lat));
         dialog.setChild(this);
         MapView.getInstance().setScreen(dialog, true);
         return;
      } else if(w == narsField) {
         applyGroup();
         // Opens a two-button confirmation keyed "setWaypointToCurrentPos"; this method does not
         // change the position itself.
         ContainerWidget dialog = new InputDialog(2,
                 "setWaypointToCurrentPos", Strings.get(153),
                 Strings.get(159));
         dialog.setChild(this);
         MapView.getInstance().setScreen(dialog, true);
         return;
      } else if(w == crosshairField) {
         applyGroup();
         // Same confirmation flow as the branch above, keyed "setWaypointToCursorPos".
         ContainerWidget dialog = new InputDialog(2,
                 "setWaypointToCursorPos", Strings.get(153),
                 Strings.get(159));
         dialog.setChild(this);
         MapView.getInstance().setScreen(dialog, true);
         return;
      } else if(w == madlLinkField) {
         applyGroup();
         // Switches the map to free follow mode, stores that mode in the user profile, centers the
         // map on the waypoint and then opens the map screen, in that order.
         MainController mainController = MainController.getInstance();
         mainController.setTrainingLayers(FollowMode.Free, null);
         AppCore.getInstance().getUserProfile().setExtendedParameter("mapMode", "Free");
         mainController.setMapCenter(waypoint.position);
         mainController.openScreen("map");
         return;
      } else if(w == longitudeField) {
         applyGroup();
         ContainerWidget dialog = new TextInputItem("setWaypointLongitude",
                 Strings.get(393) + " " + GeoFormat.coordFormatLabel(),
                 GeoFormat.formatCoordinateLong(waypoint.position.lon));
         dialog.setChild(this);
         MapView.getInstance().setScreen(dialog, true);
         return;
      } else if(w == madlFileField) {
         // Opens geonameId as a URL; this button exists only when geonameId has more than five
         // characters.
         HelpLauncher.openUrl(waypoint.geonameId, false);
         return;
      } else if(w == listField) {
         // Shows the description in a one-button dialog titled with the waypoint name.
         ContainerWidget dialog = new InputDialog(1,
                 "returnToParent", waypoint.name, waypoint.description);
         dialog.setChild(this);
         MapView.getInstance().setScreen(dialog, true);
         return;
      } else if(w instanceof LabelButton) {
         // other label buttons have no action
         return;
      } else if(w == firstButton) {
         applyGroup();
         
         WaypointList waypointList = AppCore.getInstance().getWaypoints();
         // Picks the first free numbered name: if "<title> 1" and "<title> 2" are already taken,
         // the waypoint becomes "<title> 3".
         if(waypoint.name.length() == 0) {
            for(int i = 1;; i++) {
               String s = Strings.get(153) + " " + i;
               boolean ex = false;
               // The list is locked while it is scanned, so the name check runs against a
               // consistent set of entries.
               synchronized(waypointList) {
                  for(Waypoint w2 : waypointList)
                     if(s.equals(w2.name)) {
                        ex = true;
                        break;
                     }
               }
               
               if(ex == false) {
                  waypoint.name = s;
                  break;
               }
            }
         }
         // Only a new waypoint is added; an edited one was changed in place, and the save writes
         // it either way.
         if(existing == false)
            waypointList.add(waypoint);
         waypointList.saveWaypoints(WaypointScope.global, null);
         // When a child is set, the title switches to "returnToParent" before the superclass
         // handles the click.
         if(child != null)
            title = "returnToParent";
      }
      super.onClick(w);
   }
}
