/*
 * Shows a form for entering and registering an account name and password. Tapping a field opens a
 * TextInputItem with this screen as listener, and onToggle receives the result as "action:value",
 * stores it in the shared UserProfile and shows this screen again. The OK button checks the stored
 * name and password with UserRegistrar; if both pass, it shows progress and starts a
 * RegisterThread, which later dismisses that progress. Cancel goes back. Keys move a selection
 * over the OK and Cancel buttons only, while touch, drawing and bounds are handed to the inner
 * panel.
 */
package de.alsanor.rungps_uv_full.ui.account;

import android.graphics.Canvas;
import android.graphics.Color;
import android.view.KeyEvent;

import app.text.Strings;
import app.core.AppCore;
import app.settings2.UserProfile;
import app.settings2.UserRegistrar;
import d.a.a.a.map.MapView;
import d.a.a.a.map.Widget;
import app.ui.calendar.ContainerWidget;
import app.ui.calendar.InputDialog;
import app.ui.container.ComponentGroup;
import app.ui.container.LayoutContainer;
import app.ui.container.LayoutSpec;
import app.ui.list.WrappedLabel;
import app.ui.listener.ClickListener;
import app.ui.listener.ToggleListener;
import ui.select.LabelButton;
import ui.skin.Skin;
import app.ui.widget.BaseWidget;
import app.ui.widget.TextWidget;
import de.alsanor.framework.rungps.coreuv.gui.android.ProgressUi;
import de.alsanor.framework.rungps.coreuv.gui.android.TextInputItem;

import java.util.Vector;

/**
 * Registration dialog for the server account
 * 
 */
class LoginScreen extends ContainerWidget implements ClickListener, ToggleListener
{
	LayoutContainer panel = new LayoutContainer();
	
	// For navigation by keys
	Vector options = new Vector();
	/**
	 * -1 means no button is selected yet, and the key handler treats it as nothing to activate.
	 */
	int selectedIndex = -1;
	
	/**
	 * Both field buttons show their text through setLabel, and onClick recognises them by
	 * identity, not by title.
	 */
	LabelButton userNameField = new LabelButton("userName", null, "");
	LabelButton passwordField = new LabelButton("password", null, "");
	
	public LoginScreen()
	{
		panel.setBackgroundColor(Skin.getColor("wizardBG"));
		
		// Each of the three arrays holds seven groups of four values, as many as the children
		// added below.
		LayoutSpec ls = new LayoutSpec("1x6", 1, 10, new short[] {
				0,0,1,1,
				0,1,1,1,
				0,2,1,1,
				0,3,1,1,
				0,4,1,1,
				0,5,1,1,
				0,6,1,1
		}, 1, 7, new short[] {
				0,0,1,1,
				0,1,1,1,
				0,2,1,1,
				0,3,1,1,
				0,4,1,1,
				0,5,1,1,
				0,6,1,1
		}, 1, 7, new short[] {
				0,0,1,1,
				0,1,1,1,
				0,2,1,1,
				0,3,1,1,
				0,4,1,1,
				0,5,1,1,
				0,6,1,1
		} );
		panel.setLayout(ls);
		
		UserProfile dataStore = AppCore.getInstance()
			.getUserProfile();
		
		// Title
		WrappedLabel label1 = new WrappedLabel("sportportal.example " + Strings.get(149) + ':');
		label1.setColor(Color.WHITE);
		panel.addChild(label1);

		// Username
		String userName = dataStore.userName;
		// A stored name of "uv-user" is shown as an empty field.
		if ("uv-user".equals(userName)) userName = "";
		userNameField.setLabel(userName);
		userNameField.setTextColor(Color.BLACK);
		userNameField.setListener (this);
		panel.addChild(userNameField);
		
		// Title
		WrappedLabel label2 = new WrappedLabel(Strings.get(10) + ":");
		label2.setColor(Color.WHITE);
		panel.addChild(label2);
		
		// Password
		String pw = dataStore.password;
		// Only the masked form is displayed; the real password stays in the profile.
		passwordField.setLabel(maskPassword(pw));
		passwordField.setTextColor(Color.BLACK);
		passwordField.setListener (this);
		panel.addChild(passwordField);
		
		// Space
		panel.addChild (new ComponentGroup());
		
		// Ok
		BaseWidget w = new TextWidget("ok", Strings.get(148));
		w.setListener(this);
		panel.addChild(w);
		
		// For navigation by keys
		options.add(w);
		
		// Cancel button
		w = new TextWidget("cancel", Strings.get(88));
		w.setListener (this);
		panel.addChild (w);
		
		// For navigation by keys
		options.add(w);
	}
	
	/**
	 * Returns one asterisk per character, so "abc" becomes "***"; null gives an empty string.
	 */
	String maskPassword (String pw)
	{
		if (pw == null) return "";
		
		String p = "";
		for (int i = 0; i < pw.length(); i++)
			p = p + "*"; 
		
		return p;
	}
	
	// --- Base class overrides ---
	
	@Override
	public void onToggle(String action, boolean on)
	{
		UserProfile dataStore = AppCore.getInstance()
			.getUserProfile();
		
		String value = null;
		
		// Splits "setUserName:anna" into action "setUserName" and value "anna"; with
		// "setPassword:a:b" the value becomes "a". Without a colon, or with one at position 0, the
		// action is kept whole and value stays null.
		int p = action.indexOf(':');
		if (p > 0)
		{
			value = action.substring(p + 1);
			action = action.substring(0, p);
			
			p = value.indexOf(':');
			if (p > 0)
			{
				// text after a second colon is ignored
				value.substring(p + 1);
				value = value.substring(0, p);
			}
		}
		
		if (on &&
			"setUserName".equals(action))
		{
			dataStore.userName = value;
			userNameField.setLabel(value);
		}
		
		if (on &&
			"setPassword".equals(action))
		{
			// A value of exactly five asterisks leaves the stored password unchanged, while the
			// label is still masked from that value.
			if (!"*****".equals(value))
				dataStore.password = value;
				
			passwordField.setLabel(maskPassword(value));
		}
		
		// The form is shown again whatever the action or toggle state, so closing the input dialog
		// returns here.
		MapView mapView = MapView.getInstance();
		mapView.setScreen(this, true);
	}	
	
	@Override
	public void onClick (Widget w)
	{
		UserProfile dataStore = AppCore.getInstance()
			.getUserProfile();
		
		MapView mapView = MapView.getInstance();
		UserRegistrar s = new UserRegistrar();
		
		if (w == userNameField)
		{
			// Prefills the dialog with the stored name, or leaves it blank when the name is null
			// or "uv-user". The password dialog below starts empty.
			String userName = dataStore.userName;
			if ("uv-user".equals(userName)) userName = "";
			
			String title = Strings.get(149);
			String value = dataStore.userName != null ? userName : "";
			// OK label, not passed on
			Strings.get(148);
	 		ContainerWidget item = new TextInputItem(
				"setUserName",
				title,
				value);
	 		MapView.getInstance().setScreen(item, true);
	 		item.setListener(this);
	 		return;
		}
		
		if (w == passwordField)
		{
			String title = Strings.get(10);
			// OK label, not passed on
			Strings.get(148);
	 		ContainerWidget item = new TextInputItem(
	 			"setPassword",
				title,
				"");
	 		MapView.getInstance().setScreen(item, true);
	 		item.setListener(this);
	 		return;
		}
		
		// Only OK and Cancel reach this point, since both field clicks return above. Any title
		// other than "ok" is handled as Cancel.
		String t = w.getTitle();
		MessageBar.show("", true);
		
		if ("ok".equals(t))
		{
			// Both checks read the profile that onToggle updated, not the field labels. On
			// failure, an InputDialog with this screen as child is shown, so its "returnToParent"
			// action leads back to the form.
			if (!s.isValidUsername(dataStore.userName))
			{
			        // User name not accepted
				ContainerWidget wid = new InputDialog(
		        	1, "returnToParent",
		        	Strings.get(736),
		        	Strings.get(738));
		
				wid.setChild(this);
				mapView.setScreen(wid, true);
				return;
			}
			
			if (!s.isValidPassword(dataStore.password))
			{
			        // Password not accepted
				ContainerWidget wid = new InputDialog(
		        	1, "returnToParent",
		        	Strings.get(10),
		        	Strings.get(740));
		
				wid.setChild(this);
				mapView.setScreen(wid, true);
				return;
			}
			
			// Show progress while registering
		        ProgressUi.showProgress();
			
			// Register new user on the server
			RegisterThread thread = new RegisterThread(this);
			// The thread makes the registration call outside this method and dismisses the
			// progress shown above when it finishes.
			thread.start();
		} else {
			// Cancel button
			ScreenNavigator.instance.back();
		}
	}
	
	// --- Navigation ---
	
	@Override
	public boolean onKeyUp(char chr, int keyCode, boolean repeated)
	{
		// Up from no selection (-1) wraps to the last option, Cancel, and down from -1 goes to 0,
		// OK. Every option is set pressed or unpressed, so only the selected one shows as pressed.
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
		// Every key is reported as handled, so none reaches the base class.
		return true;	
	}
	

	
	// --- Base class overrides ---
	
	@Override
	public boolean onTouchDown (int x, int y)
	{
		// Touch input is passed to the panel that holds the fields and buttons.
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
