/*
 * Info field "mediumMap" that reports type id 9 and focus level 16 and overrides nothing else.
 */
package de.alsanor.rungps_uv_full.info.field;

import de.alsanor.rungps_uv_full.infoview.InfoItem;

public class MediumMapField extends InfoItem {
	public MediumMapField() {
		super("mediumMap", 555);
	}

	@Override
	public int getFocusLevel() {
		return 16;
	}

	@Override
	public int getTypeId() {
		return 9;
	}
}
