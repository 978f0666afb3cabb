/*
 * Offers a choice between registering a new account and connecting an existing one. The choice
 * goes to the shared ScreenNavigator through its result field before the navigator is closed. A
 * wrapped label on top is followed by three buttons whose titles onClick matches, and the buttons
 * list drives d-pad selection. Touch, draw and bounds calls go straight to the layout.
 */
package de.alsanor.rungps_uv_full.ui.account;

import android.graphics.Canvas;
import android.graphics.Color;
import android.view.KeyEvent;

import app.ui.calendar.ContainerWidget;
import app.ui.container.LayoutContainer;
import app.ui.container.LayoutSpec;
import app.ui.listener.ClickListener;
import app.ui.list.WrappedLabel;
import app.ui.widget.BaseWidget;
import app.ui.widget.TextWidget;
import d.a.a.a.map.Widget;
import ui.skin.Skin;
import app.text.Strings;

import java.util.Vector;

class RegisterChoicePage
extends ContainerWidget
implements ClickListener
{
    LayoutContainer layout = new LayoutContainer();
    // list of widgets to listen for key down events
    Vector buttons = new Vector();
    // selection of selectable items
    int selectedIndex = -1;

    @Override
    public void onClick(Widget w)
    {
        String item;
        ScreenNavigator navigator = ScreenNavigator.instance;
        
        item = w.getTitle();
        MessageBar.show("", true);
        // result 200 means register new and 300 means connect existing; cancel and any other title
        // close without setting result, so it keeps whatever value it had.
        if("registerNew".equals(item))
        {
        	navigator.result = 200;
        	navigator.close();
        }
        else if("connectExisting".equals(item))
        {
        	navigator.result = 300;
        	navigator.close();
        }
        else
        {
            // cancel
        	navigator.close();
        }
    }

    public RegisterChoicePage()
    {
		layout.setBackgroundColor(Skin.getColor("wizardBG"));
		// In the first variant the label takes rows 0-3 of an 8-row grid and the buttons rows 4, 5
		// and 6; in the other two the label takes rows 0-2 of 6 and the buttons rows 3-5.
		layout.setLayout
			(new LayoutSpec
			("1x7",
             1, 8, new short[] 
             { 0, 0, 1, 4,
               0, 4, 1, 1, 
               0, 5, 1, 1, 
               0, 6, 1, 1 }, 
             1, 6, new short[] 
             { 0, 0, 1, 3,
               0, 3, 1, 1, 
               0, 4, 1, 1, 
               0, 5, 1, 1 }, 
             1, 6, new short[] 
             { 0, 0, 1, 3,  
               0, 3, 1, 1, 
               0, 4, 1, 1, 
               0, 5, 1, 1  }));
		
        WrappedLabel labelFreetextType = 
        	new WrappedLabel(Strings.getString(746));
        labelFreetextType.setColor(Color.WHITE);
        layout.addChild(labelFreetextType);

        BaseWidget button = new TextWidget
        	("registerNew", Strings.getString(880));
        button.setListener(this);
        layout.addChild(button);
        // Only the three buttons go into buttons; the label is never selectable.
        buttons.add(button);

        button = new TextWidget
    		("connectExisting", Strings.getString(879));
        button.setListener(this);
        layout.addChild(button);
        buttons.add(button);

        button = new TextWidget
	        ("cancel", Strings.getString(88));
        button.setListener(this);
        layout.addChild(button);
        buttons.add(button);
    }

    // Key capturing
    @Override
    public boolean onKeyUp(char ch, int keyCode, boolean down)
    {
        if(keyCode == KeyEvent.KEYCODE_DPAD_UP)
        {
            selectedIndex--;
            // The index starts at -1, so the first UP selects cancel, the last button, and the
            // first DOWN selects registerNew.
            if(selectedIndex < 0) selectedIndex = buttons.size() - 1;
            for(int i=0; i<buttons.size(); i++)
                ((BaseWidget)buttons.elementAt(i)).setPressed(i == selectedIndex);
        }
        if(keyCode == KeyEvent.KEYCODE_DPAD_DOWN)
        {
            selectedIndex++;
            if(selectedIndex >= buttons.size()) selectedIndex = 0;
            for(int i=0; i<buttons.size(); i++)
                ((BaseWidget)buttons.elementAt(i)).setPressed(i == selectedIndex);
        }
        if(keyCode == KeyEvent.KEYCODE_DPAD_CENTER)
        {
            // CENTER acts only once an arrow key has selected a button.
            if(selectedIndex != -1)
                ((BaseWidget)buttons.elementAt(selectedIndex)).notifyListener();
        }
        // All keys count as handled.
        return true;        
    }

    @Override
    public boolean onTouchDown(int x, int y)
    {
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
