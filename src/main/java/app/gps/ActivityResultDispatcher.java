/*
 * Keeps one shared instance that starts the picker on the activity and collects what comes back.
 * setActivity must run first: pickImage starts the picker on that activity, and add opens each
 * image through its content resolver. dispatchResult adds every URI of a successful result. Both
 * lists keep growing across picks until clear empties them.
 */
package app.gps;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import app.config.AppConfig;

/**
 * Starts the image picker (request code 102) and collects what the user picked: the media URIs
 * for the upload and small bitmaps for the preview.
 */
public class ActivityResultDispatcher {

	/**
	 * Static, so every call shares the activity that was set last.
	 */
	static Activity activity;
	/**
	 * Created eagerly; getInstance always returns this same object.
	 */
	static ActivityResultDispatcher instance = new ActivityResultDispatcher();

	/**
	 * add fills mediaUris and bitmaps together. A URI whose image cannot be decoded still stays in
	 * mediaUris, so the two lists may differ in length and index.
	 */
	List<Uri> mediaUris = new ArrayList<Uri>();
	List<Bitmap> bitmaps = new ArrayList<Bitmap>();

	public static void setActivity(Activity a) {
		activity = a;
	}

	public static ActivityResultDispatcher getInstance() {
		return instance;
	}

	public void pickImage(boolean multiple) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multiple);
		// 102 is the request code the picker's result carries back.
		activity.startActivityForResult(intent, 102);
	}

	public void dispatchResult(int requestCode, int resultCode, Intent data) {
		// Cancelled picks and results without data change nothing.
		if (resultCode != Activity.RESULT_OK || data == null) return;
		// Several picked images arrive as ClipData items; a single one arrives only through
		// getData.
		if (data.getClipData() != null) {
			for (int i = 0; i < data.getClipData().getItemCount(); i++)
				add(data.getClipData().getItemAt(i).getUri());
		} else if (data.getData() != null) {
			add(data.getData());
		}
	}

	synchronized void add(Uri uri) {
		mediaUris.add(uri);
		// With a sample size of 8 the decoder reads every eighth pixel per side, so a 4000 x 3000
		// photo becomes about 500 x 375.
		BitmapFactory.Options o = new BitmapFactory.Options();
		// a preview needs only a fraction of the picture
		o.inSampleSize = 8;
		try {
			InputStream in = activity.getContentResolver().openInputStream(uri);
			Bitmap b = BitmapFactory.decodeStream(in, null, o);
			in.close();
			// decodeStream yields null for data it cannot decode; such an image gets no preview.
			if (b != null) bitmaps.add(b);
		} catch (Exception e) {
			// Failures are only logged; the URI added above remains.
			Log.e(AppConfig.appName, "Cannot read picked image", e);
		}
	}

	/**
	 * Holds the same lock as add, so a clear never interleaves with an add that is halfway
	 * through.
	 */
	public synchronized void clear() {
		mediaUris.clear();
		bitmaps.clear();
	}

	/**
	 * getPhotos and getMediaUris return the same live list, not a copy, so later picks and clear
	 * show through it.
	 */
	public List<Uri> getPhotos() {
		return mediaUris;
	}

	public List<Uri> getMediaUris() {
		return mediaUris;
	}

	public List<Bitmap> getBitmaps() {
		return bitmaps;
	}
}
