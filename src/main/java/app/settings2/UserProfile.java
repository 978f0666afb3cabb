/*
 * Holds the single local user's account names, passwords, body data, odometer and a free-form
 * string map. They are loaded from user.xml in the profile directory when the object is built and
 * written back by save. The constructor's load block and save both lock on the instance, so a save
 * cannot interleave with the loading of the same object. Setters change only memory until save
 * runs, and the typed getters parse the map's strings on every call. Construction also passes the
 * users directory's modification time to LicenseChecker.
 */
package app.settings2;

import android.support.v4.media.session.u;
import android.util.Log;

import app.config.AppConfig;
import app.geo.units.Base64Codec;
import app.geo.units.FileUtil;
import app.geo.units.GeoFormat;
import app.util.TextBuilder;
import app.xml.XmlElement;
import license.LicenseChecker;

import de.alsanor.framework.rungps.coreuv.gui.android.MessageDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Vector;

public class UserProfile {
	/**
	 * These defaults stay when no profile file exists or a read step fails. When read as null or
	 * empty, the service-specific names below fall back to userName and the service passwords fall
	 * back to password.
	 */
	public String userName = "uv-user";
	public String password = "";
	public String placeholder = "";
	public String gpsiesUserName = "uv-user";
	public String gpsiesPassword = "";
	public String osmUserName = "uv-user";
	public String osmPassword = "";
	public String crossingwaysUserName = "uv-user";
	public String crossingwaysPassword = "";

	public int age = 30;
	public double weight = 80.0;
	public int size = 180;
	public boolean isFemale = false;
	public double odoDistance = 0d;
	
	/**
	 * The constructor clears this map and refills it from the file. save writes each entry back as
	 * a child of the extendedParameters element.
	 */
	HashMap extendedParameters = new HashMap();
	// key: String, value: String
	
	public UserProfile() {
		// read into memory
		synchronized(this) {
			XmlElement root = new XmlElement();
			
			String fn = getProfileDirectory()
			+ File.separatorChar + "user.xml";
	
			File f = new File(fn);
			if(f.exists()) {
				// A zero-length file is copied to user.xml.bak and is deleted only when copyFile
				// returns 0. Either way the defaults stay in place.
				if(f.length() == 0) {
					if(FileUtil.copyFile(f.getPath(), f.getPath() + ".bak") == 0) {
						f.delete();
					}
				} else {
					// Labelled so that a parse failure can break out and skip every attribute step
					// below, leaving all fields at their defaults.
					readProfile: {
						try {
							LineNumberReader fs = new LineNumberReader(
									new InputStreamReader(new FileInputStream(fn)));
							root.parse(fs, 1);
							fs.close();

						}
						catch (Exception e) {
							Log.e(AppConfig.appName, "load user profile", e);
							
							MessageDialog.showMessage("Error reading in user profile file '"
									+ fn + "', message: " + e.getMessage());
							
							break readProfile;
						}
			
						HashMap attributes = (HashMap)(root.getAttributes());
						try { 
							
							// userName must be resolved before the service names, because they
							// copy it when their own value is null or empty. For the same reason
							// password is read before the service passwords.
							userName = u.X(attributes, "userName"); 
							if(userName == null || userName.length() == 0)
								userName = "uv-user";
							
							password = u.X(attributes, "password"); 
							gpsiesUserName = u.X(attributes, "gpsiesUserName");
							if(gpsiesUserName == null || gpsiesUserName.length() == 0)
								gpsiesUserName = userName;
							
							gpsiesPassword = u.X(attributes, "gpsiesPassword");
							if(gpsiesPassword == null || gpsiesPassword.length() == 0)
								gpsiesPassword = password;
							
							osmUserName = u.X(attributes, "osmUserName");
							if(osmUserName == null || osmUserName.length() == 0)
								osmUserName = userName;
							
							osmPassword = u.X(attributes, "osmPassword");
							if(osmPassword == null || osmPassword.length() == 0)
								osmPassword = password;

							crossingwaysUserName = u.X(attributes, "crossingwaysUserName");
							if(crossingwaysUserName == null || crossingwaysUserName.length() == 0)
								crossingwaysUserName = userName;
							
							crossingwaysPassword = u.X(attributes, "crossingwaysPassword");
							if(crossingwaysPassword == null || crossingwaysPassword.length() == 0)
								crossingwaysPassword = password;
												
						}
						catch (Exception e) {
							e.printStackTrace();
							
							MessageDialog.showMessage("Error reading user profile file '"
									+ fn + "', message: " + e.getMessage());
						}
						
						// Numbers are read in their own try, so a failure among the credentials
						// does not stop them, and the reverse. Fields assigned before an exception
						// keep their new values.
						try {
							age = u.M(attributes, "age");
							weight = u.L(attributes, "weight");
							size = u.M(attributes, "size");
							isFemale = u.H(attributes, "isFemale");
							odoDistance = u.L(attributes, "odoDistance");
						} catch (Exception e) {					
							MessageDialog.showMessage("Error reading user profile file '"
									+ fn + "', message: " + e.getMessage());
						}
						
						// The nested element is taken from the attribute map. The map is cleared
						// first, so the file's entries replace the current ones instead of merging
						// with them.
						try {
							XmlElement ep = (XmlElement)attributes.get("extendedParameters");					
						
							extendedParameters.clear();
							Vector<XmlElement> elements = ep.getChildren();
							for(int i=0; i<elements.size(); i++) {
								XmlElement el = elements.get(i);
								String key = el.getName();
								String value = el.getText();
								extendedParameters.put(key, value);
							}
						} catch (Exception e) {					
							MessageDialog.showMessage("Error reading user profile file '"
									+ fn + "', message: " + e.getMessage());
						}
					}
				}
			}
		}
		
		// the trial start is taken from the modification time of the users directory
		StringBuilder builder = new StringBuilder();
		TextBuilder.appendBaseDirectory(builder);
		File usersDir = new File(TextBuilder.appendPath(builder, File.separatorChar, "users"));
		// Runs on every construction, even when user.xml was missing or failed to parse, and
		// outside the lock.
		if(usersDir.exists()) {
			LicenseChecker.setTrialStartC( usersDir.lastModified() );
		}
	}
	
	/**
	 * Builds base/users/uv-user, or base/users_lite/uv-user when edition is 4. Missing directories
	 * are created on every call, so callers can write into the returned path at once.
	 */
	public static String getProfileDirectory() {
		StringBuilder builder = new StringBuilder();
		TextBuilder.appendBaseDirectory(builder);
		String dirName = TextBuilder.appendPath(builder, File.separatorChar, "users");
		// the lite edition keeps its own users directory
		if(AppConfig.edition == 4) 
			dirName = TextBuilder.newBuilder(dirName).append("_lite").toString();
		String p = TextBuilder.appendPath(TextBuilder.newBuilder(dirName), File.separatorChar, "uv-user");
		new File(p).mkdirs();
		return p;
	}

	public String getExtendedString(String key, String defaultValue) {
		if(!extendedParameters.containsKey(key)) return defaultValue;
		// Returns a string newly built from the stored value, not the stored reference.
		return TextBuilder.newBuilder("").append((String)extendedParameters.get(key)).toString();
	}

	public boolean getExtendedBoolean(String key, boolean defaultValue) {
		if(!extendedParameters.containsKey(key)) return defaultValue;
		String v = (String)extendedParameters.get(key);
		if(v == null) return defaultValue;
		// Matching ignores case, so "TRUE" gives true, while "yes" or "1" gives defaultValue.
		v = v.toLowerCase();
		if(v.equals("true")) return true;
		if(v.equals("false")) return false;
		return defaultValue;
	}
	
	public double getExtendedDouble(String key, double defaultValue) {
		if(!extendedParameters.containsKey(key)) return defaultValue;
		String v = (String)extendedParameters.get(key);
		if(v == null) return defaultValue;
		// Unlike a missing key, text that does not parse gives whatever parseDoubleOrZero returns,
		// not defaultValue.
		return GeoFormat.parseDoubleOrZero(v);
	}
	
	public int getExtendedInt(String key, int defaultValue) {
		if(!extendedParameters.containsKey(key)) return defaultValue;
		String v = (String)extendedParameters.get(key);
		if(v == null) return defaultValue;
		// Text that is not an integer, such as "3.5", makes parseInt throw NumberFormatException,
		// and it is not caught here.
		return Integer.parseInt(v);
	}

	public long getExtendedLong(String key, long defaultValue) {
		if(!extendedParameters.containsKey(key)) return defaultValue;
		String v = (String)extendedParameters.get(key);
		if(v == null) return defaultValue;
		// As in getExtendedInt, text that is not a whole number throws NumberFormatException to
		// the caller.
		return Long.parseLong(v);
	}

	public void removeExtendedParameter(String key) {
		if(extendedParameters.containsKey(key))
			extendedParameters.remove(key);
	}
	
	public void setExtendedParameter(String key, String value) {
		extendedParameters.containsKey(key);
		// Overwrites any existing value for the key. Nothing reaches disk until save runs.
		extendedParameters.put(key,  value);
	}
	
	public String getEncodedPassword() {
		try {
			// Every Java platform supports UTF-8, so the null return below is not reached in
			// practice.
			return Base64Codec.encode(password.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public String getEncodedUserName() {
		try {
			return Base64Codec.encode(userName.getBytes("UTF-8"));	
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Shares the instance lock with the constructor's load block.
	 */
	public synchronized void save() {
		
		String p = getProfileDirectory()
		+ File.separatorChar + "user.xml";

		try {
			XmlElement root = new XmlElement();
			root.setName("user");
			// Concatenating with an empty string turns a null field into the text "null". The
			// constructor then treats that text as a non-empty value.
			u.u(root, "userName", "" + userName);
			u.u(root, "password", "" + password);
			u.u(root, "gpsiesUserName", "" + gpsiesUserName);
			u.u(root, "gpsiesPassword", "" + gpsiesPassword);
			
			u.u(root, "osmUserName", "" + osmUserName); 
			u.u(root, "osmPassword", "" + osmPassword); 			
			
			u.u(root, "crossingwaysUserName", "" + crossingwaysUserName); 
			u.u(root, "crossingwaysPassword", "" + crossingwaysPassword); 
			
			u.u(root, "age", "" + age);
			u.u(root, "weight", GeoFormat.formatPrecise(weight));
			u.u(root, "size", "" + size);
			u.u(root, "isFemale", "" + isFemale);
			// Locale.ENGLISH keeps a dot as the decimal separator whatever the device locale, so
			// 1234.5 is written as 1234.5000.
			u.u(root, "odoDistance", String.format(Locale.ENGLISH , "%.4f", odoDistance));
			
			XmlElement ep = new XmlElement();
			ep.setName("extendedParameters");
			root.addChild(ep);
			
			// Each entry becomes a child of the extendedParameters element. The constructor reads
			// them back by child name and text.
			Iterator<String> iterator = extendedParameters.keySet().iterator();
			while(iterator.hasNext()) {
				String key = (String)iterator.next();
				u.u(ep, key, (String)extendedParameters.get(key));
			}
			
			u.l0(root, p);
			
		} catch (Exception e) {
			e.printStackTrace();
			
			MessageDialog.showMessage("Error writing to user profile file '"
					+ p + "')");
		}
	}
}
