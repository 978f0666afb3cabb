/*
 * Builds the factory set of screens as a new list of new RouteEntry objects on every call.
 * Preferences appends, in this list order, each of these whose key is missing from the stored
 * file. RouteEntry.resetToDefault looks up an entry here by key to restore its slots, layout and
 * title. Because each call creates new entries and arrays, what one caller takes is never an
 * object another caller already holds.
 */
package de.alsanor.rungps_uv_full.screens;

import app.text.Strings;

import java.util.LinkedList;
import java.util.List;

public class ScreenDefaults {

    public static List createDefaults()
    {
        // The order of the adds here is the order in which missing defaults are appended to the
        // screen list.
        List l = new LinkedList();

        // Each entry gets its title from Strings.getString by numeric id, an empty description and
        // a layout code passed on unchanged. Slot lists shorter than 18 are padded with "empty",
        // so recorder's 13 names fill slots 0 to 12 and slots 13 to 17 read "empty".
        l.add(new RouteEntry("recorder", Strings.getString(410),
                "1h+2x5", "", new String[] {
                "trainingStartStop", "speed", "avgSpeedTotal", "pace",
                "avgPaceTotal", "distance", "trainingTime", "altitude",
                "calories", "heartRate", "cadence", "totalAscent",
                "totalDescent" }, true));
        l.add(new RouteEntry("map", Strings.getString(237),
                "1x1", "", new String[] {
                "map" }, true));
        l.add(new RouteEntry("navigator", Strings.getString(172),
                "1+1x3+1h", "", new String[] {
                "heading", "remainingDistance", "remainingTime",
                "arrivalTime", "map" }, true));
        l.add(new RouteEntry("laps", Strings.getString(58),
                "1h2+2x5", "", new String[] {
                "lapSelect", "lapTime", "lapDistance", "lapActiveTime",
                "lapAvgSpeedTotal", "lapAvgSpeedActive", "lapMaxSpeed",
                "lapAscent", "lapDescent", "lapAvgHeartRate", "lapAvgCadence",
                "lapMinAltitude", "lapMaxAltitude" }, true));
        l.add(new RouteEntry("diagram", Strings.getString(415),
                "1h+2x1", "", new String[] {
                "diagram", "speed", "altitude", "distance", "trainingTime" }, true));
        // From here on every entry starts disabled, except heartRateZones further down.
        l.add(new RouteEntry("wikipedia-guide", Strings.getString(607),
                "2/3+1/3", "", new String[] {
                "map", "nearestWikipediaArticle" }, false));
        // Exactly 18 names, so this screen fills every slot and none is left as "empty".
        l.add(new RouteEntry("training-data", Strings.getString(413),
                "2x8", "", new String[] {
                "speed", "gpsSpeed", "maxSpeed", "avgSpeedTotal",
                "avgSpeedActive", "calories", "distance", "odoDistance",
                "lapDistance", "trainingTime", "lapTime", "activeTime",
                "altitude", "totalAscent", "totalDescent",
                "pace", "avgPaceTotal", "avgPaceActive" }, false));
        l.add(new RouteEntry("power", Strings.getString(384),
                "1h+2x6", "", new String[] {
                "heartRateFollowDiagram", "speed", "avgSpeedTotal",
                "distance", "calories",
                "calConsumption", "avgCalConsumption",
                "power", "avgPower", "heartRate", "cadence",
                "heartEfficiency", "avgHeartEfficiency" }, false));
        l.add(new RouteEntry("navigator-plus", Strings.getString(606),
                "2x1+2x4", "", new String[] {
                "heading", "map", "timeOfDay", "arrivalTime",
                "trainingTime", "estimatedDuration", "distance",
                "remainingDistance", "virtualLead", "avgSpeedTotal" }, false));
        l.add(new RouteEntry("overview", Strings.getString(240),
                "2x2+2x4", "", new String[] {
                "speed", "mediumMap", "timeOfDay",
                "trainingTime", "speedFollowDiagram", "altitudeFollowDiagram",
                "maxSpeed", "avgSpeedTotal", "avgSpeedActive", "pace",
                "altitude", "distance" }, false));
        // A key starting with '$' makes RouteEntry.isSystem true; this title is looked up by id,
        // while the later '$' entries use literal titles.
        l.add(new RouteEntry("$hrm", Strings.getString(834),
                "2x2b+2x4", "", new String[] {
                "heartRate", "cadence", "heartRateFollowDiagram", "cadenceFollowDiagram",
                "avgHeartRate", "avgCadence", "hrmState", "cscState",
                "hrmBatteryLife", "cscBatteryLife",
                "heartRateZone", "hrZoneStats" }, false));
        l.add(new RouteEntry("$gps", "GPS",
                "1x7+1b+1x3", "", new String[] {
                "signalQuality", "satPanel", "dilution",
                "numberOfSatellites", "gpsSpeed", "latitude",
                "dilutionFullDiagram", "altitude", "longitude",
                "dilutionFollowDiagram", "batteryLife" }, false));
        // Same title, layout and slots as $gps except slot 4, which holds avgStrideLength instead
        // of gpsSpeed.
        l.add(new RouteEntry("$gps2", "GPS",
                "1x7+1b+1x3", "", new String[] {
                "signalQuality", "satPanel", "dilution",
                "numberOfSatellites", "avgStrideLength", "latitude",
                "dilutionFullDiagram", "altitude", "longitude",
                "dilutionFollowDiagram", "batteryLife" }, false));
        // Has a single slot named empty, and init pads the remaining 17 with "empty" as well.
        l.add(new RouteEntry("$layoutPreview", "Preview",
                "1x1", "", new String[] {
                "empty"}, false));
        // Slots here come as one '$'-separated string, which the String-taking constructor splits
        // into the same array form as the entries above.
        l.add(new RouteEntry("heartRateZones",
                Strings.getString(836),
                "1x7+1b+1x3", "",
                "heartRate$hrZoneStats$avgHeartRate$heartEfficiency$avgHeartEfficiency$trainingTime$distance$heartRateFullDiagram$heartRateZone$percHRMax$heartRateFollowDiagram",
                true));
        // The '$' ends the first piece of the concatenation, so the last name of one piece and the
        // first of the next stay separate.
        l.add(new RouteEntry("diagramsFollow",
                Strings.getString(852),
        "1x6", "", "paceFollowDiagram$speedFollowDiagram$heartRateFollowDiagram$" +
                "cadenceFollowDiagram$dilutionFollowDiagram$altitudeFollowDiagram", false));
        l.add(new RouteEntry("intervals",
                Strings.getString(567),
                "3h+2x3", "",
                "intervalData$intervalHeartRate$"  +
                "intervalRemainingDistance$intervalDistance$" +
                "intervalNumber$intervalDuration$" +
                "intervalRemainingTime$speed$distance", false));
        // Here the '$' starts each later piece instead of ending the previous one; either way each
        // pair of neighbouring names is separated exactly once.
        l.add(new RouteEntry("sensors",
                Strings.getString(845),
                "2x2b+2x4", "",
                "heartRate$cadence$gSensorSpeed$gSensorDistance" +
                "$hrmState$cscState$hrmBatteryLife$cscBatteryLife" +
                "$dilution$temperature$barometricAltitude$airPressure", false));
        // $lite is a system key, so isSystem is true, yet like every default it is still added to
        // the screen list when missing.
        l.add(new RouteEntry("$lite", "Lite Version Screen",
                "1h+2x3", "",
                new String[] {"fullMap", "speed", "avgSpeedTotal", "pace", "avgPaceTotal",
                "distance", "trainingTime", "altitude", "calories" }, false));
        // The returned list is new on each call, and nothing here keeps a reference to it.
        return l;
    }
}
