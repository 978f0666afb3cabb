/*
 * Pairs a metric name with a string resource id and orders instances by the localized text of that
 * id, so metric lists sort by the current language; the registry argument is not stored.
 */
package de.alsanor.rungps_uv_full.infoview;

import app.text.Strings;

public class SortableInfo implements Comparable {

	private String text;
 	private int resId;

 	@Override
 	public int compareTo(Object other)  {
		 SortableInfo otherSortable= (SortableInfo) other;
		 return Strings.get(resId).compareTo( Strings.get(otherSortable.resId));
	 }


	
	public SortableInfo(MetricRegistry adapter, String name, int id)  {
		this.text = name;
		this.resId = id;
	}
 	
	public String getText() {
		return text;
	}

	public String getLocalizedText() {
		return Strings.get(resId);
	}

}
