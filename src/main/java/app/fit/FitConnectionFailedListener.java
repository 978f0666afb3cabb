/*
 * Handles a failed Fit connection. Failures without a resolution mark the client notAuthenticated
 * and try to show the platform error dialog. Failures with a resolution start the resolution
 * activity once, using authPending to suppress repeats. Its result returns through
 * FitClient.onActivityResult under the client's request code.
 */
package app.fit;

import android.content.IntentSender;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;

class FitConnectionFailedListener implements GoogleApiClient.OnConnectionFailedListener  {
	final FitClient fitClient;

	FitConnectionFailedListener(FitClient fitClient) {
		this.fitClient = fitClient;
	}
	
    @Override
	public void onConnectionFailed(ConnectionResult result) {
        Log.i("Google Fit Client", "Connection failed. Cause: " + result.toString());
        if (!result.hasResolution()) {
            // Show the localized error dialog
            fitClient.state = AuthState.notAuthenticated;
            try {
            	// The dialog uses request code 0, so its result is not matched by
            	// onActivityResult. Any exception, for example from a missing activity, is
            	// ignored.
            	GooglePlayServicesUtil.getErrorDialog(result.getErrorCode(), fitClient.activity, 0).show();
            } catch (Exception e) {
            	// the error dialog could not be shown; ignore
            }
            return;
        }
        // The failure has a resolution. Resolve it.
        if (!fitClient.authPending) {
            try {
                Log.i("Google Fit Client", "Attempting to resolve failed connection");
                // Set before launching and cleared only in FitClient.onActivityResult, so repeated
                // failures while the resolution is open start nothing new.
                fitClient.authPending = true;
                result.startResolutionForResult(fitClient.activity, fitClient.authRequestId);
            } catch (IntentSender.SendIntentException e) {
                Log.e("Google Fit Client", "Exception while starting resolution activity", e);
            }
        }
    }
}
