/*
 * Lists seven settings entries and turns a tap into the matching settings screen, shown on the UI
 * root with this dialog set as its child. Taps on keys it does not know go to the list's own
 * handling.
 */
package de.alsanor.rungps_uv_full.gui.route;

import app.text.Strings;
import app.ui.calendar.ContainerWidget;
import app.ui.calendar.PagedListDialog;
import d.a.a.a.map.MapView;
import d.a.a.a.map.Widget;

/**
 * The settings menu of the main menu's configuration entry. Each item opens its settings screen
 * with this menu as the child, so saving there comes back here; back goes to the listener.
 */
public class SettingsMenuDialog extends PagedListDialog
{
	public SettingsMenuDialog()
	{
		super(Strings.getString(189));
		addItem("settingsScreen", "codl", Strings.getString(18));
		addItem("gpsConfig", "gpsdl", Strings.getString(400));
		addItem("mapSettings", "madl", Strings.getString(53));
		addItem("routingConfig", "rout", Strings.getString(618));
		addItem("voiceSettings", "vodl", Strings.getString(321));
		addItem("userConfig", "usdl", Strings.getString(407));
		addItem("diagramSettings", "mapConfig", Strings.getString(64));
	}

	@Override
	public void onClick(Widget w)
	{
		// Entries are matched by the first argument given to addItem, read back here as the
		// widget's title. A key changed in one place but not the other makes that entry fall
		// through to the superclass.
		String key = w.getTitle();
		ContainerWidget screen = null;
		if ("settingsScreen".equals(key)) screen = new SettingsScreen();
		else if ("gpsConfig".equals(key)) screen = new GpsConfigMenu();
		else if ("mapSettings".equals(key)) screen = new MapSettingsMenu();
		else if ("routingConfig".equals(key)) screen = new RerouteConfigScreen();
		else if ("voiceSettings".equals(key)) screen = new VoiceSettingsScreen();
		else if ("userConfig".equals(key)) screen = new UserConfigPage();
		else if ("diagramSettings".equals(key)) screen = new DiagramSettings(null);
		if (screen == null)
		{
			super.onClick(w);
			return;
		}
		screen.setChild(this);
		MapView.getInstance().setScreen(screen, true);
	}
}
