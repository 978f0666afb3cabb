/*
 * Lists the stored route files below a mode checkbox, optionally narrowed by a search filter.
 * Tapping a route hands its file name back to a TrainingPlanItemEditor child, or else opens it
 * through RouteLoadThread2. The first button edits the filter and the second clears the editor's
 * route. setFilter rebuilds the list through refresh.
 */
package de.alsanor.rungps_uv_full.dialogs;

import android.view.KeyEvent;

import java.io.File;
import java.util.Iterator;
import java.util.Vector;

import app.ui.calendar.ContainerWidget;
import app.ui.calendar.ItemListView;
import app.ui.widget.BaseWidget;
import app.util.TextBuilder;
import app.map.navigation.RouteStore;
import app.text.Strings;
import d.a.a.a.map.MapView;
import d.a.a.a.map.Widget;
import de.alsanor.framework.rungps.coreuv.gui.android.ProgressUi;
import de.alsanor.framework.rungps.coreuv.gui.android.TextInputItem;
import ui.select.CheckBox;
import ui.select.Divider;
import ui.select.LabelButton;

public class RouteSelectDialog extends ItemListView
{
	/**
	 * refresh always adds this first, and RouteLoadThread2 reads its checked state.
	 */
	CheckBox modeItem = new CheckBox ("_mode_", Strings.get(511));
	
	String filter;
	
	@Override
	public void onClick(Widget w) 
	{
		if(w == modeItem) return;
		// Any other BaseWidget that is not one of the four navigation buttons is treated as a
		// route row.
		if((w != firstButton) && (w != secondButton) 
				&& (w != upButton) && (w != downButton) 
				&& (w instanceof BaseWidget)
				)
		{
			if((child != null) && (child instanceof TrainingPlanItemEditor))
			{
				((TrainingPlanItemEditor) child).setRouteFile(
						((BaseWidget) w).getTitle());
				MapView.getInstance().setScreen(child, true);
			}
			else
			{
				ProgressUi.showProgress();
				String routeName = ((BaseWidget) w).getTitle();
				RouteLoadThread2 th = new RouteLoadThread2 (this, routeName);
				th.start();
			}
			return;
		}
		
		if(w == firstButton)
		{
			String title = Strings.get(505);
			String dlgText = filter;
			Strings.get(148);
			ContainerWidget ti = new TextInputItem (
					"setSelectRouteDialogSearchFilter",  title,  dlgText);
			ti.setChild(this);
			MapView.getInstance().setScreen(ti, true);
			return;
		}
		
		if(w == secondButton)
		{
			if((child != null) && (child instanceof TrainingPlanItemEditor))
			{
				((TrainingPlanItemEditor) child).setRouteFile("");
				MapView.getInstance().setScreen(child, true);
				return;
			}
		}
		
		super.onClick(w);
	}

	public RouteSelectDialog()
	{
		super ("routeSelect",  Strings.get(165), "", Strings.get(506), Strings.get(88)); 
		refresh();
	}
	
	private void refresh()
	{
		items.clear();
		selectableCount = 0;
		
		addItem(modeItem);
		
		RouteStore store = new RouteStore();
	    Vector<String> routes = store.listRouteFiles();
	    Iterator<String> it = routes.iterator();
	    
	    String filterLc = filter == null ? null : filter.toLowerCase();
	    
	    // with respect to filter
	    while(it.hasNext())
	    {
	       String filename = it.next();
	       File file = new File (filename);
	       String text = file.getName();
	       
	       // Case-insensitive substring match on the whole file name, extension included: the
	       // filter "lake" keeps "MyLake.gpx".
	       if(filter != null && !text.toLowerCase().contains(filterLc))
	    	   continue; // filter search
	       
	       String description = null;
	       // Splits at the last dot, so "tour.gpx" is shown as "tour" with "GPX". The check p > 0
	       // keeps a name like ".gpx" whole, with no description.
	       int p = text.lastIndexOf('.');
	       if (p > 0) {
	    	   description = text.substring(p + 1);
	    	   text = text.substring(0, p);
	       }
	       // The first argument, the full file name, is what onClick reads back with getTitle.
	       addItem(new LabelButton(file.getName(), 
	    		   description == null ? null : description.toUpperCase(), text));
	    }
	    
	    
	    if (filter != null)
	    {
	    	StringBuilder sb = new StringBuilder ();
	    	TextBuilder.localizeInto(506, sb, ": ");
	    	sb.append(filter);
	    	addItem(new Divider("", null, sb.toString()));
	    }

	    // selectableCount is reset above and counted up by addItem. A count of 1 is taken to mean
	    // only the mode checkbox was added, so divider text 510 is shown.
	    if(selectableCount == 1)
	    {
	       String title = Strings.get(510);
	       addItem(new Divider ("", null, title));
	    }
	}

	public void setFilter(String filter)
	{
		// An empty filter is stored as null, so refresh lists every route and adds no filter
		// divider.
		if(filter != null && filter.length() == 0) filter = null;
		this.filter = filter;
		refresh();
	}
	
	@Override
	public boolean onKeyUp(char keyCharacter, int keyCode, boolean keyUp) 
	{
		// Back is forwarded to the first button's listener and acts like a press on it. Without
		// that button, the base class handles the key.
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			if(firstButton != null)
			{
				firstButton.notifyListener();
				return true;
			}
		}
		return super.onKeyUp(keyCharacter, keyCode, keyUp);
	}
}
