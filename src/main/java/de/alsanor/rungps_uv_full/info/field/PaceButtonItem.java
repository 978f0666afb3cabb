/*
 * Base for pace fields: the constructor sets the value color from the skin's pace color, and it
 * reports type id 2, which the shown subclasses keep.
 */
package de.alsanor.rungps_uv_full.info.field;

import de.alsanor.rungps_uv_full.infoview.InfoItem;
import ui.skin.Skin;

public class PaceButtonItem extends InfoItem {

	public PaceButtonItem(String code, int descriptionStringId) {
		super(code, descriptionStringId);
		valueColor = Skin.getColor("infoButtonPaceFG");
	}

	@Override
	public int getTypeId() {
		return 2;
	}

}
