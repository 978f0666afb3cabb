/*
 * Keeps the user's ordered list of activity names, read from and written back to the app settings'
 * sports string, and builds lookup tables over it. loadActivities runs from the constructor. It
 * rebuilds the list, merges in the built-in names and saves when the stored string lacks the "v5;"
 * prefix, and fills the alias, short-name, tour-name and indoor/outdoor tables that the lookup
 * methods read. The list holds stored names, which canonicalName maps through the alias table and
 * originalName maps back.
 */
package app.activity;

import app.core.AppCore;
import app.settings.AppSettings;
import app.geo.units.GeoFormat;
import app.util.TextBuilder;
import app.text.Strings;
import ui.image2.ImageManager;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

public class ActivityTypes extends Vector
{
	/**
	 * Maps a stored name to a display name, taken from string resource 519; aliasesReverse holds
	 * the inverse, and loadActivities keeps both one-to-one by skipping any entry whose key or
	 * value is already present.
	 */
	HashMap aliases = new HashMap();
	HashMap aliasesReverse = new HashMap();
	HashMap shortNames = new HashMap();
	HashMap tourNames = new HashMap();
	Set outdoorTypes = new HashSet();
	Set indoorTypes = new HashSet();

	public void loadActivities()
	{
		synchronized (this)
		{
			aliases.clear();
			aliasesReverse.clear();
			shortNames.clear();
			tourNames.clear();
			
			AppSettings cache = AppCore.getInstance().getAppSettings();
			// Returning here leaves the list as it was, while the four maps are already empty.
			if (cache == null) return;
			String actTypes = cache.getSports();
			// Stays true for the built-in default list and for strings starting with "v5;", so
			// only older or unprefixed strings trigger the merge below.
			boolean v4 = true;
			if (actTypes == null || actTypes.length() == 0)
			{
				// !!! If a new activity gets introduced, please insert it at the proper position!
				actTypes = "ball-playing;canoeing;climbing;cross-country-skiing;cycling;driving;drone-flying;ebike;fitness-training;geocaching;golfing;hiking;ice-skating;motorcycling;mountainbiking;mushing;nordic-walking;promenading;race-biking;resting;riding;rollerblading;rowing;running;sailing;sightseeing;skiing;ski-touring;sledding;snowboarding;snowshoeing;soaring;spinning;stand-up-paddling;stretching;swimming;walking;weightlifting;windsurfing";
			} else
			{
				if (!actTypes.startsWith("v5;"))
					v4 = false;
				// A prefix is recognised as 'v', any character, then ';', so "v4;hiking;" becomes
				// "hiking;" while an unprefixed "hiking;foo" is kept whole.
				if (actTypes.charAt(0) == 'v' && actTypes.charAt(2) == ';')
					actTypes = actTypes.substring(3); // strip version prefix
			} 
			
			clear();
			for (String at : GeoFormat.splitString(actTypes, ';'))
				if (at.length() > 0)
					add(at);

			// Appends every default name not yet present after the stored ones, then saves, which
			// writes the "v5;" prefix so the next load skips this merge.
			if (!v4)
			{
				// !!! If a new activity gets introduced, please insert it at the proper position!
				for (String s :  GeoFormat.splitString("ball-playing;canoeing;climbing;cross-country-skiing;cycling;driving;drone-flying;ebike;fitness-training;geocaching;golfing;hiking;ice-skating;motorcycling;mountainbiking;mushing;nordic-walking;promenading;race-biking;resting;riding;rollerblading;rowing;running;sailing;sightseeing;skiing;ski-touring;sledding;snowboarding;snowshoeing;soaring;spinning;stand-up-paddling;stretching;swimming;walking;weightlifting;windsurfing", ';'))
					if (!contains(s))
						add(s);
				saveActivities();
			}

			// Entries not of the form key=value are skipped, and the first mapping for a name
			// wins.
			for (String ping : GeoFormat.splitString(Strings.getString(519), ';'))
			{
				String[] rec = GeoFormat.splitString(ping, '=');
				if (rec.length != 2) continue;
				if (aliases.containsKey(rec[0])) continue;
				if (aliasesReverse.containsKey(rec[1])) continue;
				aliases.put(rec[0], rec[1]);
				aliasesReverse.put(rec[1], rec[0]);
			}

			// Activities missing from this table make shortName return null, and the same holds
			// for tourName with the next table.
			for (String ping : GeoFormat.splitString("canoeing=canoeing;climbing=climbing;cycling=biking;driving=car;ebike=motorbiking;geocaching=geocaching;hiking=trekking;motorcycling=motorbiking;mountainbiking=mountainbiking;nordic-walking=walking;promenading=walking;race-biking=racingbike;riding=riding;rollerblading=skating;rowing=boating;running=jogging;sailing=boating;skiing=skiingAlpine;soaring=flying;ski-touring=skiAlpine;walking=walking;cross-country-skiing=skiingNordic;snowshoeing=snowshoe;", ';'))
			{
				String[] rec = GeoFormat.splitString(ping, '=');
				if (rec.length != 2) continue;
				shortNames.put(rec[0], rec[1]);
			}
			
			for (String ping : GeoFormat.splitString("canoeing=waterHiking;cycling=cycling;geocaching=geocachingTour;hiking=mountaineering;mountainbiking=mountainbiking;nordic-walking=nordicwalkingTrail;race-biking=racingBike;riding=horsebackRidingTour;rollerblading=inlineSkating;rowing=kayak;running=running;walking=walking;ice-skating=skating;ski-touring=skitour;snowshoeing=snowshoehiking;mushing=dogSleigh;sledding=sledging;cross-country-skiing=skitrailCrosscountry", ';'))
			{
				String[] rec = GeoFormat.splitString(ping, '=');
				if (rec.length != 2) continue;
				tourNames.put(rec[0], rec[1]);
			}
			
			// Activities in neither set report false from both isIndoor and isOutdoor.
			for (String t : GeoFormat.splitString("canoeing;cross-country-skiing;hiking;mountainbiking;mushing;nordic-walking;race-biking;ski-touring;snowshoeing;stand-up-paddling;windsurfing", ';'))
				outdoorTypes.add(t);
			
			for (String t : GeoFormat.splitString("fitness-training;resting;spinning;stretching;weightlifting", ';'))
				indoorTypes.add(t);

		}
	}	

	public void saveActivities()
	{
		AppSettings cache = AppCore.getInstance().getAppSettings();
		if (cache == null) return;
		// Produces strings such as "v5;hiking;running;", each name followed by ';'; loadActivities
		// skips any empty name when reading it back.
		StringBuilder sb = TextBuilder.create("v5;");
		StringBuilder sb2 = new StringBuilder();
		for (Iterator it = iterator(); it.hasNext();)
		{
			String t = (String)it.next();
			sb2.append(t + ";");
		}
		sb.append(sb2.toString());
		cache.setSports(sb.toString());
	}

	/**
	 * Each stored name is passed through canonicalName and the results are sorted alphabetically,
	 * so the order can differ from the stored list.
	 */
	public String[] getActivityNames()
	{
		Vector names = new Vector();
		for (Iterator it = iterator(); it.hasNext();)
		{
			String an = (String)it.next();
			an = canonicalName(an);
			names.add(an);
		}
		
		Collections.sort(names);
		return (String[])names.toArray(new String[0]);
	}

	public ActivityTypes()
	{
		loadActivities();
	}

	public boolean isShown(String activity)
	{
		// An activity counts as shown only if an image named "sp_" plus its name exists.
		if (ImageManager.getInstance().hasImage("sp_" + activity, false)) return true;
		return false;
	}

	public void sortActivities()
	{
		// Changes only the in-memory order; saveActivities must be called to persist it.
		Collections.sort(this);
	}
	
	public String canonicalName(String activity)
	{
		// Names without an alias come back unchanged; originalName does the reverse lookup the
		// same way.
		if (aliases.containsKey(activity))
			return (String)aliases.get(activity);
		return activity;
	}

	public String originalName(String activityOnDevice)
	{
		if (aliasesReverse.containsKey(activityOnDevice))
			return (String)aliasesReverse.get(activityOnDevice);
		return activityOnDevice;
	}
	
	public String shortName(String activity)
	{
		// Unlike canonicalName, returns null instead of the input when there is no mapping.
		if (shortNames.containsKey(activity))
			return (String)shortNames.get(activity);
		return null;
	}
	
	public String tourName(String activity)
	{
		if (tourNames.containsKey(activity))
			return (String)tourNames.get(activity);
		return null;
	}

	public boolean isIndoor(String activity)
	{
		return indoorTypes.contains(activity);
	}

	public boolean isOutdoor(String activity)
	{
		return outdoorTypes.contains(activity);
	}
	
}
