package de.alsanor.rungps_uv_full.theme;

import ui.skin.Skin;

public class NightTheme extends Skin
{
    @Override
    public void load()
    {
        skinName = "night";
        resourcePrefix = "night_";
        archived = false;
        // The theme name and resource prefix are set before super.load(), which runs last.
        loadColorsFromResource(2131755126);
        super.load();
    }
}
