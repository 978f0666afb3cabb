/*
 * Offers two actions for one stored interval file. Edit copies <name>.iml to _current_.iml in the
 * intervals directory, reloads the intervals and opens IntervalTrainingDialog. Delete removes the
 * file and returns to that dialog. The first button and the back key also return there; the up and
 * down buttons go to the superclass.
 */
package de.alsanor.rungps_uv_full.dialogs;

import java.io.File;

import android.view.KeyEvent;

import app.text.Strings;
import app.core.AppCore;
import app.training.intervals.IntervalTraining;
import app.geo.units.FileUtil;
import d.a.a.a.map.MapView;
import d.a.a.a.map.Widget;
import app.ui.calendar.ItemListView;
import ui.select.Divider;
import ui.select.LabelButton;

public class IntervalEditDialog extends ItemListView
{
    /**
     * Base file name without the .iml extension; both actions build their path from it.
     */
    String intervalName;
    LabelButton editButton;
    LabelButton deleteButton;
	
    @Override
	public void onClick(Widget widget)
	{
		if(widget == editButton)
		{
		    // Example: name "tempo" copies <dir>/tempo.iml over <dir>/_current_.iml.
		    String srcName = IntervalTraining.getIntervalsDirectory() + File.separatorChar 
	    	  	+ intervalName + ".iml";
		    String tmpName = IntervalTraining.getIntervalsDirectory() + File.separatorChar 
		    	+ "_current_.iml";
		    boolean ok = false;
		    try {
		    	// The old working copy is removed before the copy; an exception in either step
		    	// shows a toast naming the source path and leaves the screen unchanged.
		    	new File(tmpName).delete();
		    	FileUtil.copyFile(srcName, tmpName);
		    	ok = true;
		    } catch(Exception ex) {
			    MapView.getInstance().showToast("Error",
				    "Copying interval file " + srcName + " failed.");
		    }
		    if(ok) {
		    	// Intervals are reloaded only after a successful copy, and before the training
		    	// dialog is built.
		    	AppCore.getInstance().getIntervalTraining().loadIntervals();
		    	MapView.getInstance().setScreen(new IntervalTrainingDialog(), true);
		    }
		}
		else if(widget == deleteButton)
		{
		    String fileName = IntervalTraining.getIntervalsDirectory() + File.separatorChar 
		    	+ intervalName + ".iml";
		    boolean ok = false;
		    try {
		    	// The screen switches only if no exception is thrown here.
		    	new File(fileName).delete();
		    	ok = true;
		    } catch(Exception ex) {
			    MapView.getInstance().showToast("Error", 
				    "Deleting interval file " + fileName + " failed.");
		    }
		    if(ok) MapView.getInstance().setScreen(new IntervalTrainingDialog(), true);
		}
		else if(widget == firstButton)
	        MapView.getInstance().setScreen(new IntervalTrainingDialog(), true);
		else if(widget == upButton || widget == downButton)
			super.onClick(widget);
	}

	public IntervalEditDialog(String inIntervalName)
	{
		super("", inIntervalName, "-", Strings.getString(88), null);
		intervalName = inIntervalName;
		Divider divider = new Divider("", null, 
				Strings.getString(108) + ':');
		addItem(divider);
		editButton = new LabelButton("", "itvl", Strings.getString(573));
		addItem(editButton);
		deleteButton = new LabelButton("", "del", Strings.getString(133));
		addItem(deleteButton);
	}

	@Override
	public boolean onKeyUp(char character, int keyPressedAction, boolean alt)
	{
		// Back counts as a press of the first button and is consumed; if that button is null the
		// key goes to the superclass.
		if (keyPressedAction == KeyEvent.KEYCODE_BACK) {
			if (firstButton != null) {
				firstButton.notifyListener();
				return true;
			}
		}
		return super.onKeyUp(character, keyPressedAction, alt);
	}
}
