/*
 * Stand-in for com.prilaren.si.path.ArrayHelper, the script interpreter of the cloud-storage
 * library (not in the tree), together with the service script it would run (DropboxDefaults).
 * It knows the one step the app uses, "CloudStorage:upload": it sends the file with an HTTP PUT
 * to the cloud store's stand-in on the stand-in server, which keeps it. A failure is left as an
 * ErrorResponse result, as the script would leave it.
 */
package com.prilaren.si.path;

import com.prilaren.si.types.ErrorResponse;
import com.prilaren.si.types.ErrorType;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ArrayHelper {
	static final String UPLOAD_URL = "https://content.cloudstorage.example/upload";
	private Object result;

	public ArrayHelper(PathContext context) {
	}

	/** The arguments of "CloudStorage:upload": params, path, stream, size, overwrite (1 or 0). */
	public void invoke(String step, Object... args) {
		if (!step.equals("CloudStorage:upload")) return;
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(UPLOAD_URL).openConnection();
			c.setRequestMethod("PUT");
			c.setRequestProperty("Cloud-Path", (String) args[1]);
			c.setRequestProperty("Cloud-Overwrite", String.valueOf(args[4]));
			c.setFixedLengthStreamingMode((Long) args[3]);
			c.setDoOutput(true);
			try (OutputStream out = c.getOutputStream()) {
				((InputStream) args[2]).transferTo(out);
			}
			if (c.getResponseCode() != 200) result = new ErrorResponse(ErrorType.HTTP, c.getResponseCode() + " " + c.getResponseMessage());
		} catch (Exception e) {
			result = new ErrorResponse(ErrorType.HTTP, e.toString());
		}
	}

	public Object getResult() {
		return result;
	}

	public static Object copy(Object[] array) {
		return array.clone();
	}
}
