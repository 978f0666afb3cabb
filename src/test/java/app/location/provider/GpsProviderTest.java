/*
 * Runs GPS input through the app's provider into a training. The test wires the shadowed
 * LocationManager into GpsProvider and connects with AppCore as the callback. It checks that a
 * simulated satellite status becomes FrwdHeader entries, then sends four fixes and checks the last
 * position and the recorded distance. AppCore and the provider are JVM-wide singletons, so the
 * core is initialized only when its cache is not ready, and the tracker, filter and callback are
 * set here.
 */
package app.location.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.activity2.PointType;
import app.config.AppConfig;
import app.activity2.TrainingProfile;
import app.core.AppCore;
import app.frwd.header.FrwdHeader;
import app.location.model.GeoPoint;
import app.settings.StoragePaths;
import d.a.a.a.b.f.speedtrack.SpeedCalculator;

@RunWith(RobolectricTestRunner.class)
public class GpsProviderTest {

	@Test
	public void fixesFromTheReceiverAreRecorded() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		StoragePaths.setContext(ctx);
		AppCore core = AppCore.getInstance();
		if (!core.isCacheReady())
			core.initialize();
		TrainingProfile tp = new TrainingProfile();
		core.setTracker(tp);
		LocationManager lm = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
		GpsProvider.setServices(lm, null, ctx);
		GpsProvider gps = core.getGpsProvider();
		// the provider and the shutdown flag live as long as the JVM: start from what a new process has
		AppConfig.licenseChecked = false;
		gps.filter = new SpeedCalculator();
		gps.setCallback(core);
		assertTrue(gps.connect());
		// One GPS satellite with svid 12, C/N0 35 dB-Hz, elevation 40° and azimuth 120°, read back
		// below field by field.
		shadowOf(lm).simulateGnssStatus(new GnssStatus.Builder().addSatellite(GnssStatus.CONSTELLATION_GPS,
				12, 35f, 40f, 120f, false, true, true, false, 0f, false, 0f).build());
		ShadowLooper.idleMainLooper();
		FrwdHeader sat = (FrwdHeader) gps.getSatellites2().get(0);
		assertEquals(12, sat.svid);
		assertEquals(35, sat.cn0);
		assertEquals(40, sat.elevation);
		assertEquals(120, sat.azimuth);

		tp.addEvent(PointType.TrainingStart, false);
		GeoPoint p = new GeoPoint();
		p.lat = 52.0;
		p.lon = 13.0;
		for (int i = 0; i < 4; i++) {
			Location l = new Location(LocationManager.GPS_PROVIDER);
			l.setLatitude(p.lat);
			l.setLongitude(p.lon);
			l.setAccuracy(8);
			l.setTime(System.currentTimeMillis());
			shadowOf(lm).simulateLocation(l);
			ShadowLooper.idleMainLooper();
			// Next fix 200 m further north, so the four fixes sent lie at 0, 200, 400 and 600 m.
			p.offsetBy(200, 0);
			Thread.sleep(20);
		}
		gps.disconnect();

		// 200 m steps lock every fix, so each one is a recorded position
		assertEquals(52.0054, gps.getLastPosition().lat, 1e-4);
		assertEquals(600, tp.distance, 1);
	}
}
