/*
 * Launches the app the way a device would. It starts the local server, grants location and storage
 * permissions, enables the GPS provider, then builds TrainerUV and the service TrainerUV asked
 * for. The window decor is then measured, laid out and drawn thirty times at 480x800. Each round
 * advances the main looper by 100 ms and sleeps 100 ms of real time, so the app's worker threads
 * also progress. The bitmap is reused, so the saved PNG is the last frame drawn.
 */
package de.alsanor.rungps_uv_full;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the stand-in server, then the app as a device would (TrainerUV, then the service it asks for), lets it run for a
 * few seconds and writes what the screen shows to target/start.png. Run with
 * mvn -B test -Dtest=StartRunner -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRunner {

	@Test
	public void start() throws Exception {
		standin.StandInServer.start();
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
		shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		TrainerUV trainer = Robolectric.buildActivity(TrainerUV.class).setup().get();
		// getNextStartedService returns the intent that TrainerUV passed to startService during
		// setup, so the service runs with exactly that intent.
		Robolectric.buildService(TrainerUVService.class, shadowOf(app).getNextStartedService())
				.create().startCommand(0, 1);

		int w = 480, h = 800;
		View v = trainer.getWindow().getDecorView();
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		for (int i = 0; i < 30; i++) {
			v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
			v.layout(0, 0, w, h);
			// Robolectric's paused main looper runs posted messages only when it is idled. The
			// real sleep that follows gives the app's own threads time as well.
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
			Thread.sleep(100);
			// the first draw sizes the screen and opens the first user screen
			v.draw(new Canvas(b));
		}
		// The path is relative to the working directory, which is the project root under Maven,
		// where target already exists.
		try (FileOutputStream o = new FileOutputStream("target/start.png")) {
			b.compress(Bitmap.CompressFormat.PNG, 100, o);
		}
	}
}
