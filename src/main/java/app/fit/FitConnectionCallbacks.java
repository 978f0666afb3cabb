package app.fit;

import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Marks the client authenticated on connect, which ends the wait loop in FitClient.insertSession.
 */
class FitConnectionCallbacks implements GoogleApiClient.ConnectionCallbacks {
	final FitClient fitClient;

	FitConnectionCallbacks(FitClient fitClient) {
		this.fitClient = fitClient;	
	}
	
	@Override
	public void onConnected(Bundle bundle) {
	    Log.i("Google Fit Client", "Connected!!!");
	    fitClient.state = AuthState.authenticated;
	}

	@Override
	public void onConnectionSuspended(int cause) {
	    // If your connection to the sensor gets lost at some point,
	    // you'll be able to determine the reason and react to it here.
		String msg = null;
	    // Other causes are not logged.
	    if (cause == GoogleApiClient.ConnectionCallbacks.CAUSE_NETWORK_LOST) {
	        msg = "Connection lost.  Cause: Network Lost.";
	    } else if (cause == GoogleApiClient.ConnectionCallbacks.CAUSE_SERVICE_DISCONNECTED) {
	        msg = "Connection lost.  Reason: Service Disconnected";
	    }
	    if (msg != null)
	    	Log.i("Google Fit Client", msg);
	}
}
