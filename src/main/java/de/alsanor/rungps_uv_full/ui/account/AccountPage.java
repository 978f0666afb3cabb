/*
 * Shows an account form with user name, password and email fields, a newsletter checkbox, and OK
 * and Cancel buttons. All of these sit in one LayoutContainer that receives every touch, draw and
 * bounds call. Clicking a field opens a TextInputItem whose command name matches a caption tested
 * in onToggle. onToggle then writes the entered value into the shared UserProfile, updates the
 * field label and puts this page back on screen. OK checks the profile's user name, password and
 * email in that order and shows an error dialog for the first failure; if all pass it shows
 * progress and starts a LoginThread, and any other button closes the navigator.
 */
package de.alsanor.rungps_uv_full.ui.account;

import android.graphics.Canvas;
import android.graphics.Color;
import android.view.KeyEvent;

import de.alsanor.framework.rungps.coreuv.gui.android.ProgressUi;
import de.alsanor.framework.rungps.coreuv.gui.android.TextInputItem;

import app.ui.calendar.ContainerWidget;
import app.ui.calendar.InputDialog;
import app.ui.listener.ClickListener;
import app.ui.listener.ToggleListener;
import app.ui.container.LayoutContainer;
import app.ui.container.LayoutSpec;
import ui.select.CheckBox;
import ui.select.LabelButton;
import app.ui.list.WrappedLabel;
import app.ui.widget.BaseWidget;
import app.ui.widget.TextWidget;
import d.a.a.a.map.MapView;
import d.a.a.a.map.Widget;
import ui.skin.Skin;
import app.core.AppCore;
import app.settings2.UserProfile;
import app.settings2.UserRegistrar;
import app.text.Strings;

import java.util.Vector;

class AccountPage
extends ContainerWidget
implements ClickListener, ToggleListener
{
    /**
     * Owns all child widgets; the touch, draw and bounds overrides below only forward to it.
     */
    LayoutContainer layout = new LayoutContainer();
    // list of widgets to listen for key down events
    Vector buttons = new Vector();
    // selection of selectable items
    int selectedIndex = -1;

    /**
     * The three fields are buttons whose label shows the current value; onClick tells them apart
     * by object identity.
     */
    LabelButton userNameField = new LabelButton("userName", null, "");
    LabelButton passwordField = new LabelButton("password", null, "");
    LabelButton emailField = new LabelButton("email", null, "");
    CheckBox newsletterBox
        = new CheckBox("subscribeNewsletter", Strings.getString(881));

	@Override
	public void onToggle(String caption, boolean pressed)
	{
		String password;
		UserProfile u = AppCore.getInstance().getUserProfile();
		
		String type = null;
		String payload = null;
		int iColon = caption.indexOf(':');
		if(iColon > 0)
		{	
			type = caption.substring(iColon + 1);
			caption = caption.substring(0, iColon);			
			int iColon2 = type.indexOf(':');
			if(iColon2 > 0)
			{
				payload = type.substring(iColon2 + 1);
				type = type.substring(0, iColon2);
			}
		}			
		if(pressed && "setUserName".equals(caption))
		{
			u.userName = type;
			userNameField.setLabel(type);
		}
		
		if(pressed && "setPassword".equals(caption))
		{
			// The input '*****' counts as unchanged, so the stored password is kept; the label
			// still shows one star per character of the input.
			if(!"*****".equals(type)) 
			{
				password = type;
				u.password = password;
			}
			
			password = maskPassword(type);			
			passwordField.setLabel(password);
		}
		
		if(pressed && "setEmail".equals(caption))
		{
			// The email address lives in the profile field named placeholder, which the OK check
			// in onClick reads.
			u.placeholder = type;
			emailField.setLabel(type);
		}
		
		// Runs for every toggle, pressed or not, so this page always returns to the screen after
		// an input dialog.
		MapView.getInstance().setScreen(this, true);						
	}

	@Override
	public void onClick(Widget w)
    {
		String item;
        ContainerWidget dialog;
    	
        // The checkbox is handled first; its pressed state is reset and nothing else happens.
        if(w == newsletterBox)
        {
            newsletterBox.setPressed(false);
            return;
        }

		UserProfile u = AppCore.getInstance().getUserProfile();

        MapView screen = MapView.getInstance();
        
        UserRegistrar registrar = new UserRegistrar();
		
		String userName;
		
		if(w == userNameField)
		{
			userName = u.userName;
			// 'uv-user' is shown as empty so a real name gets typed; a null name is then mapped to
			// empty by the next check as well.
			userName = "uv-user".equals(userName) ? "" : userName;			
			String title = Strings.getString(149);
			userName = u.userName != null ? userName : "";
			
			String help = Strings.getString(148);
			// The command names given to the dialogs must equal the captions matched in onToggle,
			// which this page receives as the dialog listener.
			dialog = new TextInputItem("setUserName",
					                    title, userName);
			
			screen.setScreen(dialog, true);
			dialog.setListener(this);
			
			return;
		}
		
		if(w == passwordField)
		{
			// The password dialog always starts empty, so the stored password is never shown in
			// clear text.
			String password = "";
			String title = Strings.getString(10);
			String help = Strings.getString(148);
			dialog = new TextInputItem("setPassword",
					                    title, password);
			
			screen.setScreen(dialog, true);
			dialog.setListener(this);
			
			return;
		}
		
		if(w == emailField)
		{
			String title = Strings.getString(741);
			String email = u.placeholder;			
			email = (email != null) ? email : "";
			String help = Strings.getString(148);
			dialog = new TextInputItem("setEmail",
					                    title, email);
			
			screen.setScreen(dialog, true);
			dialog.setListener(this);
			
			return;
		}	
		
		// Any widget other than the three fields and the checkbox is told apart by its title; only
		// 'ok' validates, every other title closes.
		item = w.getTitle();
		MessageBar.show("", true);
        if("ok".equals(item))
        {
        	String title, text;
			
        	// Checks run in the order user name, password, email; each failure shows a one-button
        	// dialog with this page as child and returns, so only the first problem is reported.
        	if(!registrar.isValidUsername(u.userName))
        	{
        		title = Strings.getString(736);
        		text = Strings.getString(738);
        		dialog = 
        			new InputDialog(1, "returnToParent", title, text);
        		dialog.setChild(this);
				screen.setScreen(dialog, true);
        		return; 
        	}
        	
        	if(!registrar.isValidPassword(u.password))
        	{
        		title = Strings.getString(10);
        		text = Strings.getString(740);
        		dialog = 
        			new InputDialog(1, "returnToParent", title, text);
        		dialog.setChild(this);
				screen.setScreen(dialog, true);
        		return; 
        	}
        	
        	// Email rules: not null, not empty, no second '@' after the first, and the last '.'
        	// less than 6 characters from the end.
        	boolean emailOK = true;
        	String email = u.placeholder;
        	if(email == null)
        		emailOK = false;
        	
        	if(emailOK && email.equals(""))
        		emailOK = false;
        	
        	if(emailOK) // Double @ ?
        	{
        		int i1 = email.indexOf("@");
        		int i2 = email.indexOf("@", i1+1);
        		if(i2 >= 0) emailOK = false;
        	}
        	
        	if(emailOK) // test dot in last part of email address?
        	{
        		int i1 = email.lastIndexOf(".");        		
        		int dist = email.length() - i1;
        		if(dist > 5) emailOK = false;
        	}
        	
        	if(!emailOK)
        	{
        		title = Strings.getString(741);
        		text = Strings.getString(737);
        		dialog = 
        			new InputDialog(1, "returnToParent", title, text);
        		dialog.setChild(this);
				screen.setScreen(dialog, true);
        		return; 
        	}
        	
        	// All checks passed; progress is shown and login runs on a separate thread that is
        	// given this page.
        	ProgressUi.showProgress();
        	new LoginThread(this).start();
        }
        else
        {
            // cancel
        	ScreenNavigator.instance.close();
        }
    }

    public AccountPage()
    {
		layout.setBackgroundColor(Skin.getColor("wizardBG"));
		// Three layout variants, each one column of nine one-cell rows (the first in a 10-row
		// grid, the others in 9), one cell for each of the nine children added below.
		layout.setLayout
			(new LayoutSpec
			("1x6",
             1, 10, new short[] 
             { 0, 0, 1, 1, 
               0, 1, 1, 1, 
               0, 2, 1, 1, 
               0, 3, 1, 1,
               0, 4, 1, 1,
               0, 5, 1, 1,
               0, 6, 1, 1,
               0, 7, 1, 1,
               0, 8, 1, 1  }, 
             1, 9, new short[] 
             { 0, 0, 1, 1, 
               0, 1, 1, 1, 
               0, 2, 1, 1, 
               0, 3, 1, 1,
               0, 4, 1, 1,
               0, 5, 1, 1,
               0, 6, 1, 1,
               0, 7, 1, 1, 
               0, 8, 1, 1 }, 
             1, 9, new short[] 
             { 0, 0, 1, 1, 
               0, 1, 1, 1, 
               0, 2, 1, 1, 
               0, 3, 1, 1,
               0, 4, 1, 1,
               0, 5, 1, 1,
               0, 6, 1, 1,
               0, 7, 1, 1,
               0, 8, 1, 1  }));
		
		UserProfile u = AppCore.getInstance().getUserProfile();

        String userName = "Portal.example " + Strings.getString(149) + ':';
        WrappedLabel labelUserName = new WrappedLabel(userName);
		labelUserName.setColor(Color.WHITE);
        layout.addChild(labelUserName);
        
        // Same 'uv-user' to empty mapping as in onClick, so the label and the dialog agree.
        userName = u.userName;
		userName = "uv-user".equals(userName) ? "" : userName; 
        userNameField.setLabel(userName);
        userNameField.setTextColor(Color.BLACK);
        userNameField.setListener(this);
        layout.addChild(userNameField);

        String password = Strings.getString(10) + ":";
        WrappedLabel labelPassword = new WrappedLabel(password);
		labelPassword.setColor(Color.WHITE);
        layout.addChild(labelPassword);
        
        // The label shows only stars, e.g. '***' for a three-character password.
        password = maskPassword(u.password);        
        passwordField.setLabel(password);
        passwordField.setTextColor(Color.BLACK);
        passwordField.setListener(this);
        layout.addChild(passwordField);        
                
        String email = "Email:";
        WrappedLabel labelEmail = new WrappedLabel(email);
		labelEmail.setColor(Color.WHITE);
        layout.addChild(labelEmail);
        
        email = u.placeholder;        
        emailField.setLabel(email);
        emailField.setTextColor(Color.BLACK);
        emailField.setListener(this);
        layout.addChild(emailField);

        // The newsletter box starts checked and is not put into buttons, so the d-pad never
        // reaches it.
        newsletterBox.setChecked(true);
        newsletterBox.setBackgroundColor(layout.getBackgroundColor());
        newsletterBox.setListener(this);
        layout.addChild(newsletterBox);
        
        TextWidget button = new TextWidget("ok", Strings.getString(148));
        button.setListener(this);
        layout.addChild(button);
        // Only OK and Cancel go into buttons; onKeyUp cycles over these two.
        buttons.add(button);
        button = new TextWidget("cancel", Strings.getString(88));
        button.setListener(this);
        layout.addChild(button);
        buttons.add(button);
    }
    
    /**
     * Builds one '*' per character, so the length of the password shows but not its content; null
     * gives an empty string.
     */
    String maskPassword(String pw)
    {
		String password = "";
		if (pw == null)
			return "";
		else
		{
			int len = pw.length();
			for (int i = 0; i < len; i++)
				password += "*";
		}
		return password;
    }
  

    // Key capturing   
    @Override
    public boolean onKeyUp(char ch, int keyCode, boolean down)
    {
        // UP from -1 or from 0 wraps to the last button; then every button's pressed state is
        // reset so only the selected one looks pressed.
        if(keyCode == KeyEvent.KEYCODE_DPAD_UP)
        {
            selectedIndex--;
            if(selectedIndex < 0) selectedIndex = buttons.size() - 1;
            for(int i=0; i<buttons.size(); i++)
                ((BaseWidget)buttons.elementAt(i)).setPressed(i == selectedIndex);
        }
        if(keyCode == KeyEvent.KEYCODE_DPAD_DOWN)
        {
            selectedIndex++;
            // DOWN past the last button wraps to 0.
            if(selectedIndex >= buttons.size()) selectedIndex = 0;
            for(int i=0; i<buttons.size(); i++)
                ((BaseWidget)buttons.elementAt(i)).setPressed(i == selectedIndex);
        }
        if(keyCode == KeyEvent.KEYCODE_DPAD_CENTER)
        {
            // CENTER notifies the selected button's listener; with nothing selected yet it does
            // nothing.
            if(selectedIndex != -1)
                ((BaseWidget)buttons.elementAt(selectedIndex)).notifyListener();
        }
        // Every key is reported as handled, including keys not tested here.
        return true;        
    }

    @Override
    public boolean onTouchDown(int x, int y)
    {
        // Touch events go to the layout unchanged, with its result passed back.
        return layout.onTouchDown(x, y);
    }

    @Override
    public boolean onTouchUp(int x, int y)
    {
        return layout.onTouchUp(x, y);
    }


    @Override
    public void onDraw(Canvas g)
    {
        layout.onDraw(g);
    }

    @Override
    public void setBounds(int x, int y, int width, int height)
    {
        layout.setBounds(x, y, width, height);
    }
}
