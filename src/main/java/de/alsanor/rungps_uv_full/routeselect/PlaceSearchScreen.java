/*
 * Lists the places found for a query and opens a detail screen for the one picked. Results are
 * kept in static fields shared by every instance, so the constructor searches only when no result
 * is cached or the query differs. Each result row's title is its index into that cache.
 */
package de.alsanor.rungps_uv_full.routeselect;

import java.util.Iterator;
import java.util.Vector;
import android.view.KeyEvent;
import app.upload.Place;
import app.text.Strings;
import app.places.search.PlaceSearch;
import d.a.a.a.map.MapView;
import d.a.a.a.map.Widget;
import app.net.ProgressBar;
import app.ui.calendar.ItemListView;
import ui.select.Divider;
import ui.select.LabelButton;
import de.alsanor.framework.rungps.coreuv.gui.android.TextInputItem;

public class PlaceSearchScreen extends ItemListView {

	static Vector lastResults;
	public static String lastQuery;
	String errorText;

	public PlaceSearchScreen(String query) {
		super("", Strings.getString(633), "-", 
				Strings.getString(634),
				Strings.getString(73));
		PlaceSearch search = new PlaceSearch(new ProgressBar());
		int count = 0;
		if (lastResults == null || lastQuery == null || lastQuery != query) {
			lastQuery = query;
			lastResults = search.searchPlaces(query);
		}
		if (lastResults != null) {
			for (Iterator i = lastResults.iterator(); i.hasNext();) {
				Place p = (Place) i.next();
				addItem(new LabelButton(String.valueOf(count), "plac", p.name + ", " + p.description));
				count++;
			}
		} else {
			errorText = search.getError();
		}
		// Reached with a null or empty result, where a single divider stands in for the list; a
		// null result also leaves the search's error text for getErrorText.
		if (count == 0) {
			addItem(new Divider("", null, Strings
					.getString(510)));
		}
	}
	
	public String getErrorText() {
		return errorText;
	}
	
	public void onClick(Widget w) {
		if (w instanceof LabelButton) {
			String id = w.getTitle();
			// The title is the string index set in the constructor, so it is only valid against
			// the same lastResults the rows were built from.
			int index = Integer.parseInt(id);
			Place place = (Place) lastResults.elementAt(index);
            RouteDetailScreen dialog = new RouteDetailScreen(place);
            dialog.setChild(this);
            MapView.getInstance().setScreen(dialog, true);
			return;
		}
		if (w == firstButton) {
			// Opens a text input tagged searchPlaceDo and prefilled with the last query.
			String title = Strings.getString(632);
			String query = lastQuery;
			Strings.getString(148);
			TextInputItem searchDialog = new TextInputItem("searchPlaceDo", 
					title,
					query);
			MapView.getInstance().setScreen(searchDialog, true);
			return;
		}
		super.onClick(w);
	}

	public boolean onKeyUp(char characterCode, int keyCode, boolean shiftKeyDown) {
		// Back behaves like the second button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (secondButton != null) {
				secondButton.notifyListener();
				return true;
			}
		}
		return super.onKeyUp(characterCode, keyCode, shiftKeyDown);
	}

}
