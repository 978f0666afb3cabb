/*
 * Shows the user's non-system screens as rows with screenshot icons, in one of two modes. View
 * mode lists enabled screens and opens one on tap. Edit mode lists them all and adds star, up,
 * down and edit toggles to each row. Each row's title is "userScreen_" plus the screen key, which
 * onClick strips back to the key. Changes go to Preferences and are saved; adding, starring and
 * reordering first pass through the upgrade prompt.
 */
package de.alsanor.rungps_uv_full.dialogs;

import android.graphics.Bitmap;

import java.util.List;

import app.ui.calendar.ItemListView;
import app.ui.widget.ImageToggle;
import app.util.TextBuilder;
import app.text.Strings;
import d.a.a.a.map.MapView;
import d.a.a.a.map.Widget;
import de.alsanor.rungps_uv_full.app.workers.MainController;
import de.alsanor.rungps_uv_full.gui.route.EditRouteScreen;
import de.alsanor.rungps_uv_full.j.a.f.map.ScreenshotPanel;
import de.alsanor.rungps_uv_full.screens.Preferences;
import de.alsanor.rungps_uv_full.screens.RouteEntry;
import ui.image.BitmapIcon;
import ui.select.LabelButton;

public class UserScreensDialog extends ItemListView
{
	boolean editMode = false;
	
	public UserScreensDialog(boolean editMode)
	{
		super ("screensDialogV2", 
				Strings.get(535),  
				"", 
				  Strings.get(editMode ? 89 : 534),
				Strings.get(73));
		this.editMode = editMode;
		setItemHeight(70);
		// The current screen handler is marked busy while every listed screen is rendered to a
		// bitmap, and released after the loop.
		MainController.getInstance().getCurrentScreenHandler().setBusy(true);
		
		List<RouteEntry> screens = Preferences.getInstance().getScreens();
		for (RouteEntry screen : screens) {
			if(screen.isSystem()) continue;
		    if(!editMode && !screen.isEnabled()) continue;
			String key = screen.getKey();
			String title = screen.getTitle();
			// strip the enclosing brackets
			String text = (title.startsWith("<")) ? title.substring(1, title.length()-1) : title;
			// After bracket stripping, "<Run>" is "Run". '|' then becomes a space, so "Pace|HR"
			// reads "Pace HR".
			text = text.replace('|', ' ');
			LabelButton lb = new LabelButton (TextBuilder.concat("userScreen_", key), "atr", text);
			lb.setLeftInset(2);
			if(!editMode) lb.setTextStyle(1);
			lb.setTextScale(0.22f);
			if(editMode)
			{
				// The star must stay the first child, because the fav handler updates it through
				// childAt(0).
				ImageToggle it = new ImageToggle ("fav", 
						screen.isEnabled() ? "ex_star_filled" : "ex_star" , 
								null);
				lb.addChild(it);
				it = new ImageToggle ("up", "ex_up" , null);
				lb.addChild(it);
				it = new ImageToggle ("down", "ex_down" , null);
				lb.addChild(it);
				it = new ImageToggle ("edit", "ex_edit" , null);
				lb.addChild(it);
			}
			ScreenshotPanel p = MainController.getInstance().getScreen(key);
			// Each screen is sized to the full display before capture, so the icon shows the whole
			// screen.
			p.setBounds(0, 0, MapView.getScreenWidth(), MapView.getScreenHeight());
			Bitmap bmp = p.captureBitmap(false);
			lb.setIcon(new BitmapIcon(bmp));
			addItem(lb);
		}
		MainController.getInstance().getCurrentScreenHandler().setBusy(false);
	}

	@Override
	public void onClick(Widget w) {	
		String key = null;
		String title = w.getTitle();
		// Skips the 11 characters of "userScreen_", so "userScreen_ab" gives the key "ab".
		if(title != null && title.startsWith("userScreen"))
			key = title.substring(11);
		
		if(editMode)
		{	
			if(w == firstButton)
			{
				// Proceeds only when no upgrade prompt was shown, that is, when the license level
				// is above 4 or no context is set.
				if(ProUpgradeHelper.showProUpgradeDialog()) return;
				// The new entry goes into both Preferences and MainController before the editor
				// opens on its key.
				RouteEntry entry = new RouteEntry(null, "Screen", "3h+2x3", "", 
						new String[] {"empty"}, true);
				Preferences.getInstance().addScreen(entry);
				MainController.getInstance().addScreen(entry);
				EditRouteScreen erp = new EditRouteScreen (entry.getKey(), true, true);
				MapView.getInstance().setScreen(erp, true);
				return;
			}
			else if(w == secondButton)
			{
				UserScreensDialog sd = new UserScreensDialog (false);
				MapView.getInstance().setScreen(sd, true);
				return;
			}
			else if(title != null && title.startsWith("userScreen"))
			{
				LabelButton lb = (LabelButton) w;
				// Names the toggle tapped inside the row. Null means the row itself was tapped,
				// which opens the screen.
				String cmd = lb.getLastSelected();
				if(cmd != null) {
					if("fav".equals(cmd))
					{
						if(ProUpgradeHelper.showProUpgradeDialog()) return;
						RouteEntry e = Preferences.getInstance().findScreen(key);
						if(e != null)
						{
							// Disabling is refused while at most one screen is enabled, so tapping
							// the star of the last enabled screen keeps it on.
							boolean val = !e.isEnabled();
							// ensure that at least one is enabled
							if(!val && Preferences.getInstance().countEnabled() <= 1)
							{val = true;}
							e.setEnabled(val);
							Preferences.getInstance().save();
							lb.childAt(0).loadImage (val ? "ex_star_filled" : "ex_star");
						}
						return;
					}
					else if("up".equals(cmd))
					{
						if(ProUpgradeHelper.showProUpgradeDialog()) return;
						if(key != null)
						{
							Preferences p = Preferences.getInstance();
							p.moveUp(key);
							p.save();
							// The dialog is rebuilt to show the new order, and the moved row is
							// selected again by its title.
							UserScreensDialog sd = new UserScreensDialog (true);                   
							MapView.getInstance().setScreen(sd, true);
							sd.selectItem(title);
						}
						return;
					}
					else if("down".equals(cmd))
					{
						if(ProUpgradeHelper.showProUpgradeDialog()) return;
					if(key != null)
						{
							Preferences p = Preferences.getInstance();
							p.moveDown(key);
							p.save();
							UserScreensDialog sd = new UserScreensDialog (true);                   
							MapView.getInstance().setScreen(sd, true);
							sd.selectItem(title);
						}
						return;
					}
					else if("edit".equals(cmd))
					{
						if(key != null)
						{
							EditRouteScreen rpo = new EditRouteScreen (key, false, true);
		                    rpo.setChild(this);
		                    MapView.getInstance().setScreen(rpo, true);
						}
						return;
					}
				}
				else if(key != null)
				{
					MainController.getInstance().openScreen(key);
				}
				return;
			}
		}
		else
		{
			if(w == firstButton)
			{
				// In view mode, the first button switches to edit mode by building a new dialog.
				UserScreensDialog sd = new UserScreensDialog (true);
				MapView.getInstance().setScreen(sd, true);
				return;
			}
			else if(title != null && title.startsWith("userScreen"))
			{
				if(key != null)
				{
					MainController.getInstance().openScreen(key);
				}
			}
		}
		// Reached in view mode after a screen is opened, and for any other widget. Every edit-mode
		// row branch returns before this point.
		super.onClick(w);
	}
}
