/*
 * Builds a multipart/form-data body from form fields and one file, then streams it over
 * HttpURLConnection with a length fixed in advance. The head bytes, the file and the closing
 * boundary must therefore be written in that order and add up to exactly that length. Progress
 * goes to the ProgressBar given at construction, and timeout is read at call time. The whole
 * answer is read into memory and decoded as UTF-8.
 */
package app.upload;

import app.config.AppConfig;
import app.core.AppCore;
import app.geo.units.Base64Codec;
import app.net.ProgressBar;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;

/**
 * Sends one file with form fields as a multipart/form-data POST and returns the answer's body.
 * Progress runs from 30 to 90 while the file is sent.
 */
public class MultipartUploader {
	/**
	 * Separates the parts, and the same value goes in the Content-Type header so the server can
	 * split the body.
	 */
	static final String BOUNDARY = "----UploadBoundary7d93b2a1c4";
	ProgressBar progress;
	/** Connect and read timeout in milliseconds, 0 for none. */
	public int timeout;

	public MultipartUploader(ProgressBar progress) {
		this.progress = progress;
	}

	public String uploadFile(String filePath, String fileName, Map params, String url, String fieldName, String user, String password) throws Exception {
		return uploadFileLimited(filePath, fileName, params, url, "application/octet-stream", fieldName, user, password, Long.MAX_VALUE);
	}

	/**
	 * As uploadFile, with the file's content type; limit is the largest file in bytes the site
	 * takes: a larger file is not sent, an IOException tells its size. user and password, when
	 * given, are sent as HTTP Basic authentication.
	 */
	public String uploadFileLimited(String filePath, String fileName, Map params, String url, String contentType, String fieldName, String user, String password, long limit) throws Exception {
		File file = new File(filePath);
		// Checked before any connection is made, so an oversized file costs no request; uploadFile
		// passes Long.MAX_VALUE, which lets every size through.
		if (file.length() > limit)
			throw new IOException(fileName + ": " + file.length() + " bytes, more than " + limit);
		StringBuilder head = new StringBuilder();
		for (Iterator i = params.entrySet().iterator(); i.hasNext();) {
			Map.Entry e = (Map.Entry) i.next();
			head.append("--").append(BOUNDARY).append("\r\nContent-Disposition: form-data; name=\"").append(e.getKey())
					.append("\"\r\n\r\n").append(e.getValue()).append("\r\n");
		}
		head.append("--").append(BOUNDARY).append("\r\nContent-Disposition: form-data; name=\"").append(fieldName)
				.append("\"; filename=\"").append(fileName).append("\"\r\nContent-Type: ").append(contentType).append("\r\n\r\n");
		// The fixed length counts bytes, not chars, so head and tail are encoded first; a
		// non-ASCII field or file name takes more bytes than chars.
		byte[] start = head.toString().getBytes("UTF-8");
		byte[] end = ("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8");

		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(timeout);
		conn.setReadTimeout(timeout);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		// Must equal the bytes written later; if the file's size changes before the copy loop, the
		// stream throws on too many bytes or on close with too few.
		conn.setFixedLengthStreamingMode(start.length + file.length() + end.length);
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
		conn.setRequestProperty("REFERER", AppConfig.websiteUrl);
		conn.setRequestProperty("USER-AGENT", AppConfig.appName + " for Android " + AppCore.VERSION + " build " + AppCore.launchCount);
		if (user != null && password != null)
			conn.setRequestProperty("Authorization", "Basic " + Base64Codec.encode((user + ":" + password).getBytes("UTF-8")));

		OutputStream out = conn.getOutputStream();
		out.write(start);
		byte[] buffer = new byte[8192];
		long sent = 0;
		InputStream in = new FileInputStream(file);
		try {
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
				sent += n;
				// Maps sent bytes onto 30..90: with half of the file sent, this gives 30 + 30 =
				// 60; Math.max keeps the division away from zero.
				progress.setProgress(30 + (int) (sent * 60 / Math.max(1, file.length())));
			}
		} finally {
			in.close();
		}
		out.write(end);
		out.close();

		// Getting the input stream completes the request and waits for the answer; an HTTP error
		// status makes it throw.
		InputStream answer = conn.getInputStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (int n; (n = answer.read(buffer)) > 0;)
			body.write(buffer, 0, n);
		answer.close();
		progress.setProgress(90);
		return body.toString("UTF-8");
	}
}
