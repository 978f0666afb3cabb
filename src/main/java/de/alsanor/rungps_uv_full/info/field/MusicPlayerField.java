/*
 * Supplies a music panel as its map view and shows the current track info. The field is marked
 * text-only, so SelectionMenu keeps it when onlyAvailable is set.
 */
package de.alsanor.rungps_uv_full.info.field;

import lib.trainer.framework.base.platform.music.Music;
import app.ui.container.ComponentGroup;
import de.alsanor.rungps_uv_full.infoview.InfoItem;
import de.alsanor.rungps_uv_full.j.a.f.map.MusicPlayerPanel;

public class MusicPlayerField extends InfoItem
{
	public MusicPlayerField()
	{
		super("musicPlayer", 692);
	}

	MusicPlayerPanel musicSource;
	
	@Override
	public ComponentGroup getMapView()
	{
		// The panel is created on the first request and the same instance is returned afterwards.
		if(musicSource==null) musicSource = new MusicPlayerPanel();
		return musicSource;
	}

	@Override
	public String getTitle()
	{
		return Music.getCaption();
	}

	@Override
	public String getValueText()
	{
		String v = Music.getTrackInfo();
		// Null or empty track info is shown as "-".
		if(v==null || v.length()==0) return "-";
		return v;
	}
	
	@Override
	public boolean isTextOnly()
	{
		return true;
	}


}
