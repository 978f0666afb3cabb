/*
 * Uploads one training through a TrackUploader and shows the uploader's message as a toast. init
 * must set the activity beforehand, or no toast appears. upload keeps its uploader in a field so
 * that cancel can stop the transfer it started.
 */
package app.gps;

import android.app.Activity;
import android.widget.Toast;

import app.activity2.TrainingProfile;
import app.core.AppCore;
import app.net.ProgressBar;
import app.upload.TrackUploader;
import app.upload.UploadSite;

/**
 * Uploads a training with its photos (those taken during it under the storage roots, and the
 * media the result dispatcher holds) to the training site and shows the site's answer.
 */
public class PhotoUploadTask {

	/**
	 * Static: shared by every task and set by init.
	 */
	static Activity activity;
	TrackUploader uploader;

	public static void init(Activity a) {
		activity = a;
	}

	public void upload(TrainingProfile training, ProgressBar progress) {
		// a training from the log is read in full first: the photos are picked by its times
		synchronized (training) {
			// The training currently being recorded by the tracker is never loaded here, and a
			// training that already has entries is not loaded twice.
			if (training != AppCore.getInstance().getTracker() && training.getEntries().size() == 0)
				training.load();
		}
		// A new uploader is made on every call, so cancel always refers to the latest upload.
		uploader = new TrackUploader(training, progress, true, true, UploadSite.GPSSPORT);
		uploader.upload();
		// The message is read once upload returns; a null message shows no toast.
		final String message = uploader.getMessage();
		if (activity != null && message != null)
			activity.runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
				}
			});
	}

	public void cancel() {
		// Before any upload, uploader is null and cancel does nothing.
		if (uploader != null) uploader.cancel();
	}
}
