/*
 * As a thread, run walks every training, loads fully only those flagged pending, hands each one to
 * TrackUploader and clears the flag on success. Progress and the count go to the bar and label
 * after each pending training. cancel sets a flag that is read between trainings and stops the
 * upload in flight. upload is separate: it sends one file with its time to the sync address and
 * overwrites the local copy with the answer.
 */
package app.upload;

import app.activity2.TrackFiles;
import app.activity2.TrainingProfile;
import app.core.AppCore;
import app.geo.units.Base64Codec;
import app.geo.units.GeoFormat;
import app.net.ProgressBar;
import app.settings2.UserProfile;
import app.text.Strings;
import app.ui.list.WrappedLabel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Vector;

/**
 * Works with the account on the app's own site: as a thread it uploads every training that has
 * not been uploaded there yet; upload() syncs one file (the training plan) both ways.
 */
public class RouteUploader extends Thread {
	static final String syncUrl = "https://www.trackservice.example/" + "services/syncFileV1.jsp";
	ProgressBar progress;
	WrappedLabel messageLabel;
	/**
	 * The upload in flight, kept so cancel, called from another thread, can stop it.
	 */
	TrackUploader current;
	/**
	 * Within run only the last failure is kept; a later success does not clear it.
	 */
	String errorMessage;
	boolean cancelled;

	public RouteUploader(ProgressBar progress, WrappedLabel messageLabel) {
		this.progress = progress;
		this.messageLabel = messageLabel;
	}

	/** Uploads the trainings still marked as not uploaded to the site and marks them. */
	public void run() {
		Vector trainings = TrackFiles.listTracks(null, null);
		int uploaded = 0;
		for (int i = 0; i < trainings.size() && !cancelled; i++) {
			TrainingProfile tp = (TrainingProfile) trainings.elementAt(i);
			// Only the stored profile is read first, so the full load happens just for pending
			// trainings.
			tp.loadXml(null);
			if (!tp.pendingUploadMain) continue;
			tp.load();
			current = new TrackUploader(tp, new ProgressBar(), false, false, UploadSite.GPSSPORT);
			if (current.upload()) {
				uploaded++;
				tp.pendingUploadMain = false;
				tp.saveTrainingXml(null);
			} else
				errorMessage = current.getMessage();
			// i + 1 also counts trainings that were skipped, so after the 3rd of 4 the bar shows
			// 75.
			progress.setProgress((i + 1) * 100 / trainings.size());
			messageLabel.setText(Strings.getString(420) + ": " + uploaded + (errorMessage != null ? "\n" + errorMessage : ""));
		}
		// Set once more after the loop so an empty list or a cancel still ends at 100 with the
		// count shown.
		progress.setProgress(100);
		messageLabel.setText(Strings.getString(420) + ": " + uploaded + (errorMessage != null ? "\n" + errorMessage : ""));
	}

	public void cancel() {
		cancelled = true;
		if (current != null) current.cancel();
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	/**
	 * Sends dir/fileName (if there is one) with its time to the site, which keeps the newer of its
	 * copy and this one and answers with that; the answer replaces dir/fileName.
	 *
	 * @param id the file's number on the site, -1 for the one of that name
	 * @return false with the error message set when the site refuses or cannot be reached
	 */
	public boolean upload(int id, String fileName, String dir) {
		errorMessage = null;
		File file = new File(dir, fileName);
		try {
			// Sized before the exists check: a missing file has length 0, so empty data is sent
			// with modified 0.
			byte[] data = new byte[(int) file.length()];
			if (file.exists()) {
				InputStream in = new FileInputStream(file);
				for (int n = 0; n < data.length;)
					n += in.read(data, n, data.length - n);
				in.close();
			}
			UserProfile profile = AppCore.getInstance().getUserProfile();
			String response = new HttpClient2(progress).request(syncUrl, "usr=" + profile.getEncodedUserName() + "&pwd=" + profile.getEncodedPassword()
					+ "&id=" + id + "&name=" + GeoFormat.urlEncode(fileName) + "&modified=" + (file.exists() ? file.lastModified() : 0)
					+ "&data=" + Base64Codec.encode(data));
			// A cancel during the request drops the answer, so the local file is left as it was.
			if (cancelled) return false;
			if (response.startsWith("ERROR") || response.indexOf("<NOTAUTHENTICATED/>") >= 0) {
				errorMessage = response.startsWith("ERROR") ? response.trim() : Strings.getString(206);
				return false;
			}
			// The site's answer, written as UTF-8 text, always replaces the local file, even when
			// the site kept this copy.
			FileOutputStream out = new FileOutputStream(file);
			out.write(response.getBytes("UTF-8"));
			out.close();
			progress.setProgress(100);
			return true;
		} catch (Exception e) {
			errorMessage = e.toString();
			return false;
		}
	}
}
