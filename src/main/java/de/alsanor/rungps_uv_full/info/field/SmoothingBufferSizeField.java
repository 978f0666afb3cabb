/*
 * The value text is built by appending the settings value to a TextBuilder started from an empty
 * string, and the field reports its unit as "s".
 */
package de.alsanor.rungps_uv_full.info.field;

import app.core.AppCore;
import de.alsanor.rungps_uv_full.infoview.InfoItem;
import app.util.TextBuilder;

/**
 * Shows the speed smoothing buffer size of the GPS settings.
 */
public class SmoothingBufferSizeField extends InfoItem {
	public SmoothingBufferSizeField() {
		super("smoothingBufferSize", 395);
	}

	@Override
	public String getUnit() {
		return "s";
	}

	@Override
	public String getValueText() {
		return TextBuilder.builder("").append(AppCore.getInstance().getAppSettings().getSpeedSmoothingBufferSize()).toString();
	}
}
