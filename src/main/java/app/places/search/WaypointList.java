/*
 * Holds all waypoints as a Vector and stores each scope in its own waypoints.xml: the base
 * directory for global, the profile directory for user, and a caller-given directory for training.
 * removeWaypoint rewrites a file only for global and user waypoints. Construction loads the
 * key/value label table and the global file, sorts by name and can start a PlacemarkDownloader
 * that edits the list from another thread. Methods that walk or rebuild the list lock on the list
 * itself, the same monitor the downloader uses.
 */
package app.places.search;

import android.support.v4.media.session.u;

import app.core.AppCore;
import app.geo.units.GeoFormat;
import app.location.model.GeoPoint;
import app.settings2.UserProfile;
import app.text.Strings;
import app.xml.XmlElement;

import de.alsanor.framework.rungps.coreuv.gui.android.MessageDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.Collections;
import java.util.Map;
import java.util.Vector;

public class WaypointList extends Vector<Waypoint> {
	String[] values;
	String[] keys;
	PlacemarkDownloader downloader = null; 

	public WaypointList(boolean wikipediaDownloadService) {
		StringBuilder sb = new StringBuilder();
		sb.append(AppCore.getInstance().getBaseDir());
		sb.append(File.separatorChar);
		sb.append("waypoints");
		String directory = sb.toString();
		// Makes sure a waypoints subdirectory exists under the base directory.
		File file = new File(directory);
		file.mkdirs();
		
		loadKeyValueTable();
		loadWaypoints(WaypointScope.global, null);
		synchronized(this) {
		// Sorting happens only here; waypoints added later are appended unsorted.
		Collections.sort(this, new WaypointNameComparator(this));
		}
		// Wikipedia downloader 
		if(wikipediaDownloadService) downloader = new PlacemarkDownloader(this); 
	}
	
	/**
	 * Stops the downloader and blocks until its thread ends.
	 */
	public void stopDownloader() {
		if(downloader == null) return;
		downloader.stopRequested = true;
		if(downloader.thread != null) {
			try {
				// The interrupt cuts the downloader's sleep short so join returns soon; exceptions
				// from either call are ignored.
				downloader.thread.interrupt();
				downloader.thread.join();
			}
			catch(Exception ex) {}
		}
		downloader.stopRequested = false;
	}
	
	/**
	 * @param trainingDirectory If the scope is 'training', pass in the training directory.  It is ignored otherwise.
	 */
	public void loadWaypoints(WaypointScope scope, String trainingDirectory) {
		synchronized(this) {
		// delete all waypoints with 'scope'
		Vector<Waypoint> toBeDeletedList = new Vector<Waypoint>();	
		for(Object wpo : this)
		{
			Waypoint wp = (Waypoint)wpo;
			if(wp.scope == scope) toBeDeletedList.add(wp);
		}
		for(Waypoint wp : toBeDeletedList)
			remove(wp);
		
		XmlElement root = new XmlElement();
		
		String directory = AppCore.getInstance().getBaseDir();
		if(scope == WaypointScope.user) directory = UserProfile.getProfileDirectory();
		if(scope == WaypointScope.training) directory = trainingDirectory;
		String fileName = directory + File.separatorChar + 
									"waypoints.xml";
		File file = new File(fileName);
		if(!file.exists()) return;
		if(file.length() == 0) return;
		try {
			LineNumberReader reader = new LineNumberReader(new InputStreamReader(
					new FileInputStream(fileName) ));
			root.parse(reader, 1);
			reader.close();
		} catch(Exception ex) {
			ex.printStackTrace();
			MessageDialog.showMessage(
					"Error reading in waypoints file '" + fileName +
					"', message: " + ex.getMessage());
			return;
		}
		
		Vector<XmlElement> children = root.getChildren();
		
		for(XmlElement child : children)
		{
			// Children with any other element name are skipped.
			if(!"waypoint".equals(child.getName())) continue;
			
			Waypoint waypoint = new Waypoint();
			
			Map<String, String> attributes = child.getAttributes();
			
			waypoint.name = u.X(attributes,"name");
			waypoint.kind = u.X(attributes,"kind");
			if(waypoint.name == null) waypoint.name = "";
			// A missing name becomes empty and a missing or empty kind becomes GEN; description
			// may stay null.
			if(waypoint.kind == null || waypoint.kind.length() == 0) 
															waypoint.kind = "GEN";
			waypoint.position.lat = u.L(attributes, "latitude");
			waypoint.position.lon = u.L(attributes, "longitude");
			// Every loaded waypoint takes the requested scope, whatever the file held.
			waypoint.scope = scope;
			waypoint.creationTimestamp = u.O(attributes, "creationTimestamp");
			waypoint.description = u.X(attributes, "description");
			
			add(waypoint);						
		}	
		}				
	}
	
	/**
	 * Returns the closest non-temp waypoint strictly nearer than radius, or null when none
	 * qualifies.
	 */
	public Waypoint nearestWaypoint(GeoPoint origin, int radius) {
		
		// An origin of exactly (0,0) is treated as no position.
		if((origin.lat == 0)&&(origin.lon == 0)) return null;
		double distance = Double.MAX_VALUE;
		Waypoint waypoint = null;
		
		synchronized(this)
		{
		for(Object wa : this)
		{
			Waypoint wp = (Waypoint)wa;
			if(wp.scope == WaypointScope.temp) 
				continue;
			double dist = wp.position.distanceTo(origin);
			if(dist < distance)
				if(dist < radius)
				{
					distance = dist;
					waypoint = wp;
				}
		}
		}
		return waypoint;
	}
	
	public String[] getKeys() {
		return keys;
	}

	public int indexOfKey(String key) { 
		synchronized(this) {
		int i = 0;
		for(String k : keys) {
			if(k.equals(key)) return i;
			i++;
		}
		return 0;
		}
	}

	public String[] getValues() {
		return values;
	}

	/**
	 * Training, temp and online waypoints are removed from memory only. Global and user ones also
	 * rewrite their scope's file, where the null training directory is never used.
	 */
	public void removeWaypoint(Waypoint wp) {
		if(wp == null) return;
		remove(wp);
		if(wp.scope == WaypointScope.training || wp.scope == WaypointScope.temp
			|| wp.scope == WaypointScope.online) return;
		saveWaypoints(wp.scope, null);
	}
		
	public String valueFor(String key) {	
		int i = indexOfKey(key);
		return values[i];
	}
	
	/**
	 * The Strings.get(152) text alternates key and value separated by ';'. An odd last token is
	 * dropped, so "a;b;c" gives the single pair a → b.
	 */
	public void loadKeyValueTable() {
		synchronized(this) {
		String defaultTable = Strings.get(152);
		
		String[] tokens = GeoFormat.splitString(defaultTable, ';');
		int numberOfEntries = tokens.length / 2;
		keys = new String[numberOfEntries];
		values = new String[numberOfEntries];	
			
		for(int i=0; i< numberOfEntries; i++) {
			keys[i] = tokens[2*i];
			values[i] = tokens[2*i + 1];
		}
		}
	} // loadKeyValueTable

	@Override
	public String toString() {
		String s="";
		for(Object wpObj : this)
		{
			Waypoint wp = (Waypoint)wpObj;
			s += wp.name + " ";
		}
		return s;
	}
	
	/**
	 * Writes the same attributes that loadWaypoints reads, for waypoints of the given scope only.
	 */
	public void saveWaypoints(WaypointScope scope, String trainingDirectory) {
		XmlElement root = new XmlElement();
		root.setName("waypoints");
		
		synchronized(this) {
			for(Object wa : this)
			{
				Waypoint wp = (Waypoint)wa;
				if(wp.scope != scope) continue;
				
				XmlElement we = new XmlElement();
				we.setName("waypoint");
				root.addChild(we);
	
				u.u(we,"name", "" +wp.name);
				u.u(we,"kind", "" + wp.kind);
				u.u(we,"description", "" + wp.description);
				u.u(we,"latitude", GeoFormat.formatPrecise(wp.position.lat));
				u.u(we,"longitude", GeoFormat.formatPrecise(wp.position.lon));
				u.u(we,"creationTimestamp", "" + wp.creationTimestamp);
			}
		}
		
		String dir = AppCore.getInstance().getBaseDir();
		if(scope == WaypointScope.user) dir = UserProfile.getProfileDirectory();
		if(scope == WaypointScope.training) dir = trainingDirectory;
		// With no directory, e.g. a training scope given a null path, nothing is written.
		if(dir == null || dir.length() == 0) return;
		String fileName = dir + File.separatorChar +
								"waypoints.xml";
		try { 
			u.l0(root, fileName); 
		} catch(Exception e) { MessageDialog.showMessage(
				"Error writing to waypoints file '" + fileName +
				"', message: " + e.getMessage()); 
				e.printStackTrace();
		}
	}
}
