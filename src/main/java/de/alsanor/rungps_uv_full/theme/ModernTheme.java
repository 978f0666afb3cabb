/*
 * Skin that sets the modern name, resource prefix and colour list before the base load runs.
 */
package de.alsanor.rungps_uv_full.theme;

import de.alsanor.rungps_uv_full.R;
import ui.skin.Skin;

public class ModernTheme extends Skin
{
    @Override
    public void load()
    {
        skinName = "modern";
        resourcePrefix = "modern_";
        archived = false;
        loadColorsFromResource(R.string.theme_modern_colors);
        // The fields are assigned first so they are already set when the base load runs.
        super.load();
    }
}
