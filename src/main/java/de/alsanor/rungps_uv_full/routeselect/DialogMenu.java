/*
 * Builds the menu of follow-up dialogs as a paged list, where each entry pairs an action key with
 * a short code and a localized label, added in the order shown.
 */
package de.alsanor.rungps_uv_full.routeselect;

import app.text.Strings;
import app.config.AppConfig;
import app.ui.calendar.PagedListDialog;

public class DialogMenu extends PagedListDialog {
	
	public DialogMenu() {
		super(Strings.getString(495));

		addItem("trackingDialog", "trcdl",
				Strings.getString(187));
		addItem("downloadDialog", "cart",
				Strings.getString(188));
		addItem("uploadAllDialog", "uadl",
				Strings.getString(497));
		// Two entries depend on AppConfig.licenseLevel: the share entry is skipped when it equals
		// 4, and the training-plan sync entry is skipped when it equals 5.
		if(AppConfig.licenseLevel != 4) addItem("shareDialog", "share",
				Strings.getString(895));
		addItem("findFriendsDialog", "fudl",
				Strings.getString(499));
		addItem("findRoutesDialog", "frdl",
				Strings.getString(498));
		addItem("findWikipediaDialog", "fwdl",
				Strings.getString(542));
		addItem("searchPlace", "plac",
				Strings.getString(638));
		if(AppConfig.licenseLevel != 5) addItem("syncTrainingplanDialog", "stdl",
				Strings.getString(522));
		addItem("osmDownloadDialog", "madd", 
				Strings.getString(496));
	}

}
