package de.alsanor.rungps_uv_full.theme;

import ui.skin.Skin;

public class ModernTheme extends Skin
{
    @Override
    public void load()
    {
        skinName = "modern";
        resourcePrefix = "modern_";
        archived = false;
        // The theme name and resource prefix are set before super.load(), which runs last.
        loadColorsFromResource(2131755125);
        super.load();
    }
}
