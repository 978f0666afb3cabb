/*
 * Uploads a recorded activity as TCX to a remote service and manages the OAuth access token that
 * authorizes it, keeping the token and its expiry in the user profile across runs. The single
 * shared instance loads both values when the class is initialized. upload checks the token locally
 * with isTokenValid and then with the service; if the check fails, it opens the authorization page
 * and polls until storeToken has put a fresh token into the shared accessToken and tokenExpiry
 * fields. It then converts the activity with TcxWriter, posts it, and moves the caller's
 * ProgressBar to 20, 50 and 100 along the way.
 */
package app.fensanex;

import android.util.Log;

import app.activity2.TrainingProfile;
import app.config.AppConfig;
import app.core.AppCore;
import app.net.ProgressBar;
import app.settings2.UserProfile;
import app.upload.HttpClient2;
import help.HelpLauncher;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Upload activities to Fensanex.com
 */
public class FensanexUploader {
    /**
     * Created eagerly, so the constructor reads the user profile from AppCore the first time the
     * class is used.
     */
    private static FensanexUploader instance = new FensanexUploader();

    /**
     * Empty string when nothing has been stored yet.
     */
    String accessToken;
    /**
     * Absolute expiry time in epoch milliseconds; 0 means no token.
     */
    long tokenExpiry;
    /**
     * Replaced on every upload call and used only by that call.
     */
    ProgressBar progress;

    private FensanexUploader() {
        UserProfile storage = AppCore.getInstance().getUserProfile();
        accessToken = storage.getExtendedString("fensanexAccessToken", "");
        tokenExpiry = storage.getExtendedLong("fensanexAccessTokenExpiryTimestamp", 0);
    }

    public static FensanexUploader getInstance() {
        return instance;
    }

    /**
     * Returns true both on success and when the activity is skipped because it has a manual
     * duration, fewer than 10 entries, no first position or no written trackpoints. Returns false
     * when no token is obtained, when the TCX conversion fails, or when the response lacks
     * "activityids".
     */
    public boolean upload(TrainingProfile data, ProgressBar bar) {
        progress = bar;

        boolean authenticated = isTokenValid();
        if (authenticated) {
            // A separate ProgressBar keeps this token check from moving the caller's bar.
            HttpClient2 client = new HttpClient2(new ProgressBar());
            String result = client.request("https://api.fensanex.com/v1/auth/" + accessToken, null);
            // Reset so that only a parsed token longer than 10 characters counts as authenticated.
            authenticated = false;
            if (result != null) {
                try {
                    JSONObject tokenInfo = new JSONObject(result);
                    // getString throws JSONException when the key is missing, which the catch
                    // below treats as not authenticated.
                    String token = tokenInfo.getString("token");
                    authenticated = token != null && token.length() > 10;
                } catch (JSONException e) {
                    authenticated = false;
                }
            }
        }

        if (!authenticated) {
            HelpLauncher.openUrl("https://secure.fensanex.com/oauth2/authenticate?response_type=token&client_id=YOUR_CLIENT_ID&secret=YOUR_CLIENT_SECRET&redirect_uri=http://www.trackapp.example/fensanex/", true);

            // Fensanex API returns access_token in return uri
            // Wait up to one minute for access_token to be stored from the redirect url
            for (int i = 0; !isTokenValid() && i < 60 * 2; i++) {
                // An interruption is swallowed and polling continues; each 500 ms sleep over 120
                // rounds gives the one-minute limit.
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                }
            }
        }

        // Also reached when the wait ran out without storeToken being called.
        if (!isTokenValid())
            return false;
        progress.setProgress(20);

        // Upload activity; activities without enough track data are skipped without error
        if (data.isManualDuration() || data.getEntries().size() < 10 || data.getFirstPosition() == null)
            return true;
        TcxWriter writer = new TcxWriter();
        String activity = writer.toXml(data);

        // Check output
        if (writer.getTrackpointCount() == 0)
            return true;
        // toXml reports a failure as a string starting with "ERROR" instead of throwing.
        if (activity.startsWith("ERROR"))
            return false;
        progress.setProgress(50);

        String response = null;
        try {
            // The access token travels in the query string.
            String serviceUrl = "https://api.fensanex.com/v1/my/activities?access_token=" + accessToken;
            Map<String,String> headers = new HashMap<>();
            // The XML declaration is prepended here, in front of the writer's output.
            response = post(serviceUrl, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + activity, "application/vnd.garmin.tcx+xml");
        } catch (UnsupportedEncodingException e2) {
            e2.printStackTrace();
        }

        // Set to 100 whether or not the post succeeded.
        progress.setProgress(100);

        Log.d(AppConfig.appName, "response " + response);
        // An IOException in post yields an "ERROR: …" body, and an encoding failure leaves
        // response null; both return false here.
        return response != null && response.toLowerCase(Locale.ENGLISH).contains("activityids");
    }

    /**
     * Uses a new DefaultHttpClient for each call and reads the whole response body, ending every
     * line with "\n". It returns "ERROR: " plus the message on an IOException instead of throwing.
     * Only the UnsupportedEncodingException from building the entity propagates to the caller.
     */
    private String post(String url, String data, String contentType) throws UnsupportedEncodingException {
        String response = "";
        try {
            HttpPost httppost = new HttpPost(url);
            StringEntity entity = new StringEntity(data, "UTF-8");
            entity.setContentType(contentType + ";charset=UTF-8");
            entity.setContentEncoding(new BasicHeader(HTTP.CONTENT_TYPE, contentType + ";charset=UTF-8"));
            httppost.setEntity(entity);
            HttpClient httpclient = new DefaultHttpClient();
            // Android keeps an older SSLSocketFactory of this library in the platform, which is
            // found before the library's own: it is registered as the older kind of factory it is
            httpclient.getConnectionManager().getSchemeRegistry().register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
            HttpResponse httpResponse = httpclient.execute(httppost);

            InputStream inputStream = httpResponse.getEntity().getContent();
            // InputStreamReader uses the platform default charset to decode the response.
            LineNumberReader reader = new LineNumberReader(new InputStreamReader(inputStream));
            StringBuilder sb = new StringBuilder();

            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line).append("\n");
            }
            reader.close();
            inputStream.close();
            response = sb.toString();
        } catch (IOException e) {
            e.printStackTrace();
            response = "ERROR: " + e.getMessage();
        }
        return response;
    }

    /**
     * Compares the current time with the stored absolute expiry, so a token restored from the
     * profile expires correctly after a restart.
     */
    public boolean isTokenValid() {
        return tokenExpiry != 0 && accessToken != null && accessToken.length() != 0 && System.currentTimeMillis() < tokenExpiry;
    }

    /**
     * Accepts only URLs starting with the redirect prefix. For a URL ending in
     * "#access_token=abc&expires_in=3600", it stores token "abc" that expires 3600 s from now.
     * Returns false if either parameter is missing.
     */
    public boolean storeToken(String url) {
        if (!url.startsWith("http://www.trackapp.example/fensanex/"))
            return false;

        int tokenStart = url.indexOf("access_token=");
        // indexOf returns -1 when the parameter is absent; position 0 cannot occur after the
        // prefix check.
        if (tokenStart <= 0)
            return false;

        String token = url.substring(tokenStart + "access_token=".length());
        int tokenEnd = token.indexOf('&');
        // Without a following '&', the token runs to the end of the URL.
        if (tokenEnd > 0)
            token = token.substring(0, tokenEnd);

        int expiryStart = url.indexOf("expires_in=");
        if (expiryStart <= 0)
            return false;

        String expiryStr = url.substring(expiryStart + "expires_in=".length());
        int expiryEnd = expiryStr.indexOf('&');
        // A non-numeric value throws NumberFormatException before any field changes, so the
        // previous token stays in place.
        int expiryInSeconds = Integer.parseInt(expiryEnd > 0 ? expiryStr.substring(0, expiryEnd) : expiryStr);

        Calendar expiry = Calendar.getInstance();
        expiry.add(Calendar.SECOND, expiryInSeconds);

        // Updated in memory first, so the polling loop in upload sees the new token on its next
        // isTokenValid check; both values are then persisted as strings.
        accessToken = token;
        tokenExpiry = expiry.getTimeInMillis();
        UserProfile profile = AppCore.getInstance().getUserProfile();
        profile.setExtendedParameter("fensanexAccessToken", accessToken);
        profile.setExtendedParameter("fensanexAccessTokenExpiryTimestamp", String.valueOf(tokenExpiry));
        return true;
    }
}
