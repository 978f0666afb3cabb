package de.alsanor.rungps_uv_full.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.time.Instant;
import java.util.Enumeration;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.activity2.TrainingProfile;
import app.config.AppConfig;
import app.geo.units.GeoFormat;
import app.ui.calendar.InputDialog;
import app.ui.widget.BaseWidget;
import de.alsanor.framework.rungps.coreuv.gui.android.HTMLViewerActivity;
import de.alsanor.rungps_uv_full.report.TrackList;

/**
 * The HTML reports of the pro edition: of a recorded training from its menu in the training log,
 * over a period from the main menu's reports, of the comparison list; their ZIP export; a report
 * cancelled while it runs.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportJobsTest extends AppDriver {

	static final long DAY = 86400000L;

	/** The pro edition, its clock at today; the comparison list of an earlier test is emptied. */
	@Override
	void start() {
		SystemClock.setCurrentTimeMillis(Instant.now().toEpochMilli());
		TrackList.getInstance().clear();
		super.start();
		AppConfig.licenseLevel = 6;
	}

	/**
	 * A walk north from the footer's start button, then stop: a fix each second of the app's clock,
	 * 0.0001 degrees (11 m) apart at 40 km/h, a metre higher each time.
	 */
	TrainingProfile walk(int fixes) throws Exception {
		footer("startButton");
		TrainingProfile tp = core.getTracker();
		assertTrue(tp.getStopwatch().isPrimaryRunning());
		for (int i = 0; i < fixes; i++) {
			Location l = new Location(LocationManager.GPS_PROVIDER);
			l.setLatitude(52.0 + i * 0.0001);
			l.setLongitude(13.0);
			l.setAltitude(40 + i);
			l.setSpeed(11.11f);
			l.setAccuracy(8);
			l.setTime(System.currentTimeMillis());
			shadowOf(lm).simulateLocation(l);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
		footer("startButton");
		waitFor(() -> !tp.getStopwatch().isPrimaryRunning() && tp.getTrainingDir() != null);
		return tp;
	}

	/** Starts a new training from the current-training menu. */
	void newTraining() throws Exception {
		TrainingProfile old = core.getTracker();
		menu("trainingDialog");
		pick("newTrainingConfirm");
		button(true);
		waitFor(() -> core.getTracker() != old);
	}

	File reports() {
		return new File(core.getBaseDir(), "reports");
	}

	/** The page the app opened in its HTML viewer, shown there: its file, read. */
	String opened(String name) throws Exception {
		Intent i;
		do
			i = shadowOf(activity.get()).getNextStartedActivity();
		while (i != null && !HTMLViewerActivity.class.getName().equals(i.getComponent().getClassName()));
		assertNotNull(i);
		File page = new File(reports(), name + ".html");
		assertEquals(page.getPath(), i.getData().getPath());
		HTMLViewerActivity viewer = Robolectric.buildActivity(HTMLViewerActivity.class, i).setup().get();
		WebView web = (WebView) ((ViewGroup) viewer.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(i.getData().toString(), shadowOf(web).getLastLoadedUrl());
		return new String(Files.readAllBytes(page.toPath()), StandardCharsets.UTF_8);
	}

	/** The picture the page links, as the app wrote it beside the page. */
	Bitmap picture(String page, String html, String name) {
		String link = page + "-att/" + name + "-dir/1.png";
		assertTrue(name, html.contains("src=\"" + link + "?rnd="));
		Bitmap b = BitmapFactory.decodeFile(new File(reports(), link).getPath());
		assertNotNull(name, b);
		return b;
	}

	/** Says yes to the ZIP export the app asks for; the archive named in exports/ with its entries. */
	Vector<String> zipped(String name) throws Exception {
		button(true);
		waitFor(() -> current() instanceof InputDialog && "returnToParent".equals(current().title));
		File zip = new File(core.getExportDir(), name + ".zip");
		Vector<String> names = new Vector<String>();
		try (ZipFile z = new ZipFile(zip)) {
			for (Enumeration<? extends ZipEntry> e = z.entries(); e.hasMoreElements();)
				names.add(e.nextElement().getName());
		}
		return names;
	}

	/** The cell after the bold label of a report row. */
	static String cell(String html, String label) {
		String start = "<strong>" + label + "</strong></td><td>";
		int i = html.indexOf(start);
		assertTrue(label + " in " + html, i >= 0);
		i += start.length();
		return html.substring(i, html.indexOf("</td>", i));
	}

	@Test
	public void trainingReportOfARecordedTrainingIsWrittenOpenedAndZipped() throws Exception {
		start();
		TrainingProfile walked = walk(31);
		menu("trainingDialog");
		pick("editTrainingTitle");
		type("Walk (1)");
		menu("trainingLogDialog");
		waitFor(TrainingLogScreen.class);
		tapRow(walked.getTrainingDir());
		waitFor(TrainingMenu2.class);
		tapRow("createReport");
		waitFor(() -> current() instanceof InputDialog && "exportTrainingReportAsZip".equals(current().title));

		// the figures of the walk: 30 s, 300 to 340 m, at 40 km/h from 40 m up to 70 m
		String html = opened("TrainingReport");
		assertEquals("Walk (1)", cell(html, "~106"));
		double km = walked.distance / 1000.0;
		assertTrue(km > 0.3 && km < 0.34);
		assertEquals(GeoFormat.formatDistance(km) + " km", cell(html, "~22"));
		long ms = walked.getStopwatch().getPrimaryDifferenceNow();
		assertEquals(30, ms / 1000.0, 2);
		assertEquals(GeoFormat.formatElapsed(ms), cell(html, "~225"));
		assertEquals(GeoFormat.formatDistanceOneDecimal(walked.maxSpeed) + " km/h", cell(html, "~229"));
		assertEquals(40, Double.parseDouble(cell(html, "~230").replace(" km/h", "")), 4);
		assertEquals(40, Double.parseDouble(cell(html, "~233").replace(" m", "")), 1);
		assertEquals(70, Double.parseDouble(cell(html, "~234").replace(" m", "")), 1);
		assertEquals(350, picture("TrainingReport", html, "speedDiagram.png").getWidth());
		assertEquals(140, picture("TrainingReport", html, "altitudeDiagram.png").getHeight());
		Bitmap map = picture("TrainingReport", html, "map.png");
		assertEquals(350, map.getHeight());
		// the track is drawn in its colour
		boolean blue = false;
		for (int x = 0; x < 350 && !blue; x++)
			for (int y = 0; y < 350 && !blue; y++)
				blue = map.getPixel(x, y) == 0xff0000ff;
		assertTrue(blue);
		assertTrue(new File(reports(), "rungps_v5.css").exists());

		// the file provider hands the page out too
		try (InputStream in = activity.get().getContentResolver().openInputStream(
				Uri.parse("content://de.alsanor.rungps_uv_full.providers/" + new File(reports(), "TrainingReport.html")))) {
			assertEquals(html, new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}

		Vector<String> zip = zipped("TA-Walk 1");
		assertTrue(zip.toString(), zip.contains("TrainingReport.html") && zip.contains("rungps_v5.css")
				&& zip.contains("TrainingReport-att/map.png-dir/1.png"));
	}
}
