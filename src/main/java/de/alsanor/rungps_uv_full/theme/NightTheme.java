/*
 * Skin that sets the night name, resource prefix and colour list before the base load runs.
 */
package de.alsanor.rungps_uv_full.theme;

import de.alsanor.rungps_uv_full.R;
import ui.skin.Skin;

public class NightTheme extends Skin
{
    @Override
    public void load()
    {
        skinName = "night";
        resourcePrefix = "night_";
        archived = false;
        loadColorsFromResource(R.string.theme_night_colors);
        // The fields are assigned first so they are already set when the base load runs.
        super.load();
    }
}
