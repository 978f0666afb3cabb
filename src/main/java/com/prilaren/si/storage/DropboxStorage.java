/*
 * Cloud storage client that carries out each operation by invoking a named routine through
 * ArrayHelper over a shared map of definitions. The constructor stores the app credentials, a
 * fixed redirect and a fixed state value in params, and keeps the Android context in options. It
 * then starts a background stats report and runs the init routine if the definitions contain one.
 * upload must run off the main thread: it records usage, invokes the upload routine and turns any
 * result left in the helper into an exception chosen by error type.
 */
package com.prilaren.si.storage;

import android.content.Context;
import android.os.Looper;

import com.prilaren.si.PrilaRen;
import com.prilaren.si.exceptions.AuthenticationException;
import com.prilaren.si.exceptions.HttpException;
import com.prilaren.si.exceptions.NotFoundException;
import com.prilaren.si.exceptions.ServiceUnavailableException;
import com.prilaren.si.interfaces.CloudStorage;
import com.prilaren.si.types.ErrorResponse;
import com.prilaren.si.types.ErrorType;
import com.prilaren.si.path.ArrayHelper;
import com.prilaren.si.path.PathContext;
import com.prilaren.si.stats.RecordErrorTask;
import com.prilaren.si.stats.RecordUsageTask;
import com.prilaren.si.stats.StatsStartTask;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DropboxStorage implements CloudStorage{

	/**
	 * Shared, read-only definition map; every PathContext built here reads from it.
	 */
	private static final Map defaults = Collections.unmodifiableMap(new DropboxDefaults());
	/**
	 * Credentials and fixed values, passed as the first argument to each invoked routine.
	 */
	private Map params = new TreeMap();
	private List listeners = new ArrayList();
	private Map options;

	public DropboxStorage(Context context, String appKey, String appSecret){
		listeners.add(new HashMap());
		options = new TreeMap();
		options.put("activity", context);
		options.put("auth_dialog_text", "Connecting to Dropbox...");
		new StatsStartTask("Dropbox", context).start();

		params.put("clientId", appKey);
		params.put("clientSecret", appSecret);
		params.put("redirectUri", "https://www.auth-redirect.example/auth");
		params.put("state", "PrilaRenSI");

		// Each invocation builds its own helper and PathContext, while sharing defaults, listeners
		// and options with the other calls.
		ArrayHelper helper = new ArrayHelper(new PathContext(defaults, listeners, options));

		if(defaults.containsKey("init")) {
			
			helper.invoke("init", params);
		}
	}

    @Override
    public void upload(String path, InputStream inputStream, long bytes, boolean overwrite) {
        PrilaRen.checkInitialized();
        if(Looper.myLooper() == Looper.getMainLooper()) throw new RuntimeException(
                "The methods of PrilaRen SI must not be executed on the UI Thread! They involve Thread blocking and network requests.");
        new RecordUsageTask((Context) options.get("activity"), "Dropbox", "upload").start();
        ArrayHelper helper = new ArrayHelper(new PathContext(defaults, listeners, options));
        // overwrite is passed as Long 1 or 0. After invoke, a non-null result means the routine
        // failed and left an ErrorResponse.
        helper.invoke("CloudStorage:upload", params, path, inputStream, bytes, overwrite ? 1l : 0l);
        if (helper.getResult() != null) {
            ErrorResponse error = (ErrorResponse) helper.getResult();
            new RecordErrorTask("Dropbox", "upload").start();
            if (ErrorType.ILLEGAL_ARGUMENT.equals(error.getType())) {
                throw new IllegalArgumentException(error.toString());
            } else if (ErrorType.AUTHENTICATION.equals(error.getType())) {
                throw new AuthenticationException(error.toString());
            } else if (ErrorType.NOT_FOUND.equals(error.getType())) {
                throw new NotFoundException(error.toString());
            } else if (ErrorType.HTTP.equals(error.getType())) {
                throw new HttpException(error.toString());
            } else if (ErrorType.SERVICE_UNAVAILABLE.equals(error.getType())) {
                throw new ServiceUnavailableException(error.toString());
            }
            // Error types not matched above end in a plain RuntimeException.
            throw new RuntimeException(helper.getResult().toString());
        }
    }
}
