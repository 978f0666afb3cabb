/*
 * Singleton that counts usages and errors per service and action in a nested JSON map, and posts
 * them with app and device details to a remote stats endpoint. recordUsage adds to the counts,
 * starts a one-shot timer and flushes whenever the running count reaches a threshold that doubles
 * on each hit. recordError only adds to the error counters. flush builds the payload and calls
 * postEntries, and only a successful post clears the counts and the timer. A successful reply can
 * also supply an id, used in place of app and device details in later payloads, and can set the
 * blocked flag.
 */
package com.prilaren.si.stats;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.prilaren.si.PrilaRen;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Timer;

public class StatsCollector {
	@SuppressWarnings("unchecked")
	private JSONObject stats = new JSONObject();
	/**
	 * Count at which recordUsage next flushes. It doubles on each hit and is never reset, even
	 * when count is.
	 */
	private long flushThreshold = 1;
	/**
	 * Usages recorded since the last successful post; flush does nothing while this is 0.
	 */
	private long count = 0;
	private static StatsCollector instance = new StatsCollector();
	/**
	 * Id assigned by the server; null until a successful post returns one.
	 */
	private String id = null;
	/**
	 * First context passed to recordUsage. flush reads package and application info from it.
	 */
	private Context context = null;
	private Timer timer = null;
	private boolean blocked = false;
	@SuppressWarnings("unchecked")
	private static JSONObject globalStats = new JSONObject();
	
	private StatsCollector() {
		
	}
	
	public static StatsCollector getInstance() {
		return instance;
	}
	
	/**
	 * Returns the counter object for service and action, creating any missing level. A new entry
	 * starts with count and error set to Long 0, which the Long casts in the record methods rely
	 * on.
	 */
	@SuppressWarnings("unchecked")
	private JSONObject getEntry(String service, String action) {
		if(!this.stats.containsKey(service)) {
			this.stats.put(service, new JSONObject());
		}
		
		JSONObject serviceStats = (JSONObject) this.stats.get(service);
		
		if(!serviceStats.containsKey(action)) {
			serviceStats.put(action, new JSONObject());
			JSONObject entry = (JSONObject) serviceStats.get(action);
			entry.put("count", 0l);
			entry.put("error", 0l);
		}
		
		return (JSONObject) serviceStats.get(action);
	}
	
	/**
	 * Returns the MD5 digest of the string's default-charset bytes as 32 lowercase hex digits.
	 */
	private String md5(String toHash) {
		MessageDigest digest = null; 
		try {
			digest = MessageDigest.getInstance("MD5");
		} catch (Exception e) {
			e.printStackTrace();
		} 
		digest.reset();
		digest.update(toHash.getBytes());
		byte[] tempData = digest.digest();
		BigInteger bigInt = new BigInteger(1, tempData);
		String hashtext = bigInt.toString(16);
		
		// BigInteger drops leading zeros: a digest whose first byte is 0x0a prints as only 31
		// digits. Zeros are therefore prepended until the text is 32 digits long.
		while(hashtext.length() < 32){
		  hashtext = "0"+hashtext;
		}
		
		return hashtext;
	}
	
	@SuppressWarnings("unchecked")
	public synchronized void recordUsage(Context context, String service, String action) {
		if(this.context == null) {
			this.context = context;
		}
		
		// The timer fires one flush 5*60*1000 = 300000 ms after the first usage since the last
		// successful post. A successful flush cancels it, and the next usage starts a new one.
		if(this.timer == null) {
			this.timer = new Timer();
			this.timer.schedule(new FlushTask(), 5*60*1000);
		}
		JSONObject entry = getEntry(service, action);
		entry.put("count", (Long) entry.get("count")+1);
		this.count++;
		
		// flush whenever the usage count reaches the next doubled threshold
		if(this.count == flushThreshold) {
			// Example: the first usage flushes and the threshold becomes 2. If that post succeeds,
			// count resets to 0, so the next flush comes after 2 more usages, then after 4, and so
			// on.
			flushThreshold = flushThreshold * 2;
			flush();
		}
	}
	
	@SuppressWarnings("unchecked")
	public synchronized void recordError(String service, String action) {
		// Errors are dropped while no app key is set. They never change count, so errors alone
		// never trigger a flush.
		if(PrilaRen.getAppKey() == null)
			return;
		
		JSONObject entry = getEntry(service, action);
		entry.put("error", (Long) entry.get("error")+1);
	}
	
	public Boolean getBlocked() {
		return this.blocked;
	}
	
	@SuppressWarnings("unchecked")
	public synchronized void flush() {
		if(this.count == 0) {
			return;
		}
        JSONObject completeEntry = new JSONObject();
		
		// Until an id is known, the payload carries full app and device details plus MD5 hashes of
		// each group; after that, only the id is sent.
		if(this.id == null) {
			PackageInfo pInfo = null;
			
			try {
				pInfo = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0);
			} catch (PackageManager.NameNotFoundException e) {
				pInfo = null;
			}
			
			// Defaults sent when package info cannot be found.
			String versionName = "";
			Long versionCode = -1l;
			
			if(pInfo != null) {
				versionName = pInfo.versionName;
                versionCode = (long) pInfo.versionCode;
			}
			
			JSONObject app = new JSONObject();
			String packageName = this.context.getPackageName();
			String className = this.context.getApplicationInfo().className;
			String appHash = md5(className+packageName+versionCode+versionName);

			app.put("className", className);
			app.put("packageName", packageName);
			app.put("versionCode", versionCode);
			app.put("versionName", versionName);
			
			
			JSONObject client = new JSONObject();
			String device = android.os.Build.DEVICE;
			String model = android.os.Build.MODEL;
			String os = System.getProperty("os.name");
			String os_version = System.getProperty("os.version");
			String product = android.os.Build.PRODUCT;
			int sdk_version = android.os.Build.VERSION.SDK_INT;
			String serial = android.os.Build.SERIAL;
			
			String clientHash = md5(device+model+os+os_version+product+sdk_version+serial);
			
			client.put("device", device);
			client.put("model", model);
			client.put("os", os);
			client.put("os_version", os_version);
			client.put("product", product);
			client.put("sdk_version", sdk_version);
			client.put("serial", serial);
			
			completeEntry.put("appHash", appHash);
			completeEntry.put("clientHash", clientHash);
			
			completeEntry.put("app", app);
			completeEntry.put("client", client);
		} else {
			completeEntry.put("id", this.id);
		}
		
		if(PrilaRen.getAppKey() != null) {
			completeEntry.put("appKey", PrilaRen.getAppKey());
		}
		
		completeEntry.put("data", this.stats);
		completeEntry.put("platform", "Android");
		completeEntry.put("libraryVersion", "2.22.4");

		completeEntry.put("additionalStats", globalStats);
		
		boolean txSuccess = postEntries(completeEntry.toJSONString());
		
		if(txSuccess) {
			this.stats = new JSONObject();
			this.count = 0;
			// The timer is cancelled even when it was the caller of this flush. recordUsage
			// creates a new one on the next usage.
			this.timer.cancel();
			this.timer = null;
		}
	}

	@SuppressWarnings("unchecked")
	public void put(String key, Object value) {
        StatsCollector.globalStats.put(key, value);
	}
	
	/**
	 * Posts the JSON text and returns true only for HTTP 200 with a reply that parses as a JSON
	 * object. Any other status, or any I/O or parse failure, returns false.
	 */
	private boolean postEntries(String serialized) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL("https://keys.stats-service.example/api/entries").openConnection();  
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/json");  
			conn.setDoOutput( true );
			
			DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
	    	wr.writeBytes(serialized);
	    	wr.close();
	    	
	    	int status = conn.getResponseCode();
			
			if(status == HttpURLConnection.HTTP_OK) {
				InputStream in = conn.getInputStream();
				BufferedReader reader = new BufferedReader(new InputStreamReader(in));
				StringBuilder builder = new StringBuilder();
				String line = "";
				while ((line = reader.readLine()) != null) {
					builder.append(line);
					builder.append('\r');
				}
				reader.close();
				JSONParser parser = new JSONParser();

                JSONObject json = (JSONObject) parser.parse(builder.toString());

				// The first id returned is kept for the life of the singleton and switches flush
				// to id-only payloads.
				if(this.id == null) {
					this.id = (String) json.get("id");
				}
				
				// A block value, when present, must be a Boolean; getBlocked exposes it.
				if(json.get("block") != null) {
					this.blocked = (Boolean) json.get("block");
				}
				
				return true;
			} else {
				throw new RuntimeException();
			}
		} catch (Exception e) {
			return false;
		}
	}

}
