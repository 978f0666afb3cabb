/*
 * Shows a summary of the navigator's current route (title, distance, ascent, descent, point and
 * crossroads counts) with actions to rename it, start a new route or export it. Clicks open
 * dialogs that are given this screen or its child as the screen to return to. configure handles
 * the keys "new" and "setTitle", the same suffixes as the action strings those dialogs are built
 * with. The constructor reads the route once into the route field, while configure acts on
 * whatever route the navigator holds at that moment.
 */
package de.alsanor.rungps_uv_full.j.a.d.route.task;

import android.view.KeyEvent;
import app.core.AppCore;
import app.map.navigation.RouteTrack;
import app.text.Strings;
import app.geo.units.GeoFormat;
import d.a.a.a.map.MapView;
import d.a.a.a.map.Widget;
import ui.select.Divider;
import ui.select.LabelButton;
import app.ui.calendar.ContainerWidget;
import app.ui.calendar.InputDialog;
import app.ui.calendar.ItemListView;
import de.alsanor.framework.rungps.coreuv.gui.android.ProgressUi;
import de.alsanor.framework.rungps.coreuv.gui.android.TextInputItem;
import java.text.SimpleDateFormat;
import java.util.Date;

public class RouteInfoScreen extends ItemListView {
  LabelButton titleItem;
  LabelButton newItem;
  LabelButton diskItem;
  RouteHistory routeProvider;
  RouteTrack route;

  @Override
  public void configure(String param, String data, String p2, boolean valid) {
    // Both branches act only when valid is true; any other param is ignored.
    if (("new".equals(param)) && (valid)) {
      AppCore.getInstance().getRouteNavigator().setRoute(null);
      MapView.getInstance().setScreen(this.child, true);

    } else if (("setTitle".equals(param)) && (valid)) {

      AppCore.getInstance().getRouteNavigator()
          .getRoute().setTitle(data);

      String s = data;
      // Titles over 50 characters are shown as their first 50 followed by " ...", so a
      // 60-character title shows 50 characters plus the ellipsis while the route keeps the full
      // text.
      if (data.length() > 50)
        s = data.substring(0, 50) + " ...";
      this.titleItem.setLabel("<" + s + ">");

    }
  }

  @Override
  public boolean onKeyUp(char key, int keyCode, boolean shiftDown) {
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      // Back behaves like pressing firstButton, which returns to the child screen.
      if (this.firstButton != null) {
        this.firstButton.notifyListener();
        return true;
      }
    }
    return super.onKeyUp(key, keyCode, shiftDown);
  }

  @Override
  public void onClick(Widget w) {
    if (w == this.firstButton) {
      MapView.getInstance().setScreen(this.child, true);
    } else if (w == this.diskItem) {

      String filename = this.routeProvider.exportKml();

      // A null filename shows no dialog, so a failed export gives no message here.
      if (filename != null) {
        ContainerWidget d = new InputDialog(
            1, "returnToParent",
            Strings.getString(595), Strings
            .getString(955)

            + " " + filename);
        d.setChild(this.child);
        MapView.getInstance().setScreen(d, true);
      }
    } else if (w == this.newItem) {
      ContainerWidget d = new InputDialog(2,
          "returnToParent:new", Strings
          .getString(595), Strings
          .getString(953));
      d.setChild(this);
      MapView.getInstance().setScreen(d, true);

    } else if (w == this.titleItem) {
      String title = this.route.getTitle();
      // A missing title is replaced by a stored default text in the input field only; the route's
      // title is not changed until configure runs.
      if (title == null || title.length() == 0)
        title = Strings.getString(74);
      Strings.getString(148);
      ContainerWidget outer = new TextInputItem(
          "returnToParent:setTitle",
          "Route Title", title);
      outer.setChild(this);
      MapView.getInstance().setScreen(outer, true);
    } else if ((w == upButton) || (w == downButton))
      super.onClick(w);
  }

  public RouteInfoScreen(RouteHistory routeProvider) {
    super("", Strings.getString(97), "-",
        Strings.getString(73), null);
    this.routeProvider = routeProvider;

    this.route = AppCore.getInstance().getRouteNavigator().getRoute();
    Divider d = new Divider("", null, Strings.getString(106));
    d.setTextStyle(1);
    addItem(d);
    // With no current route only the header divider is added: titleItem, newItem and diskItem stay
    // null and the progress dialog is not dismissed.
    if (route != null) 
    {
        // titleOrDefault's result is written back into the route, so an untitled route gets its
        // generated name the first time this screen opens.
        String routeTitle = titleOrDefault(route.getTitle());
    	route.setTitle(routeTitle);
    	String s = routeTitle;
    	if (routeTitle.length() > 50)
		  s = routeTitle.substring(0, 50) + " ...";
    	
    	titleItem = new LabelButton("", null, "<" + s + ">");
    	addItem(titleItem);
    	
    	double distanceM = route.getTotalDistance();
        // Distance is kept in metres and divided by 1000 before formatting, so 12345 m is passed
        // as 12.345.
        Divider distanceDivider = new Divider("", null, Strings.getString(22) + ": "
                + GeoFormat.formatDistance(distanceM / 1000.0d) + " "
                + GeoFormat.distanceUnitSymbol());
        addItem(distanceDivider);
        
        double ascentM = route.getAscent();
        Divider ascentDivider = new Divider("", null, Strings.getString(235) + ": "
                + GeoFormat.heightWhole(ascentM) + " " + GeoFormat.heightUnitSymbol());
        addItem(ascentDivider);
        
        double descentM = route.getDescent();
        Divider descentDivider = new Divider("", null, Strings.getString(236) + ": "
                + GeoFormat.heightWhole(descentM) + " " + GeoFormat.heightUnitSymbol());
        addItem(descentDivider);
        
        Divider pointDivider = new Divider("", null,
        		new StringBuilder("Track points: ").append(route.getPointCount()).toString());
        addItem(pointDivider);
        
        Divider positionDivider = new Divider("", null,
                new StringBuilder("Crossroads: ").append(route.getPositionCount()).toString());
        addItem(positionDivider);
        
        addItem(new Divider("", null, ""));
        addItem( new Divider( "", null, Strings.getString(108) + ':' ));
        newItem = new LabelButton("", "newdoc",
    			"<" + Strings.getString(89) + ">");
    	addItem( newItem );

    	diskItem = new LabelButton("", "disk",
    			"<" + Strings.getString(952) + ">");
        addItem(diskItem);
        ProgressUi.dismissProgress();
    	}
  }
  
  public static String titleOrDefault(String title) {
      // Null or empty titles become "Route " plus the current local time as twelve digits, from
      // year through minute.
      return title == null || title.length() == 0 
              ? "Route " + new SimpleDateFormat("yyyyMMddHHmm").format(new Date()) 
              : title;
  }
}
