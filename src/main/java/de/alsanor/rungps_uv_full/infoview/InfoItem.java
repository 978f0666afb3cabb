/*
 * Base class for the metrics shown in info panels. It holds a preference key (label) and a string
 * id (kind) that gives both name and title, plus defaults that subclasses override: no child view,
 * type id 1, altitude as value type, empty value and unit text, and the skin's value color. The
 * shared formats render numbers with one or two decimals.
 */
package de.alsanor.rungps_uv_full.infoview;

import app.graph.chart.MetricType;
import app.text.Strings;
import app.ui.container.ComponentGroup;
import ui.skin.Skin;

import java.text.DecimalFormat;

public abstract class InfoItem {

	/**
	 * These patterns use the default locale's symbols, so 2.5 may come out as "2,5";
	 * InfoMapPanel.onDraw turns such commas back into dots before drawing.
	 */
	static final DecimalFormat oneDecimalFormat = new DecimalFormat("0.0");
	static final DecimalFormat twoDecimalFormat = new DecimalFormat("0.00");
	
	protected static int selectedIndex = -1;

	protected String label;
	
	protected int valueColor = Skin.getColor("infoButtonValueFG");
	
	protected int kind;
	
	public InfoItem(String label, int kind) {
		this.label = label;
		this.kind = kind;
	}
	
	public static void setSelectedIndex(int i) {
		InfoItem.selectedIndex = i;
	}

	public int getFocusLevel(){
		return 0;
	}
	
	public MetricType getValueType() {
		return MetricType.altitude;
	}
	
	public boolean isDescending() {
		return false;
	}
	
	public ComponentGroup getMapView() {
		return null;
	}
	
	public int getTypeId() {
		return 1;
	}
	
	public String getName() {
		return Strings.get(kind);
	}

	public String getValueText() {
		return "";
	}

	public String getUnit() {
		return "";
	}
	
	public int getValueColor() {
		return valueColor;
	}

	public String formatOneDecimal(double d) {
		return oneDecimalFormat.format(d);
	}
	
	public String formatTwoDecimals(double d) {
		return twoDecimalFormat.format(d);
	}
	

	public String getTitle() {
		return Strings.get(kind);
	}
	
	public String getKey() {
		return label;
	}
	
	/**
	 * True when there is no child view and the type id is neither 9 nor 10, the two ids
	 * InfoMapPanel.onDraw renders as map and graph; such items fall back to title, value and unit
	 * text.
	 */
	public boolean isTextOnly() {
		return getMapView() == null && getTypeId() != 9 && getTypeId() != 10;
	}
	
}
