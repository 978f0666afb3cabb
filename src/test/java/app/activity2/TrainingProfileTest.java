/*
 * Robolectric tests that record trainings through AppCore with synthetic fixes and events. They
 * then check the files written, the values restored by loading, the four exports and trimming.
 * setUp makes a fresh profile the core's tracker, started in a second of its own. The helpers set
 * Robolectric's clock to wall time before every event or fix.
 */
package app.activity2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileReader;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.os.SystemClock;

import app.core.AppCore;
import app.gpx.GpxParser;
import app.location.model.GeoPoint;
import app.location.model.GpsFix;
import app.places.search.Waypoint;
import app.places.search.WaypointScope;
import app.settings.StoragePaths;
import app.xml.XmlElement;

@RunWith(RobolectricTestRunner.class)
public class TrainingProfileTest {

	AppCore core;
	TrainingProfile tp;

	@Before
	public void setUp() throws Exception {
		StoragePaths.setContext(RuntimeEnvironment.getApplication());
		core = AppCore.getInstance();
		// The core is initialized once per process and then shared by every test.
		if (!core.isCacheReady())
			core.initialize();
		// training directories are named by the start second: start in a second of our own
		Thread.sleep(1000 - System.currentTimeMillis() % 1000);
		tp = new TrainingProfile();
		core.setTracker(tp);
	}

	/**
	 * Robolectric rewrites System.currentTimeMillis() inside android.* classes (u.Y() is one) to
	 * its own clock; keep that clock on the wall time the app reads elsewhere (new Date()).
	 */
	static void now() {
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
	}

	void event(PointType type) {
		now();
		tp.addEvent(type, false);
	}

	/** Feeds fix i as the GPS provider hands it to AppCore: 55.6 m north of fix i-1. */
	void fix(int i) throws Exception {
		now();
		GpsFix f = new GpsFix();
		// filterValue grows by 55.6 per fix, like the position, so the distance checks below
		// expect exact multiples of 55.6.
		f.latitude = 52.0 + i * 0.0005;
		f.longitude = 13.0;
		f.rawAltitude = 30 + i;
		f.valid = f.locked = true;
		f.accuracy = 4;
		f.satelliteCount = 8;
		f.uncertainty = 12.0;
		f.filterValue = i * 55.6;
		f.receivedAt = System.currentTimeMillis();
		core.addTrack(f);
		// The 20 ms pause keeps consecutive fixes at different receive times.
		Thread.sleep(20);
	}

	void stop() {
		event(PointType.TrainingStop);
		tp.stopTraining();
	}

	@Test
	public void recordedTrainingIsWrittenAndLoadsBack() throws Exception {
		// Seven fixes with a lap after the fourth: the whole training covers 6 steps, and the
		// first lap, fixes 0 to 3, covers 3 steps.
		event(PointType.TrainingStart);
		for (int i = 0; i < 4; i++)
			fix(i);
		event(PointType.Lap);
		for (int i = 4; i < 7; i++)
			fix(i);
		Waypoint wp = new Waypoint();
		wp.name = "spring";
		wp.scope = WaypointScope.training;
		// The waypoint is in the list when the training stops, then removed, so only loading the
		// training folder can bring it back.
		core.getWaypoints().add(wp);
		stop();
		core.getWaypoints().remove(wp);

		String dir = tp.getTrainingDir();
		for (String f : new String[] { "data.gpb", "training.xml", "training.quk" })
			assertTrue(f, new File(dir, f).exists());
		assertEquals(6 * 55.6, tp.distance, 1e-6);
		long time = tp.getStopwatch().getPrimaryDifferenceNow();
		assertTrue(time >= 120);

		TrainingProfile back = new TrainingProfile();
		// The test expects null from a successful load.
		assertNull(back.loadFrom(dir));
		assertEquals(tp.distance, back.distance, 1e-9);
		assertEquals(tp.distance, back.savedDistance, 1e-9);
		assertEquals(time, back.savedTime);
		// Allows a difference of 50, because the reloaded stopwatch is read a moment later.
		assertEquals(time, back.getStopwatch().getPrimaryDifferenceNow(), 50);
		assertEquals(1, back.getLaps().size());
		assertEquals(3 * 55.6, ((Lap) back.getLaps().get(0)).distance, 1e-6);
		// the training's waypoints come back from its own folder
		Waypoint loaded = null;
		for (Waypoint w : core.getWaypoints())
			if (w.scope == WaypointScope.training)
				loaded = w;
		assertEquals("spring", loaded.name);
		// Removed because the waypoint list lives in the shared core.
		core.getWaypoints().remove(loaded);
	}

	@Test
	public void exportsLandInExportDirAndGpxReadsBack() throws Exception {
		// A stop and restart between fixes 2 and 3 must split the GPX track into segments of 3 and
		// 2 points. All 5 points must still read back with their exact coordinates and altitudes.
		tp.setName("Morning run");
		event(PointType.TrainingStart);
		for (int i = 0; i < 3; i++)
			fix(i);
		event(PointType.TrainingStop);
		event(PointType.TrainingStart);
		for (int i = 3; i < 5; i++)
			fix(i);
		stop();

		String exports = core.getExportDir();
		// Every export call returns a path; each file must be non-empty and sit directly in the
		// core's export directory.
		String[] paths = { tp.exportCsv(), tp.exportGpxFile(), tp.exportKml(), tp.exportTcx() };
		for (String path : paths) {
			assertEquals(exports, new File(path).getParent());
			assertTrue(path, new File(path).length() > 0);
		}

		String gpx = paths[1];
		GpxParser parser = new GpxParser();
		parser.parseFile(gpx);
		assertEquals("Morning run", parser.getName());
		Vector<GeoPoint> points = parser.getPoints();
		assertEquals(5, points.size());
		for (int i = 0; i < 5; i++) {
			assertEquals(52.0 + i * 0.0005, points.get(i).lat, 0);
			assertEquals(13.0, points.get(i).lon, 0);
			assertEquals(30 + i, points.get(i).alt, 0);
		}
		// the restart begins a new segment at its first point
		XmlElement trk = parse(gpx).getChild("trk");
		Vector<XmlElement> segs = new Vector<XmlElement>();
		for (XmlElement e : trk.getChildren())
			if (e.getName().equals("trkseg"))
				segs.add(e);
		assertEquals(2, segs.size());
		assertEquals(3, segs.get(0).getChildren().size());

		// TCX: the Creator's Version is not nested in ProductID
		XmlElement creator = parse(paths[3])
				.getChild("Activities").getChild("Activity").getChild("Creator");
		assertEquals("897287", creator.getChild("ProductID").getText());
		assertTrue(creator.getChild("ProductID").getChildren().isEmpty());
		assertNotNull(creator.getChild("Version"));
	}

	@Test
	public void trimEntriesCutsTheEndAndKeepsBackup() throws Exception {
		event(PointType.TrainingStart);
		for (int i = 0; i < 3; i++)
			fix(i);
		// The 1.5 s pause puts fixes 3 and 4 in a later second than fixes 0 to 2.
		Thread.sleep(1500);
		for (int i = 3; i < 5; i++)
			fix(i);
		stop();
		File gpb = new File(tp.getTrainingDir(), "data.gpb");
		long size = gpb.length();

		// trimEntries(1) is expected to drop the last two fixes, leaving 3 positions and 2 steps
		// of distance. The previous data must remain in data.gpb.1.bak, at least as large as
		// before.
		TrainingProfile trimmed = tp.trimEntries(1);
		File bak = new File(tp.getTrainingDir(), "data.gpb.1.bak");
		assertTrue(bak.exists());
		assertTrue(bak.length() >= size);
		assertTrue(gpb.length() < size);
		assertEquals(2 * 55.6, trimmed.distance, 1e-6);
		int positions = 0;
		for (Object e : trimmed.getEntries())
			if (((TrackPoint) e).type == PointType.Position)
				positions++;
		assertEquals(3, positions);
	}

	static XmlElement parse(String file) throws Exception {
		XmlElement root = new XmlElement();
		FileReader r = new FileReader(file);
		root.parse(r, 1);
		r.close();
		return root;
	}
}
