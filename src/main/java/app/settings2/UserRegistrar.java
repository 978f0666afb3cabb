/*
 * Checks candidate account names and passwords against local character rules and sends a
 * registration request to a fixed service URL. register encodes each field in Base64 and adds a
 * token that LicenseChecker derives from the name and password. It returns the number found
 * between brackets in the server's reply.
 */
package app.settings2;

import app.config.AppConfig;
import app.net.ProgressBar;
import app.upload.HttpClient2;
import app.geo.units.Base64Codec;
import app.util.TextBuilder;
import license.LicenseChecker;

import java.util.regex.Pattern;

public class UserRegistrar {
	static final String registerUrl;

	static {
		String appName = AppConfig.appName;
		registerUrl = "https://www.tracking-service.example/" + "services/registerV1.jsp";
	}

	public boolean isValidPassword(String pwd) {
		if (pwd.length() < 6)
			return false;
		// Allowed characters are ASCII letters, digits and - _ . $ # % ~ : *, so "abc12!" fails on
		// the "!".
		if (!Pattern.matches("^[a-zA-Z0-9\\-_\\.\\$\\#\\%\\~:\\*]*$", pwd))
			return false;
		return true;
	}

	public boolean isValidUsername(String userName) {
		if (userName.length() < 3)
			return false;

		String expr = "^[a-zA-Z0-9\\-_\\.]*$";
		if (!Pattern.matches(expr, userName))
			return false;

		if (userName.startsWith(".") || userName.endsWith("."))
			return false;

		// The regex already limits names to ASCII, so this rejects names that start with "-" or
		// "_", such as "_bob". The check above has already refused "bob." and ".bob".
		if (!Character.isLetterOrDigit(userName.charAt(0)))
			return false;

		return true;
	}
	
	public int register(String userName, String password, String email,
			boolean wantsPublicPositions) {
		ProgressBar pb = new ProgressBar();
		HttpClient2 hc = new HttpClient2(pb);
		String message = "";
		message = TextBuilder.newBuilder(message).append("usr=").append(
				Base64Codec.encode(userName.getBytes()))
				.append("&").toString();
		message = TextBuilder.newBuilder(message).append("pwd=").append(
				Base64Codec.encode(password.getBytes()))
				.append("&").toString();
		message = TextBuilder.newBuilder(message).append("email=").append(
				Base64Codec.encode(email.getBytes()))
				.append("&").toString();
		// The wantsPublicPositions flag is sent under the newsletter parameter as "true" or
		// "false".
		message = message + "newsletter=" + wantsPublicPositions
				+ "&";
		LicenseChecker lc = new LicenseChecker();

		String mes = userName + password;
		String macs = lc.hashToken(mes, 8, 12 + 7 + 14);
		message = TextBuilder.newBuilder(message).append("m=").append(
				Base64Codec.encode(macs.getBytes())).toString();
		String s = hc.request(registerUrl, message);
		if (s == null)
			return 0;

		String lookFor = "[";
		// The code is taken from between the first "[" and the next "]", so a reply containing
		// "[17]" yields 17. A null reply, or text that is not an integer, yields 0.
		int i = s.indexOf(lookFor);
		if (i >= 0)
			s = s.substring(i + 1);

		lookFor = "]";
		i = s.indexOf(lookFor);
		if (i >= 0)
			s = s.substring(0, i);

		int errCode = 0;

		try {
			errCode = Integer.parseInt(s);
		} catch (NumberFormatException e) {
		}

		return errCode;
	}
}
