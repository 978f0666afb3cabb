/*
 * Lets the user pick from a list of buttons built from two ';'-separated resource strings: one
 * holds the shown texts, the other holds the values used as button titles. A click reads the value
 * from the button title and stores it as both text and voice language in AppSettings. It then
 * reinitialises the app state, and also the talking engine when the voice language changed, before
 * closing the navigator. The d-pad cycles through all the buttons.
 */
package de.alsanor.rungps_uv_full.ui.account;

import android.graphics.Canvas;
import android.view.KeyEvent;

import app.ui.calendar.ContainerWidget;
import app.ui.container.LayoutContainer;
import app.ui.container.LayoutSpec;
import app.ui.listener.ClickListener;
import app.ui.widget.BaseWidget;
import app.ui.widget.TextWidget;
import d.a.a.a.map.Widget;
import ui.skin.Skin;
import app.core.AppCore;
import app.settings.AppSettings;
import app.alert.monitor.TalkingInfoEngine;
import de.alsanor.rungps_uv_full.app.workers.MainController;
import app.geo.units.GeoFormat;
import app.text.Strings;

import java.util.Vector;

class ConfigSelectPage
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
        String lang;
 
        lang = w.getTitle();
        
    	AppCore core = AppCore.getInstance();

    	// Sprache wurde geändert?
        AppSettings cache = core.getAppSettings();
        
        // The reinitialisation runs only inside this branch; otherwise the page just clears the
        // message bar and closes.
        if(lang != cache.getTextLanguage())
        {
        	cache.setTextLanguage(lang);
        	// The change flag is computed before the voice language is overwritten, since after
        	// the set it would match lang.
        	boolean voiceLanguageChanged = (lang != cache.getVoiceLanguage());
        	cache.setVoiceLanguage(lang);
        	
            MainController controller = MainController.getInstance();
            // App state is reinitialised with true first; after the talking engine is reset it
            // runs again with false.
            controller.initializeAppState(true);
            
    	    if(voiceLanguageChanged)
    	    {
    	    	// Talking Navigation neu initialisieren
                TalkingInfoEngine info = TalkingInfoEngine.getInstance();
                info.initEngine();    	    	
    	    	
                controller.initializeAppState(false);
    	    }
        }
        
        // Runs after every click, so any choice closes the page.
        MessageBar.show("", true);
        ScreenNavigator.instance.close();
    }

    public ConfigSelectPage()
    {
		layout.setBackgroundColor(Skin.getColor("wizardBG"));
		
        String texts = Strings.getString(727);
        String values = Strings.getString(728);

        // splitValues needs at least as many entries as splitTexts, or the button loop below fails
        // with an index error.
        String[] splitTexts = GeoFormat.splitString(texts, ';');
        String[] splitValues = GeoFormat.splitString(values, ';');
        
        // Layout der Widgets erzeugen
		short[] constraints = new short[splitTexts.length * 4];
		
		for(short i = 0; i< splitTexts.length; i++)
		{
			// Four shorts per entry (column, row, width, height); two entries give {0,0,1,1,
			// 0,1,1,1}, one row each in a single column.
			int pos = i*4;
			// Spalte
			constraints[pos+0] = 0;
			// Zeile
			constraints[pos+1] = i;
			// Breite und Höhe
			constraints[pos+2] = 1;
			constraints[pos+3] = 1;
		}
		
		// All three variants use the same constraints: one column, one row per entry.
		layout.setLayout
        	(new LayoutSpec
            	("cfgWzd",
                 1, splitTexts.length, constraints, 
                 1, splitTexts.length, constraints, 
                 1, splitTexts.length, constraints));
		
        for(int i=0; i< splitTexts.length; i++)
        {
            String text = splitTexts[i];
            String value = splitValues[i];
        	
            // The value becomes the title that onClick reads; the text is what is displayed.
            BaseWidget button = new TextWidget(value, text);
            button.setListener(this);
            layout.addChild(button);
            buttons.add(button);
        }
    }

    // Key capturing
    @Override
    public boolean onKeyUp(char ch, int keyCode, boolean down)
    {
        if(keyCode == KeyEvent.KEYCODE_DPAD_UP)
        {
            selectedIndex--;
            // UP wraps from -1 or 0 to the last button; afterwards only the selected button looks
            // pressed.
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
            // CENTER notifies the selected button's listener, this page; before the first arrow
            // key nothing happens.
            if(selectedIndex != -1)
                ((BaseWidget)buttons.elementAt(selectedIndex)).notifyListener();
        }
        // Every key counts as handled.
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
