/*
 * Builds a share menu whose tag carries the given training profile. The position-sharing entry is
 * added only when no profile is passed, so the menu has two or three entries.
 */
package de.alsanor.rungps_uv_full.routeselect;

import app.activity2.TrainingProfile;
import app.text.Strings;
import app.ui.calendar.PagedListDialog;

public class ShareMenu extends PagedListDialog {

	public ShareMenu(TrainingProfile currentProfile) {
		super(Strings.getString(895));
		addItem("shareTrainingOnFacebook", "facebook", Strings.getString(897));
		addItem("shareTrainingAsText", "training", Strings.getString(896));
		if(currentProfile == null)
			addItem("sharePositionAsText", "usdl", Strings.getString(898));
		setTag(currentProfile);
	}
}
