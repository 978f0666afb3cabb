/*
 * Info field "bigOverviewMap" that reports type id 9 and focus level 12 and overrides nothing
 * else.
 */
package de.alsanor.rungps_uv_full.info.field;

import de.alsanor.rungps_uv_full.infoview.InfoItem;

public class BigOverviewMapField extends InfoItem {
	public BigOverviewMapField() {
		super("bigOverviewMap", 563);
	}

	@Override
	public int getFocusLevel() {
		return 12;
	}

	@Override
	public int getTypeId() {
		return 9;
	}
}
