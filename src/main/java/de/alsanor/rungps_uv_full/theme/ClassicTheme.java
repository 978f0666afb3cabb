/*
 * Skin that sets the classic name, resource prefix and colour list before the base load runs.
 */
package de.alsanor.rungps_uv_full.theme;

import de.alsanor.rungps_uv_full.R;
import ui.skin.Skin;

public class ClassicTheme extends Skin
{
    @Override
    public void load()
    {
        skinName = "classic";
        resourcePrefix = "classic_";
        archived = false;
        loadColorsFromResource(R.string.theme_classic_colors);
        // The fields are assigned first so they are already set when the base load runs.
        super.load();
    }
}
