/*
 * Keeps a training plan (title, start date, duration and a list of items) and moves it to and from
 * XML files in a trainingplans directory under the app's base directory. loadFile clears the
 * items, parses the file, reads the plan attributes from the root and builds one item per
 * trainingPlanItem child. saveFile builds the same element tree and writes it out. Both methods
 * lock on the plan while they work on the item list, and the default plan file is _current_.tml.
 */
package app.trainingplan;

import android.support.v4.media.session.u;

import de.alsanor.framework.rungps.coreuv.gui.android.MessageDialog;

import app.util.TextBuilder;
import app.xml.XmlElement;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Map;
import java.util.Vector;

public class TrainingPlan {
	public String title = "";
	public Calendar startDate = new GregorianCalendar();
	public short duration = 30;
	public Vector<TrainingItem> items = new Vector<TrainingItem>();
	
	/**
	 * Used by loadFile to parse startDateISO, the same yyyy-MM-dd form that saveFile writes with
	 * %tF.
	 */
	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	
	/**
	 * When true, loads _current_.tml at once; if that file is missing, the plan keeps its defaults
	 * with no items.
	 */
	public TrainingPlan(boolean isLoadCurrent) {
		if(isLoadCurrent)
			loadFile("_current_.tml");
	}
	
	/** False when the file is missing or cannot be read as a plan. */
	public boolean loadFile(String filename) {
		synchronized(this) {
			// Cleared first, so a missing or unreadable file still leaves the plan with no items.
			items.clear();
			
			XmlElement root = new XmlElement();
			String fn = getPlanDirectory() 
				+ File.separatorChar + filename;
			// A missing file returns false quietly; only a read or parse failure shows a dialog.
			if(!new File(fn).exists())	
				return false;
			try {
				LineNumberReader f = new LineNumberReader( new InputStreamReader( new FileInputStream(fn)));
				root.parse(f, 1);
				f.close();			
			}
			catch (Exception e) { 
				MessageDialog.showMessage("Error reading in trainingplan file '"
				+ fn + "', message: " + e.getMessage());
				return false;
			}
			
			Map attributes = root.getAttributes();
			title = u.X(attributes, "title");
			
			String dateStr = u.X(attributes, "startDateISO"); 
			// The ISO form is used when it contains a dash. Otherwise the startDate timestamp is
			// tried, and only a positive value replaces the date. In the ISO branch, a parse
			// failure leaves startDate as a new calendar at the current time.
			if(dateStr != null && dateStr.indexOf('-') >= 0) {
				try {
					startDate = new GregorianCalendar();
					startDate.setTime(dateFormat.parse(dateStr));
				} catch (Exception e) {}
			} else {
				try {
					long d = u.O(attributes, "startDate");
					if(d > 0) {
						startDate = new GregorianCalendar();
						startDate.setTimeInMillis(d);
					}
				} catch (Exception e) {}
			}
			
			duration = u.W(attributes, "duration");
			
			Vector<XmlElement> elements = root.getChildren();
			for(int i=0; i<elements.size(); i++) {
				XmlElement el = elements.get(i);
				if(!"trainingPlanItem".equals(el.getName()))
					continue;
				
				attributes = el.getAttributes();
				TrainingItem item = new TrainingItem();
				item.sport = u.X(attributes, "sport"); 
				item.timeOfDay = u.W(attributes, "timeOfDay");
				item.duration = u.W(attributes, "duration");
				item.description = u.X(attributes, "description"); 
				// An absent or unknown frequency leaves the item's default frequency unchanged.
				String key = u.X(attributes, "trainingFrequency");
				if("once".equals(key))
					item.frequency = TrainingFrequency.once;
				if("everyDay".equals(key))
					item.frequency = TrainingFrequency.everyDay;
				if("everyWeek".equals(key))
					item.frequency = TrainingFrequency.everyWeek;
				item.trainingStart = u.W(attributes, "trainingStart"); 
				item.trainingEnd = u.W(attributes, "trainingEnd");
				item.minHeartRate = u.W(attributes, "minHeartRate");
				item.maxHeartRate = u.W(attributes, "maxHeartRate");
				item.intensity = u.W(attributes, "intensity");
				item.isCompetition = u.H(attributes, "isCompetition");
				item.avgSpeed = u.L(attributes, "avgSpeed");
				item.distance = u.M(attributes, "distance");
				item.outlookItemId = u.M(attributes, "outlookItemID");
				item.routeFilename = u.X(attributes, "routeFilename");
				// Kept non-null because saveFile passes this field as is, without the "" + prefix
				// used for the others.
				if(item.routeFilename == null)
					item.routeFilename = "";
				
				// Items with no sport or a duration of zero or less, such as 0 or -5, are dropped
				// without notice.
				if(item.sport == null || item.duration <= 0) {
					continue;
				}
				
				items.add(item);
			}
		}
		return true;
	}
	
	/**
	 * Builds the base directory plus separator plus trainingplans and creates it if needed; a
	 * failure to create it is ignored and the path is still returned.
	 */
	public static String getPlanDirectory() {
		StringBuilder builder = new StringBuilder();
		TextBuilder.appendBaseDirectory(builder);
		String p = TextBuilder.appendPath(builder, File.separatorChar, "trainingplans");
		try {
			new File(p).mkdirs();
		} catch (Exception e) {}
		return p;
	}
	
	public void removeItem(int n) {
		// An index out of range is ignored instead of throwing.
		if(n<0 || n>=items.size())
			return;
		items.remove(n);
	}
	
	public void saveCurrent() {
		saveFile("_current_.tml");
	}
	
	public void saveFile(String filename) {
		XmlElement root = new XmlElement();
		root.setName("trainingPlan");
		u.u(root, "title", title);
		String s = "";
		try {
			// If formatting fails, an empty string is written; on load it has no dash, so the
			// timestamp branch is used.
			s = String.format("%1$tF", startDate);
		} catch (Exception e) {}
		u.u(root, "startDateISO", s );
		u.u(root, "startDate", String.valueOf(startDate.getTime()));		
		u.u(root, "duration", String.valueOf(duration));
		
		synchronized(this){
			for(int i=0; i<items.size(); i++) {
				TrainingItem item = items.get(i);
				XmlElement elem = new XmlElement();
				elem.setName("trainingPlanItem");
				root.addChild(elem);
				// The "" + prefix turns a null field into the text null instead of failing.
				u.u(elem, "sport", "" + item.sport);
				u.u(elem, "timeOfDay", "" + item.timeOfDay);
				u.u(elem, "duration", "" + item.duration);
				u.u(elem, "description", "" + item.description);
				u.u(elem, "trainingFrequency", "" + item.frequency);
				u.u(elem, "trainingStart", "" + item.trainingStart);
				u.u(elem, "trainingEnd", "" + item.trainingEnd);
				u.u(elem, "minHeartRate", "" + item.minHeartRate);
				u.u(elem, "maxHeartRate", "" + item.maxHeartRate);
				u.u(elem, "intensity", "" + item.intensity);
				u.u(elem, "isCompetition", "" + item.isCompetition);
				u.u(elem, "avgSpeed", String.valueOf( item.avgSpeed ));
				u.u(elem, "distance", "" + item.distance);
				u.u(elem, "outlookItemID", "" + item.outlookItemId);
				u.u(elem, "routeFilename", item.routeFilename);
				
			}
		}
		
		// Saves into the same directory that loadFile reads, so a saved name can be loaded back.
		String p = TextBuilder.appendPath(TextBuilder.newBuilder(getPlanDirectory()),
				File.separatorChar, filename);
		
		try {
			u.l0(root, p);	
		} catch (Exception e) {
			MessageDialog.showMessage("Error writing to trainingplan file '" + p
			+ "', message: " + e.getMessage());
		}
	}
}
