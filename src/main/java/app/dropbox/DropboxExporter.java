/*
 * Uploads one training profile to Dropbox as a TCX file through a single shared instance. The host
 * must call setActivity first, because upload returns false without an activity and otherwise
 * builds a new storage client on every call. Profiles that are manual, short or lack positions are
 * skipped but still reported as success. Otherwise TcxWriter produces the XML, a file name is
 * built from start time, sport and a shortened safe title, and the bytes are uploaded. Progress is
 * reported through the listener at 20, 40, 50 and 100.
 */
package app.dropbox;

import android.app.Activity;
import android.util.Log;

import com.prilaren.si.PrilaRen;
import com.prilaren.si.interfaces.CloudStorage;
import com.prilaren.si.storage.DropboxStorage;

import app.activity2.TrainingProfile;
import app.geo.units.GeoFormat;
import app.net.ProgressBar;
import app.fensanex.TcxWriter;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DropboxExporter {
	/**
	 * The pattern puts year, month, day, then hours, minutes and seconds after an underscore, so
	 * file names sort by start time.
	 */
	static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HHmmss");
	private static final DropboxExporter instance = new DropboxExporter();
	Activity activity;
	private ProgressBar progressListener;
	
	/**
	 * Returns false only when no activity is set, the TCX text starts with ERROR, or the upload
	 * throws. Skipped profiles return true without uploading anything.
	 */
	public boolean upload(TrainingProfile p, ProgressBar progressListener) {
		if (activity == null)
			return false;
		progressListener.setProgress(20);
		
		this.progressListener = progressListener;
		if (this.activity != null) {
			PrilaRen.setAppKey("YOUR_PRILAREN_APP_KEY"); 
			dropboxClient = new DropboxStorage(this.activity, "YOUR_DROPBOX_APP_KEY", "YOUR_DROPBOX_APP_SECRET");
	    }
   
        // A profile with a manual duration, fewer than 10 entries or no first position counts as
        // success with nothing sent.
        if (p.isManualDuration() || p.getEntries().size() < 10 || p.getFirstPosition() == null) {
			return true;
		}
		
		progressListener.setProgress(40);
		TcxWriter tcxWriter = new TcxWriter();
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>\n");
		String tcx = tcxWriter.toXml(p);
		sb.append(tcx);
		final String xml = sb.toString();
		// The trackpoint count is only known after toXml runs. A profile with zero trackpoints is
		// treated like the skips above.
		if (tcxWriter.getTrackpointCount() == 0) {
			return true;
		}
		if (tcx.startsWith("ERROR")) {
			return false;
		}
		progressListener.setProgress(50);
		
    	// The name is the formatted start time, an underscore and the sport. An empty title adds
    	// nothing. Otherwise the safe title is cut to 20 characters, so a 30-character title keeps
    	// characters 0 to 19, and ".tcx" is appended last.
    	String fileName = dateFormat.format(new Date(p.startTime)) + "_" + p.sport; 
    	String title = p.getName2();
    	if (title.length() > 0) {
    		title = GeoFormat.toSafeName(title);
    		if (title.length() > 20)
    			title = title.substring(0, 20);
    		fileName += "_" + title;
    	}
    	fileName += ".tcx";
        String error = null;
        try {
			byte[] barray = xml.getBytes();
	        InputStream is = new ByteArrayInputStream(barray);
			// The file goes to the storage root. Stream length is the byte count, not the
			// character count.
			dropboxClient.upload("/" + fileName, is, barray.length, false);
			try {
	        	is.close();
	        } catch (IOException e) {
	        }		
        } catch (Exception e) {
        	e.printStackTrace();
        	error = "Error uploading to dropbox: " + e.getMessage();
        }
        
        // Progress reaches 100 even when the upload failed; the return value is what carries the
        // outcome.
        progressListener.setProgress(100);
        Log.d("Dropbox Client", "response " + error);
        if (error != null)
        	return false;
        return true;
	}
	
	/**
	 * Stays null until upload runs with an activity set.
	 */
	CloudStorage dropboxClient;

	public static DropboxExporter getInstance() {
		return instance;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}
}
