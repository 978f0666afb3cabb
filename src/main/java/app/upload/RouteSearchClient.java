/*
 * Posts the user and password, each Base64-encoded, to a fixed login address and reads the answer
 * text. A leading ERROR, a missing success tag or the presence of that tag decides what login
 * returns.
 */
package app.upload;

import app.geo.units.Base64Codec;
import app.net.ProgressBar;
import app.text.Strings;

import java.io.UnsupportedEncodingException;

/**
 * Checks an account of the app's own site before anything is sent to it.
 */
public class RouteSearchClient {
	static final String loginUrl = "https://www.trackservice.example/" + "services/loginV1.jsp";

	/**
	 * @return null when the site accepts user and password, else the text to show: the site's
	 *         error, or text 206 when it refuses the account
	 */
	public String login(String user, String password, UploadSite site) {
		String response;
		try {
			response = new HttpClient2(new ProgressBar()).request(loginUrl,
					"usr=" + Base64Codec.encode(user.getBytes("UTF-8")) + "&pwd=" + Base64Codec.encode(password.getBytes("UTF-8")));
		} catch (UnsupportedEncodingException e) {
			return e.getMessage();
		}
		if (response.startsWith("ERROR")) return response.trim();
		// Any answer without the tag, an empty one included, is treated as a refused account.
		if (response.indexOf("<SUCCESS/>") < 0) return Strings.getString(206);
		return null;
	}
}
