/*
 * Shows one stored route as a scrollable list of labels and buttons, and routes clicks on those
 * buttons to further screens or background work. The constructor loads the route through
 * RouteTrack, honouring the truncated-point-list flag, then builds title, subtitle, action buttons
 * and statistics rows in display order. At the end it dismisses the progress indicator. onClick
 * shows that indicator again before starting the load or start-point thread, so each path pairs a
 * show with a dismiss. Other clicks open a rename dialog, ask for delete confirmation or return to
 * route selection, and the back key is mapped onto the first button.
 */
package de.alsanor.rungps_uv_full.dialogs;

import android.view.KeyEvent;
import app.core.AppCore;
import app.geo.units.GeoFormat;
import app.text.Strings;
import d.a.a.a.map.MapView;
import d.a.a.a.map.Widget;
import app.map.navigation.RouteTrack;
import app.ui.calendar.InputDialog;
import app.ui.calendar.ItemListView;
import de.alsanor.framework.rungps.coreuv.gui.android.ProgressUi;
import ui.select.CheckBox;
import ui.select.Divider;
import ui.select.LabelButton;
import app.util.TextBuilder;

public class RouteDetailEditor extends ItemListView {

	
	/**
	 * Parsed route whose title, subtitle and statistics fill the list; the rename path reads its
	 * subtitle again when the name button is clicked.
	 */
	RouteTrack routeFile;
	LabelButton nameButton;
	String fileName;
	LabelButton loadButton;
	LabelButton openButton;
	LabelButton deleteButton;
	/**
	 * Mirrors the truncatedPointList flag passed to the constructor; nothing in this class reads
	 * it back.
	 */
	CheckBox modeCheckbox;
	
	@Override
	public void onClick(Widget w) {
		
		// Loading and start-point lookup run on their own threads with the progress indicator
		// shown first, so the UI thread does not block while the route is processed.
		if(w == loadButton) {
			ProgressUi.showProgress();
			RouteLoadThread t = new RouteLoadThread(this);
			t.start();
			return;
		}
		
		if(w == openButton) {
			ProgressUi.showProgress();
			StartPointThread t = new StartPointThread(this);
			t.start();
			return;
		}
		
		// An empty or missing subtitle falls back to the same default text the constructor shows,
		// so the input dialog never opens with a blank field.
		if(w == nameButton) {
			String name = routeFile.getSubtitle();
			if((name == null) || (name.length() == 0)) 
				name = Strings.text(75);
			InputDialog dialog = new InputDialog(1, "returnToParent",
					Strings.text(126), name);
			dialog.setChild(this);
			MapView.getInstance().setScreen(dialog, true);
			return;
		}
		
		if(w == deleteButton) {
			// The message key joins the "deleteRoute:" tag with the full file name, extension
			// included, so the confirmation carries which file it refers to.
			MapView.getInstance().showErrorMessage(
				TextBuilder.builderOf("deleteRoute:").append(fileName).toString(),
				Strings.text(133),
				Strings.text(82));
			return;
		}
		
		// The first header button leaves this screen for a fresh RouteSelectDialog rather than
		// returning to a stored parent.
		if(w == firstButton) {
			RouteSelectDialog tpl = new RouteSelectDialog();
			MapView.getInstance().setScreen(tpl, true);
			return;
		}
		
		// Only paging is passed to the base list view; clicks on any other widget, including the
		// checkbox and plain labels, are ignored here.
		if((w == upButton) || (w == downButton)) {
			super.onClick(w);
			return;
		}
	}
	
	@Override
	public boolean onKeyUp(char c, int scancode, boolean backspace) {
		// Back is turned into a click on the first button, so it follows the same path as onClick;
		// without a first button the base class handles the key.
		if(scancode == KeyEvent.KEYCODE_BACK) {
			// ZURUECK
			if(firstButton != null) {
				firstButton.notifyListener();
				return true;
			}
		}
		return super.onKeyUp(c, scancode, backspace);
	}

	public RouteDetailEditor(String fileName, boolean truncatedPointList) {
		
		// Drops the last four characters for the title, e.g. "hill.gpx" becomes "hill"; a name
		// shorter than four characters would throw.
		super("", fileName.substring(0, fileName.length() - 4), 
				"-", Strings.text(88), null);
		this.fileName = fileName; 
		// The route is parsed synchronously here, so the statistics rows below all come from this
		// single RouteTrack instance.
		routeFile = new RouteTrack(fileName, true, truncatedPointList);

		Divider l = new Divider("", null, Strings.text(106));
		l.setTextStyle(1);
		addItem(l);
		String s= routeFile.getTitle();
		if((s==null) || (s.length() == 0)) s = Strings.text(74);
		// nur 50 zeichen anzeigen A
		if(s.length() > 50) s = s.substring(0, 50) + " ...";
		addItem(new Divider("", null, s));
		
		l = new Divider("", null, Strings.text(126));
		l.setTextStyle(1);
		addItem(l);
		s = routeFile.getSubtitle();
		if((s==null) || (s.length() == 0)) s = Strings.text(75);
		// nur 50 zeichen anzeigen A
		if(s.length() > 50) s = s.substring(0, 50) + " ...";
		addItem(nameButton = new LabelButton("", null, TextBuilder.builderOf("<")
				.append(s).append('>').toString()));
		
		l = new Divider("", null, "");
		addItem(l);
		l = new Divider("", null, TextBuilder.labelWithChar(
			108, new StringBuilder(), ':')); 
		addItem(l);
		
		modeCheckbox = new CheckBox("_mode_",
			Strings.text(511)
		);
		modeCheckbox.setChecked(truncatedPointList);
		addItem(modeCheckbox);
		
		loadButton = new LabelButton("", "nadl", TextBuilder.labelWithString(
				165, TextBuilder.builderOf("<"), ">"));
		addItem(loadButton);
		
		openButton = new LabelButton("", "nars", TextBuilder.labelWithString(
				729, TextBuilder.builderOf("<"), ">"));
		addItem(openButton);
		
		deleteButton = new LabelButton("", "del", TextBuilder.labelWithString(
				133, TextBuilder.builderOf("<"), ">"));
		addItem(deleteButton);
		
		l = new Divider("", null, "");
		addItem(l);
		
		l = new Divider("", null, TextBuilder.labelWithString(
				97, new StringBuilder(), ":"));
		l.setTextStyle(1);
		addItem(l);

		double distance = routeFile.getTotalDistance(); 
		// The total distance is divided by 1000 before formatting, e.g. 12500 becomes 12.5,
		// followed by the current unit symbol.
		s = Strings.text(22) + ": " +
				GeoFormat.formatDistance(distance/1000.) + " " +
				GeoFormat.distanceUnitSymbol();
		addItem(new Divider("", null, s));
		
		double ea = routeFile.getAscent(); 
		s = Strings.text(235) + ": " +
				GeoFormat.heightWhole(ea) + " " + 
				GeoFormat.heightUnitSymbol();
		addItem(new Divider("", null, s));

		double ed = routeFile.getDescent(); 
		s = Strings.text(236) + ": " +
		GeoFormat.heightWhole(ed) + " " + 
				GeoFormat.heightUnitSymbol();
		addItem(new Divider("", null, s));
		
		s = TextBuilder.builderOf("Track points: ").append(routeFile.getPointCount()).toString();
		addItem(new Divider("", null, s));
		
		s = TextBuilder.builderOf("Crossroads: ").append(routeFile.getPositionCount()).toString();
		addItem(new Divider("", null, s));
		
		StringBuilder msg3 = new StringBuilder();
		TextBuilder.appendLabel(149, msg3, ": ");
		s = routeFile.getAuthor();
		if(s == null) s = "---";
		addItem(new Divider("", null, msg3.append(s).toString()));

		// The creator value is mapped to its display name through the activity types; an unknown
		// value yields null and shows "---".
		s = AppCore.getInstance().getActivityTypes().canonicalName(routeFile.getCreator());
		if(s == null) s = "---";
		addItem(new Divider("", null, 
				Strings.text(125) + ": " + s));

		s = routeFile.getSource();
		// The category is shown only when a source exists; with no source the whole row falls back
		// to "---".
		if(s != null) s += " (" + routeFile.getCategory() + ")";
		else s = "---";
		addItem(new Divider("", null, Strings.text(
				708) + ": " + s));

		// Closes the progress indicator opened before this screen is built, after every row has
		// been added.
		ProgressUi.dismissProgress();
	}
}
