/*
 * Lists the saved training plans and makes the chosen one the current plan. The constructor shows
 * each ".tml" file in the plan directory except the working copy "_current_.tml", sorted by name,
 * as a button titled with the file name; onClick loads that file, writes it back as the working
 * copy, hands it to the app core and flags the log screen for refresh.
 */
package de.alsanor.rungps_uv_full.dialogs;

import app.core.AppCore;
import app.trainingplan.TrainingPlan;
import app.text.Strings;
import app.ui.calendar.ItemListView;
import app.ui.widget.BaseWidget;
import d.a.a.a.map.Widget;
import ui.select.LabelButton;
import java.io.File;
import java.util.Collections;
import java.util.Vector;

public class TrainingLogDialog2 extends ItemListView {
	public TrainingLogDialog2() {
		super("trainingLogDialog", Strings.get(146),
				"-", Strings.get(148), Strings.get(88));

		String path = TrainingPlan.getPlanDirectory();
		File dir = new File(path);
		String[] fileList = dir.list();
		Vector files = new Vector();
    	// dir.list() returns null when the directory is missing or cannot be read: no plans then.
    	if (fileList == null) fileList = new String[0];
    	for (String fileName : fileList) {
    		if(!fileName.endsWith(".tml"))
    			continue;
    		if("_current_.tml".equals(fileName))
    			continue;
    		files.add(fileName);
    	}
    	Collections.sort(files);
    	for (Object o : files) {
    		String fileName = (String)o;
			LabelButton training = new LabelButton(
					fileName, null, fileName);
			addItem(training);
    	}
    	
    	// With no plans there is nothing to pick, so the second button takes the first slot and
    	// the second slot is left empty.
    	if(files.size() == 0) {
    		firstButton = secondButton;
    		secondButton = null;
    	}
	}

	@Override
	public boolean onKeyUp(char ch, int code, boolean virtual) {
		if (code == 4 && secondButton != null) {
			secondButton.notifyListener();
			return true;
		}
		return super.onKeyUp(ch, code, virtual);
	}

	@Override
	public void onClick(Widget item) {

		if(items.size() > 0 && (item == firstButton || item instanceof LabelButton)) {
			// A plan button carries its file name as title; firstButton instead uses the currently
			// selected list item.
			String fileName = (item instanceof LabelButton) ? item.getTitle() : ((BaseWidget)items.elementAt(selectedIndex)).getTitle();
			TrainingPlan trainingPlan = new TrainingPlan(false);
			// Only a plan that loaded is saved as the current plan and set as active; after a
			// failed load the current plan stays.
			try {
				if (trainingPlan.loadFile(fileName)) {
					trainingPlan.saveFile("_current_.tml");
					AppCore.getInstance().setTrackFile(trainingPlan);
					TrainingLogScreen.getInstance().needsRefresh = true;
				}
			} catch (Exception e) {
			}
		}
		     
        // The base handling runs for every click, after any plan switch.
        super.onClick(item);
	}
}
