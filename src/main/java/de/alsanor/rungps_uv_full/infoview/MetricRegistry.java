/*
 * Builds one shared catalogue of info items, each filed under a group name and looked up by the
 * item's label. The constructor adds each group through addGroup, which records the group's number
 * in defaultValues and adds a SortableInfo to entries. It then registers that group's items
 * through register, which fills the label-to-group map, the label-to-item map and the ordered
 * label list; entries is sorted once all groups are in. getInstance builds the catalogue lazily on
 * its first call, and reset drops it so the next call rebuilds it. The lookups resolve a label
 * directly or through a preference slot read from Preferences, and two of them fall back to the
 * item labelled "empty".
 */
package de.alsanor.rungps_uv_full.infoview;

import de.alsanor.rungps_uv_full.info.field.CscBatteryLifeField;
import de.alsanor.rungps_uv_full.info.field.HeartEfficiencyField;
import de.alsanor.rungps_uv_full.info.field.LapDistanceField;
import de.alsanor.rungps_uv_full.info.field.MinHeartRateField;
import de.alsanor.rungps_uv_full.info.field.SpeedFullDiagramField;
import de.alsanor.rungps_uv_full.info.field.CscStateField;
import de.alsanor.rungps_uv_full.info.field.HeartRateField;
import de.alsanor.rungps_uv_full.info.field.LapMaxAltitudeField;
import de.alsanor.rungps_uv_full.info.field.MinSlopeField;
import de.alsanor.rungps_uv_full.info.field.TemperatureField;
import de.alsanor.rungps_uv_full.info.field.CadenceField;
import de.alsanor.rungps_uv_full.info.field.HeartRateFollowDiagramField;
import de.alsanor.rungps_uv_full.info.field.LapMaxCadenceField;
import de.alsanor.rungps_uv_full.info.field.MinTemperatureField;
import de.alsanor.rungps_uv_full.info.field.TemperatureFollowDiagramField;
import de.alsanor.rungps_uv_full.info.field.CadenceFollowDiagramField;
import de.alsanor.rungps_uv_full.info.field.HeartRateFullDiagramField;
import de.alsanor.rungps_uv_full.info.field.LapMaxHeartRateField;
import de.alsanor.rungps_uv_full.info.field.MusicPlayerField;
import de.alsanor.rungps_uv_full.info.field.TemperatureFullDiagramField;
import de.alsanor.rungps_uv_full.info.field.CadenceFullDiagramField;
import de.alsanor.rungps_uv_full.info.field.HeartRateZone1Field;
import de.alsanor.rungps_uv_full.info.field.LapMaxPaceField;
import de.alsanor.rungps_uv_full.info.field.NearestWikipediaArticleField;
import de.alsanor.rungps_uv_full.info.field.ActiveTimeField;
import de.alsanor.rungps_uv_full.info.field.AirPressureField;
import de.alsanor.rungps_uv_full.info.field.CalorieConsumptionField;
import de.alsanor.rungps_uv_full.info.field.HeartRateZone2Field;
import de.alsanor.rungps_uv_full.info.field.LapMaxSpeedField;
import de.alsanor.rungps_uv_full.info.field.NumberOfHeartBeatsField;
import de.alsanor.rungps_uv_full.info.field.TimeOfDayField;
import de.alsanor.rungps_uv_full.info.field.AltitudeField;
import de.alsanor.rungps_uv_full.info.field.CaloriesField;
import de.alsanor.rungps_uv_full.info.field.HeartRateZone3Field;
import de.alsanor.rungps_uv_full.info.field.LapMinAltitudeField;
import de.alsanor.rungps_uv_full.info.field.SatelliteCountField;
import de.alsanor.rungps_uv_full.info.field.TotalAscentField;
import de.alsanor.rungps_uv_full.info.field.AltitudeFollowDiagramField;
import de.alsanor.rungps_uv_full.info.field.DetailMapField;
import de.alsanor.rungps_uv_full.info.field.HeartRateZone4PercField;
import de.alsanor.rungps_uv_full.info.field.LapMinCadenceField;
import de.alsanor.rungps_uv_full.info.field.OdoDistanceField;
import de.alsanor.rungps_uv_full.info.field.TotalDescentField;
import de.alsanor.rungps_uv_full.info.field.AltitudeFullDiagramField;
import de.alsanor.rungps_uv_full.info.field.DiagramField;
import de.alsanor.rungps_uv_full.info.field.HeartRateZone5PercField;
import de.alsanor.rungps_uv_full.info.field.LapMinHeartRateField;
import de.alsanor.rungps_uv_full.info.field.OverviewMapField;
import de.alsanor.rungps_uv_full.info.field.TrainingSplitButtonField;
import de.alsanor.rungps_uv_full.info.field.AltitudeGainField;
import de.alsanor.rungps_uv_full.info.field.DilutionField;
import de.alsanor.rungps_uv_full.info.field.HeartRateZoneField;
import de.alsanor.rungps_uv_full.info.field.LapSelectField;
import de.alsanor.rungps_uv_full.info.field.OximeterBatteryLifeField;
import de.alsanor.rungps_uv_full.info.field.TrainingStartStopField;
import de.alsanor.rungps_uv_full.info.field.ArrivalTimeField;
import de.alsanor.rungps_uv_full.info.field.DilutionFollowDiagramField;
import de.alsanor.rungps_uv_full.info.field.IntervalDataField;
import de.alsanor.rungps_uv_full.info.field.LapTimeField;
import de.alsanor.rungps_uv_full.info.field.OximeterStateField;
import de.alsanor.rungps_uv_full.info.field.TrainingStartStopButtonField;
import de.alsanor.rungps_uv_full.info.field.AscentRateField;
import de.alsanor.rungps_uv_full.info.field.DilutionFullDiagramField;
import de.alsanor.rungps_uv_full.info.field.IntervalDistanceField;
import de.alsanor.rungps_uv_full.info.field.LatitudeField;
import de.alsanor.rungps_uv_full.info.field.PaceField;
import de.alsanor.rungps_uv_full.info.field.TrainingTimeField;
import de.alsanor.rungps_uv_full.info.field.AvgPowerField;
import de.alsanor.rungps_uv_full.info.field.DistFromCompetitorField;
import de.alsanor.rungps_uv_full.info.field.IntervalDurationField;
import de.alsanor.rungps_uv_full.info.field.LongitudeField;
import de.alsanor.rungps_uv_full.info.field.PaceFollowDiagramField;
import de.alsanor.rungps_uv_full.info.field.VirtualLeadField;
import de.alsanor.rungps_uv_full.info.field.AvgCadenceField;
import de.alsanor.rungps_uv_full.info.field.DistanceField;
import de.alsanor.rungps_uv_full.info.field.IntervalHeartRateField;
import de.alsanor.rungps_uv_full.info.field.MapItem;
import de.alsanor.rungps_uv_full.info.field.PaceFullDiagramItem;
import de.alsanor.rungps_uv_full.info.field.AvgCalorieRateItem;
import de.alsanor.rungps_uv_full.info.field.DistanceFromRouteItem;
import de.alsanor.rungps_uv_full.info.field.IntervalNumberItem;
import de.alsanor.rungps_uv_full.info.field.MaxAltitudeItem;
import de.alsanor.rungps_uv_full.info.field.PercentHrMaxItem;
import de.alsanor.rungps_uv_full.info.field.AvgHeartEfficiencyItem;
import de.alsanor.rungps_uv_full.info.field.DistanceToTrackpointItem;
import de.alsanor.rungps_uv_full.info.field.IntervalRemainingDistanceItem;
import de.alsanor.rungps_uv_full.info.field.MaxAscentRateItem;
import de.alsanor.rungps_uv_full.info.field.PowerItem;
import de.alsanor.rungps_uv_full.info.field.AvgHeartRateItem;
import de.alsanor.rungps_uv_full.info.field.EmptyItem;
import de.alsanor.rungps_uv_full.info.field.IntervalRemainingTimeItem;
import de.alsanor.rungps_uv_full.info.field.MaxCadenceItem;
import de.alsanor.rungps_uv_full.info.field.RemainingDistanceItem;
import de.alsanor.rungps_uv_full.info.field.AvgPaceActiveItem;
import de.alsanor.rungps_uv_full.info.field.EstimatedDurationItem;
import de.alsanor.rungps_uv_full.info.field.LapActiveTimeItem;
import de.alsanor.rungps_uv_full.info.field.MaxHeartRateItem;
import de.alsanor.rungps_uv_full.info.field.RemainingTimeItem;
import de.alsanor.rungps_uv_full.info.field.AvgPaceTotalItem;
import de.alsanor.rungps_uv_full.info.field.FullMapItem;
import de.alsanor.rungps_uv_full.info.field.LapAscentItem;
import de.alsanor.rungps_uv_full.info.field.MaxPaceItem;
import de.alsanor.rungps_uv_full.info.field.SdnnIntervalItem;
import de.alsanor.rungps_uv_full.info.field.AvgSpeedActiveItem;
import de.alsanor.rungps_uv_full.info.field.GSensorDistanceItem;
import de.alsanor.rungps_uv_full.info.field.LapAvgCadenceItem;
import de.alsanor.rungps_uv_full.info.field.MaxSlopeItem;
import de.alsanor.rungps_uv_full.info.field.SatPanelItem;
import de.alsanor.rungps_uv_full.info.field.AvgSpeedTotalItem;
import de.alsanor.rungps_uv_full.info.field.GSensorSpeedItem;
import de.alsanor.rungps_uv_full.info.field.LapAvgHeartRateItem;
import de.alsanor.rungps_uv_full.info.field.MaxSpeedItem;
import de.alsanor.rungps_uv_full.info.field.SignalQualityItem;
import de.alsanor.rungps_uv_full.info.field.AvgStrideLengthItem;
import de.alsanor.rungps_uv_full.info.field.GpsSpeedItem;
import de.alsanor.rungps_uv_full.info.field.LapAvgPaceActiveItem;
import de.alsanor.rungps_uv_full.info.field.MaxTemperatureItem;
import de.alsanor.rungps_uv_full.info.field.SlopeItem;
import de.alsanor.rungps_uv_full.info.field.AvgTemperatureItem;
import de.alsanor.rungps_uv_full.info.field.HrmBatteryLifeItem;
import de.alsanor.rungps_uv_full.info.field.LapAvgPaceTotalField;
import de.alsanor.rungps_uv_full.info.field.MediumMapField;
import de.alsanor.rungps_uv_full.info.field.SmoothingBufferSizeField;
import de.alsanor.rungps_uv_full.info.field.BarometricAltitudeField;
import de.alsanor.rungps_uv_full.info.field.HrmStateField;
import de.alsanor.rungps_uv_full.info.field.LapAvgSpeedActiveField;
import de.alsanor.rungps_uv_full.info.field.MinAltitudeField;
import de.alsanor.rungps_uv_full.info.field.Spo2Field;
import de.alsanor.rungps_uv_full.info.field.BatteryLifeField;
import de.alsanor.rungps_uv_full.info.field.HrZoneStatsField;
import de.alsanor.rungps_uv_full.info.field.LapAvgSpeedTotalField;
import de.alsanor.rungps_uv_full.info.field.MinAscentRateField;
import de.alsanor.rungps_uv_full.info.field.SpeedField;
import de.alsanor.rungps_uv_full.info.field.BigOverviewMapField;
import de.alsanor.rungps_uv_full.info.field.HeadingField;
import de.alsanor.rungps_uv_full.info.field.LapDescentField;
import de.alsanor.rungps_uv_full.info.field.MinCadenceField;
import de.alsanor.rungps_uv_full.info.field.SpeedFollowDiagramField;
import de.alsanor.rungps_uv_full.screens.Preferences;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

/**
 * In this class only the constructor calls addGroup and register, so a new metric needs a register
 * call there.
 */
public class MetricRegistry
{
	/**
	 * Created lazily by getInstance and cleared by reset; null means the next getInstance call
	 * builds a new registry.
	 */
	static MetricRegistry instance = null;

	/**
	 * Maps each item label to the group it was registered under; a label registered twice keeps
	 * the later group.
	 */
	HashMap groups = new HashMap();
	/**
	 * Holds one SortableInfo per addGroup call, sorted at the end of the constructor; getEntries
	 * hands out this same list.
	 */
	List entries = new LinkedList();
	/**
	 * Maps each group name to the number passed to addGroup; adding a group twice overwrites its
	 * number.
	 */
	HashMap defaultValues = new HashMap();
	/**
	 * Maps each item label to its item; every lookup method reads from here.
	 */
	HashMap metricsByKey = new HashMap();
	/**
	 * Labels in registration order, which getKeysInGroup preserves; unlike the maps, a label
	 * registered twice appears here twice.
	 */
	Vector keys = new Vector();
	
	/**
	 * The label is read from the item once, at registration, so it must be set by the item's
	 * constructor; changing it later does not re-key the maps.
	 */
	void register(String group, InfoItem i) {
		groups.put(i.label, group);
		metricsByKey.put(i.label, i);
		keys.add(i.label);
	}

	/**
	 * Registers fourteen groups, each through addGroup followed by its items; an item's group
	 * comes from the string given to register, not from the preceding addGroup, so the two strings
	 * must match.
	 */
	public MetricRegistry()
	{
		// Runs before any item below is constructed.
		InfoMapPanel.applyStyle();

		// speed:
		addGroup("speed", 63);
		// Within a group, the order of these calls is the order in which getKeysInGroup returns
		// labels, so moving a line reorders that list.
		register("speed", new SpeedField());
		register("speed", new GpsSpeedItem());
		register("speed", new GSensorSpeedItem());
		register("speed", new AvgSpeedTotalItem());
		register("speed", new AvgSpeedActiveItem());
		register("speed", new LapAvgSpeedTotalField());
		register("speed", new LapAvgSpeedActiveField());
		register("speed", new MaxSpeedItem());
		register("speed", new LapMaxSpeedField());
		register("speed", new SpeedFullDiagramField());
		register("speed", new SpeedFollowDiagramField());

		// pace:
		addGroup("pace", 330);
		register("pace", new PaceField());
		register("pace", new MaxPaceItem());
		register("pace", new AvgPaceActiveItem());
		register("pace", new AvgPaceTotalItem());
		register("pace", new LapMaxPaceField());
		register("pace", new LapAvgPaceActiveItem());
		register("pace", new LapAvgPaceTotalField());
		register("pace", new PaceFullDiagramItem());
		register("pace", new PaceFollowDiagramField());

		// distance:
		addGroup("distance", 22);
		register("distance", new DistanceField());
		register("distance", new OdoDistanceField());
		register("distance", new GSensorDistanceItem());
		register("distance", new LapDistanceField());
		register("distance", new RemainingDistanceItem());
		register("distance", new DistanceFromRouteItem());
		register("distance", new DistanceToTrackpointItem());
		register("distance", new DistFromCompetitorField());

		// time:
		addGroup("time", 86);
		register("time", new TrainingTimeField());
		register("time", new LapTimeField());
		register("time", new ActiveTimeField());
		register("time", new LapActiveTimeItem());
		register("time", new RemainingTimeItem());
		register("time", new ArrivalTimeField());
		register("time", new EstimatedDurationItem());
		register("time", new VirtualLeadField());
		register("time", new TimeOfDayField());

		// altitude:
		addGroup("altitude", 25);
		register("altitude", new AltitudeField());
		register("altitude", new BarometricAltitudeField());
		register("altitude", new MinAltitudeField());
		register("altitude", new MaxAltitudeItem());
		register("altitude", new TotalAscentField());
		register("altitude", new TotalDescentField());
		register("altitude", new LapMinAltitudeField());
		register("altitude", new LapMaxAltitudeField());
		register("altitude", new LapAscentItem());
		register("altitude", new LapDescentField());
		register("altitude", new AltitudeGainField());
		register("altitude", new SlopeItem());
		register("altitude", new MinSlopeField());
		register("altitude", new MaxSlopeItem());
		register("altitude", new AscentRateField());
		register("altitude", new MinAscentRateField());
		register("altitude", new MaxAscentRateItem());
		register("altitude", new AltitudeFullDiagramField());
		register("altitude", new AltitudeFollowDiagramField());

		// map
		addGroup("map", 237);
		register("map", new MapItem());
		register("map", new DetailMapField());
		register("map", new MediumMapField());
		register("map", new OverviewMapField());
		register("map", new BigOverviewMapField());
		register("map", new FullMapItem());

		// heartRate:
		addGroup("heartRate", 641);
		register("heartRate", new HeartRateField());
		register("heartRate", new AvgHeartRateItem());
		register("heartRate", new MinHeartRateField());
		register("heartRate", new MaxHeartRateItem());
		register("heartRate", new NumberOfHeartBeatsField());
		register("heartRate", new HeartEfficiencyField());
		register("heartRate", new AvgHeartEfficiencyItem());
		register("heartRate", new SdnnIntervalItem());
		register("heartRate", new LapAvgHeartRateItem());
		register("heartRate", new LapMinHeartRateField());
		register("heartRate", new LapMaxHeartRateField());
		register("heartRate", new HeartRateFullDiagramField());
		register("heartRate", new HeartRateFollowDiagramField());
		register("heartRate", new HeartRateZoneField());
		register("heartRate", new PercentHrMaxItem());
		register("heartRate", new HeartRateZone1Field());
		register("heartRate", new HeartRateZone2Field());
		register("heartRate", new HeartRateZone3Field());
		register("heartRate", new HeartRateZone4PercField());
		register("heartRate", new HeartRateZone5PercField());
		register("heartRate", new HrZoneStatsField());
		register("heartRate", new HrmStateField());
		register("heartRate", new HrmBatteryLifeItem());

		// calories
		addGroup("calories", 196);
		register("calories", new CaloriesField());
		register("calories", new CalorieConsumptionField());
		register("calories", new AvgCalorieRateItem());
		register("calories", new PowerItem());
		register("calories", new AvgPowerField());

		// cadence:
		addGroup("cadence", 652);
		register("cadence", new CadenceField());
		register("cadence", new AvgCadenceField());
		register("cadence", new AvgStrideLengthItem());
		register("cadence", new MinCadenceField());
		register("cadence", new MaxCadenceItem());
		register("cadence", new LapAvgCadenceItem());
		register("cadence", new LapMinCadenceField());
		register("cadence", new LapMaxCadenceField());
		register("cadence", new CadenceFollowDiagramField());
		register("cadence", new CadenceFullDiagramField());
		register("cadence", new CscStateField());
		register("cadence", new CscBatteryLifeField());

		// gps:
		addGroup("gps", 661);
		register("gps", new DilutionField());
		register("gps", new SatelliteCountField());
		register("gps", new SignalQualityItem());
		register("gps", new LatitudeField());
		register("gps", new LongitudeField());
		register("gps", new SmoothingBufferSizeField());
		register("gps", new DilutionFollowDiagramField());
		register("gps", new DilutionFullDiagramField());
		register("gps", new SatPanelItem());

		// interval:
		addGroup("interval", 565);
		register("interval", new IntervalNumberItem());
		register("interval", new IntervalDataField());
		register("interval", new IntervalHeartRateField());
		register("interval", new IntervalDistanceField());
		register("interval", new IntervalRemainingDistanceItem());
		register("interval", new IntervalDurationField());
		register("interval", new IntervalRemainingTimeItem());

		// temperature:
		addGroup("temperature", 642);
		register("temperature", new TemperatureField());
		register("temperature", new AvgTemperatureItem());
		register("temperature", new MinTemperatureField());
		register("temperature", new MaxTemperatureItem());
		register("temperature", new TemperatureFollowDiagramField());
		register("temperature", new TemperatureFullDiagramField());

		// oximeter:
		addGroup("oximeter", 865);
		register("oximeter", new Spo2Field());
		register("oximeter", new OximeterStateField());
		register("oximeter", new OximeterBatteryLifeField());

		// misc:
		addGroup("misc", 476);
		register("misc", new TrainingStartStopField());
		register("misc", new TrainingStartStopButtonField());
		register("misc", new TrainingSplitButtonField());
		register("misc", new LapSelectField());
		register("misc", new DiagramField());
		register("misc", new HeadingField());
		register("misc", new AirPressureField());
		register("misc", new NearestWikipediaArticleField());
		register("misc", new MusicPlayerField());
		register("misc", new BatteryLifeField());
		// getMetricOrEmpty and getMetricForPreference fall back to the label "empty"; they find an
		// item only if one registered here carries that label.
		register("misc", new EmptyItem());
		
		// Orders the group entries by SortableInfo's own ordering rather than the order in which
		// the groups were added; Collections.sort throws ClassCastException if SortableInfo is not
		// Comparable.
		Collections.sort(entries);
	}

	/**
	 * Synchronized so that two threads making the first call together cannot each build a
	 * registry; the first call also pays for constructing every item.
	 */
	public static synchronized MetricRegistry getInstance()
	{
		if (instance == null) instance = new MetricRegistry();

		return instance;
	}

	// used in the constructor
	String addGroup(String key, int defaultValue)
	{
		// The number is kept under the group name and also handed, with this registry, to a new
		// SortableInfo. Calling addGroup twice with one key leaves one number but two entries. The
		// returned key is ignored by the constructor.
		defaultValues.put(key, defaultValue);
		SortableInfo i = new SortableInfo(this, key, defaultValue);
		entries.add(i);
		return key;
	}

	/**
	 * Returns null for an unknown label rather than the "empty" item; getMetricOrEmpty is the
	 * variant that substitutes it.
	 */
	public InfoItem getMetric(String key) {
		if(!metricsByKey.containsKey(key) )
			return null;
		return (InfoItem)metricsByKey.get(key);
	}
	
	/**
	 * Reads the label stored in the named preference slot. Only a null slot falls back to "empty".
	 * A non-null label that is not registered yields null, because this lookup has no further
	 * fallback; for example, the slot value "foo" gives metricsByKey.get("foo"), which is null.
	 */
	public InfoItem getMetricForPreference(String preferenceName) {
		String key = Preferences.getInstance().getSlotValue(preferenceName);
		if( key == null ) 
			key = "empty";
		return (InfoItem)metricsByKey.get(key);
	}

	/**
	 * Unknown labels, including null, resolve to the item registered as "empty"; if no such item
	 * exists, the result is null.
	 */
	public InfoItem getMetricOrEmpty(String key) {
		if(!metricsByKey.containsKey(key) )
			return (InfoItem)metricsByKey.get("empty");
		return (InfoItem)metricsByKey.get(key);
	}
	
	/**
	 * Returns the group name for a label, or null if the label was never registered.
	 */
	public String getGroup(String key) {
		return (String)groups.get(key);
	}
	
	/**
	 * Builds a fresh Vector on each call by scanning every registered label in registration order
	 * and keeping those whose group equals the argument, so a null or unknown group gives an empty
	 * Vector. For "oximeter" it keeps three labels, those of Spo2Field, OximeterStateField and
	 * OximeterBatteryLifeField, in that order, provided no later registration reused one of them.
	 */
	public Vector getKeysInGroup(String group) {
		Vector ret = new Vector();
		for(String key: (Vector<String>)keys) {
			// register writes both groups and keys for each label, so this get finds a group for
			// every label scanned.
			if( ((String)groups.get(key)).equals(group) )
				ret.add(key);
		}
		return ret;
	}
	
	/**
	 * Passes the slot name, label and flag straight to Preferences without checking the label
	 * against the registry, so getMetricForPreference may later return null for it.
	 */
	public void setPreference(String preferenceName, String key, boolean flip) {
		Preferences.getInstance().setSlotValue(preferenceName, key, flip);
	}

	/**
	 * Returns the internal list itself, so a caller that adds to or reorders it changes what every
	 * later caller sees.
	 */
	public List getEntries()
	{
		return entries;
	}

	/**
	 * Clears only the shared reference; holders of this object can still use it, and the next
	 * getInstance call builds a new registry with newly constructed items.
	 */
	public void reset() {
		instance = null;
	}
}
