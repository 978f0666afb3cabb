/*
 * Builds the training menu as a paged list, one entry per action, each given an action key, a
 * second identifier and a label string.
 */
package de.alsanor.rungps_uv_full.dialogs;

import app.text.Strings;
import app.config.AppConfig;
import app.ui.calendar.PagedListDialog;

public class TrainingMenu extends PagedListDialog
{
	public TrainingMenu()
	{
		super(Strings.getString(137));
        addItem("newTrainingConfirm", "newDoc", Strings.getString(416));
        addItem("editTrainingTitle", "edti", Strings.getString(417));
        // With licenseLevel 4 the upload entry is left out, giving five entries instead of six;
        // the others keep their order.
        if(AppConfig.licenseLevel != 4) addItem("trainingUpload", "updl", Strings.getString(420));
        addItem("editTrainingDescription", "edde", Strings.getString(419));
        addItem("selectTrainingSport", "selectSport", Strings.getString(418));
        addItem("editTrainingDistance", "dist", Strings.getString(873));
	}	

}
