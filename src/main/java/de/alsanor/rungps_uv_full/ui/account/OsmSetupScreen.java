/*
 * Asks whether to turn on the map and its online downloads. Choosing "act" sets five profile flags
 * to "true" and clears the map through MainController. Both buttons then call MessageBar.show("",
 * true) and go back through ScreenNavigator. Keys cycle a selection over the two buttons and the
 * centre key fires the selected one, while touch, drawing and bounds go to the inner panel.
 */
package de.alsanor.rungps_uv_full.ui.account;

import android.graphics.Canvas;
import android.graphics.Color;
import android.view.KeyEvent;

import app.core.AppCore;
import app.settings2.UserProfile;
import app.text.Strings;
import d.a.a.a.map.Widget;
import app.ui.calendar.ContainerWidget;
import app.ui.container.LayoutContainer;
import app.ui.container.LayoutSpec;
import app.ui.list.WrappedLabel;
import app.ui.listener.ClickListener;
import ui.skin.Skin;
import app.ui.widget.BaseWidget;
import app.ui.widget.TextWidget;
import de.alsanor.rungps_uv_full.app.workers.MainController;

import java.util.Vector;

/**
 * Dialog to ask user for OpenStreetMap activation
 * 
 */
class OsmSetupScreen extends ContainerWidget implements ClickListener
{
	LayoutContainer panel = new LayoutContainer();
	
	// For navigation by keys
	Vector options = new Vector();
	/**
	 * -1 means no button is selected, so the centre key does nothing until up or down has been
	 * pressed.
	 */
	int selectedIndex = -1;
	
	public OsmSetupScreen()
	{
		panel.setBackgroundColor(Skin.getColor("wizardBG"));
		
		// Each of the three arrays holds three groups of four values, as many as the label and two
		// buttons added below.
		LayoutSpec ls = new LayoutSpec("1x6", 1, 8, new short[] {
				0,0,1,4,
				0,4,1,1,
				0,5,1,1
		}, 1, 6, new short[] {
				0,0,1,4,
				0,4,1,1,
				0,5,1,1
		}, 1, 6, new short[] {
				0,0,1,4,
				0,4,1,1,
				0,5,1,1
		});
		panel.setLayout(ls);
				
		// Title
		WrappedLabel label = new WrappedLabel(Strings.get(712));
		label.setColor(Color.WHITE);
		panel.addChild(label);
		
		// Activate
		BaseWidget w = new TextWidget("act", Strings.get(713));
		w.setListener(this);
		panel.addChild(w);
		
		// For navigation by keys
		options.add(w);
		
		w = new TextWidget("noact", Strings.get(714));
		w.setListener(this);
		panel.addChild(w);
		
		// For navigation by keys
		options.add(w);
	}
	
	// --- Base class overrides ---
	
	@Override
	public void onClick(Widget w)
	{
		// Buttons are told apart by the title given to TextWidget, "act" or "noact". Any title
		// other than "act" leaves the profile unchanged.
		if ("act".equals(w.getTitle()))
		{
			UserProfile dataStore = AppCore.getInstance()
				.getUserProfile();
			
			dataStore.setExtendedParameter("showOpenStreetMap", "true");
			dataStore.setExtendedParameter("osmAutomaticDownload", "true");
			dataStore.setExtendedParameter("wikipediaAutomaticDownload", "true");
			dataStore.setExtendedParameter("onlinePlacemarksAutomaticDownload", "true");
			dataStore.setExtendedParameter("onlineAthletesDownload", "true");
			
			// The map is cleared only on activation, and only after all five flags are stored.
			MainController.getInstance().clearMap();
		}
		
		MessageBar.show("", true);
		
		ScreenNavigator.instance.back();
	}
	
	// --- Navigation ---
	
	@Override
	public boolean onKeyUp(char chr, int keyCode, boolean repeated)
	{
		// Up from -1 wraps to the last button and down from -1 goes to the first. With two
		// buttons, both keys then just alternate between them. Every button's pressed state is
		// reset, so only the selected one shows as pressed.
		if (keyCode == KeyEvent.KEYCODE_DPAD_UP)
		{
			selectedIndex --;
			if (selectedIndex < 0) selectedIndex = options.size() - 1;
			for (int i = 0; i < options.size(); i++)
			{
				BaseWidget w = (BaseWidget) options.elementAt(i);
				w.setPressed(i == selectedIndex);
			}
		}
		if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN)
		{
			selectedIndex ++;
			if (selectedIndex >= options.size()) selectedIndex = 0;
			for (int i = 0; i < options.size(); i++)
			{
				BaseWidget w = (BaseWidget) options.elementAt(i);
				w.setPressed(i == selectedIndex);
			}
		}
		if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER)
		{	
			if (selectedIndex != -1)
			{
				BaseWidget w = (BaseWidget) options.elementAt(selectedIndex);
				w.notifyListener();
			}
		}
		// Returns true for every key, including the ones it ignores, so the base class never
		// receives them.
		return true;	
	}
	

	
	// --- Base class overrides ---
	
	@Override
	public boolean onTouchDown (int x, int y)
	{
		// Touch input is passed to the panel that holds the label and buttons.
		return panel.onTouchDown(x, y);
	}
	
	@Override
	public boolean onTouchUp (int x, int y)
	{
		return panel.onTouchUp(x, y);
	}
	
	@Override
	public void onDraw (Canvas c)
	{	
		panel.onDraw(c);
	}

	@Override
	public void setBounds(int x, int y, int width, int height)
	{
		panel.setBounds(x, y, width, height);
	}

}
