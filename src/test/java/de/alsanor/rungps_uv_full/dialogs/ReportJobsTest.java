/*
 * Tests the HTML reports end to end: recording walks with simulated GPS fixes, naming them,
 * closing them with a new training, and creating the reports from the log, the main menu and the
 * comparison list. Each report must be opened through an intent to HTMLViewerActivity that points
 * at reports/<Name>.html. The test loads that page in the viewer, reads the file, and compares its
 * table cells with the recorded profile's figures as GeoFormat formats them. Pictures must be
 * written beside the page under <page>-att/<name>-dir/1.png. The ZIP export must land in the
 * export directory. A report whose worker is blocked must leave no page and open no viewer when it
 * is cancelled.
 */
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
import android.view.ViewGroup;
import android.webkit.WebView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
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

	/** The pro edition; the comparison list of an earlier test is emptied. */
	@Override
	protected void start() {
		// TrackList is a singleton that outlives each test, so it is emptied before the app
		// starts; the licence level is raised only after start().
		TrackList.getInstance().clear();
		super.start();
		AppConfig.licenseLevel = 6;
	}

	/** A walk north from the footer's start button: a fix every 0.3 s, 0.0005 degrees (56 m) apart, then stop. */
	TrainingProfile walk(int fixes) throws Exception {
		footer("startButton");
		TrainingProfile tp = core.getTracker();
		assertTrue(tp.getStopwatch().isPrimaryRunning());
		for (int i = 0; i < fixes; i++) {
			Location l = new Location(LocationManager.GPS_PROVIDER);
			l.setLatitude(52.0 + i * 0.0005);
			l.setLongitude(13.0);
			l.setAltitude(40 + i);
			l.setAccuracy(8);
			l.setTime(System.currentTimeMillis());
			shadowOf(lm).simulateLocation(l);
			idle();
			Thread.sleep(300);
		}
		footer("startButton");
		// The training counts as finished once its stopwatch has stopped and it has a directory in
		// the log.
		waitFor(() -> !tp.getStopwatch().isPrimaryRunning() && tp.getTrainingDir() != null);
		return tp;
	}

	/** Names the current training. */
	void name(String title) throws Exception {
		// The title input is picked from the current-training menu and filled with type().
		menu("trainingDialog");
		pick("editTrainingTitle");
		type(title);
	}

	/** Puts the training on the comparison list from its menu in the training log. */
	void compare(TrainingProfile tp) throws Exception {
		// After an earlier compare() the log dialog is still shown, so its goToTrainingLog row is
		// used instead of the main menu.
		if (current() instanceof TrainingLogDialog)
			tapRow("goToTrainingLog");
		else
			menu("trainingLogDialog");
		waitFor(TrainingLogScreen.class);
		// Log rows are identified by the training's directory.
		tapRow(tp.getTrainingDir());
		waitFor(TrainingMenu2.class);
		tapRow("compare");
		waitFor(TrainingLogDialog.class);
	}

	/** Starts a new training from the current-training menu. */
	void newTraining() throws Exception {
		// Compares by identity: the wait ends once the core holds a different tracker object.
		TrainingProfile old = core.getTracker();
		menu("trainingDialog");
		pick("newTrainingConfirm");
		button(true);
		waitFor(() -> core.getTracker() != old);
	}

	File reports() {
		return new File(core.getBaseDir(), "reports");
	}

	/** What the app asked its HTML viewer to show, if anything. */
	Intent viewed() {
		Intent i;
		// Drains the queue of started activities until it finds the viewer; other intents taken on
		// the way are lost. Returns null when there is none.
		do
			i = shadowOf(activity.get()).getNextStartedActivity();
		while (i != null && !HTMLViewerActivity.class.getName().equals(i.getComponent().getClassName()));
		return i;
	}

	/** The page the app opened in its HTML viewer, shown there: its file, read. */
	String opened(String name) throws Exception {
		Intent i = viewed();
		assertNotNull(i);
		File page = new File(reports(), name + ".html");
		// The intent's data path must be exactly the page file in the reports directory.
		assertEquals(page.getPath(), i.getData().getPath());
		HTMLViewerActivity viewer = Robolectric.buildActivity(HTMLViewerActivity.class, i).setup().get();
		WebView web = (WebView) ((ViewGroup) viewer.findViewById(android.R.id.content)).getChildAt(0);
		// The viewer must have loaded the intent's URI into its WebView, which is the first child
		// of the content frame.
		assertEquals(i.getData().toString(), shadowOf(web).getLastLoadedUrl());
		return new String(Files.readAllBytes(page.toPath()), StandardCharsets.UTF_8);
	}

	/** The picture the page links, as the app wrote it beside the page. */
	Bitmap picture(String page, String html, String name) {
		String link = page + "-att/" + name + "-dir/1.png";
		// The page must reference the picture with a query appended after ?rnd=. decodeFile gives
		// null for a missing or unreadable file, which fails the check below.
		assertTrue(name, html.contains("src=\"" + link + "?rnd="));
		Bitmap b = BitmapFactory.decodeFile(new File(reports(), link).getPath());
		assertNotNull(name, b);
		return b;
	}

	/** Says yes to the ZIP export the app asks for; the archive named in exports/ with its entries. */
	Vector<String> zipped(String name) throws Exception {
		button(true);
		// After the yes, the export is complete once an InputDialog titled returnToParent is
		// shown.
		waitFor(() -> current() instanceof InputDialog && "returnToParent".equals(current().title));
		File zip = new File(core.getExportDir(), name + ".zip");
		Vector<String> names = new Vector<String>();
		// Entry names are collected in archive order; the archive is closed even if reading fails.
		try (ZipFile z = new ZipFile(zip)) {
			for (Enumeration<? extends ZipEntry> e = z.entries(); e.hasMoreElements();)
				names.add(e.nextElement().getName());
		}
		return names;
	}

	/** The cell after the bold label of a report row. */
	static String cell(String html, String label) {
		// Uses the first occurrence of the label. For <strong>L</strong></td><td>5 km</td> it
		// returns 5 km, the text up to the next </td>.
		String start = "<strong>" + label + "</strong></td><td>";
		int i = html.indexOf(start);
		assertTrue(label + " in " + html, i >= 0);
		i += start.length();
		return html.substring(i, html.indexOf("</td>", i));
	}

	@Test
	public void trainingReportOfARecordedTrainingIsWrittenOpenedAndZipped() throws Exception {
		start();
		TrainingProfile walked = walk(9);
		name("Walk (1)");
		newTraining();
		menu("trainingLogDialog");
		waitFor(TrainingLogScreen.class);
		tapRow(walked.getTrainingDir());
		waitFor(TrainingMenu2.class);
		tapRow("createReport");
		// Creating the report ends on an InputDialog offering the ZIP export; only then is the
		// page read.
		waitFor(() -> current() instanceof InputDialog && "exportTrainingReportAsZip".equals(current().title));

		// the figures of the walk: 8 steps of 56 m in about 3 s (the first fixes may fall before the start)
		String html = opened("TrainingReport");
		assertEquals("Walk (1)", cell(html, "~106"));
		double km = walked.distance / 1000.0;
		assertTrue("" + km, km > 0.27 && km < 0.45);
		assertEquals(GeoFormat.formatDistance(km) + " km", cell(html, "~22"));
		long ms = walked.getStopwatch().getPrimaryDifferenceNow();
		assertTrue("" + ms, ms > 2700 && ms < 15000);
		assertEquals(GeoFormat.formatElapsed(ms), cell(html, "~225"));
		// ms / 1000 is integer division, so the expected speed uses whole seconds: 0.4 km over
		// 3400 ms gives 0.4 / (3 / 3600.0) = 480 km/h.
		assertEquals(GeoFormat.formatDistanceOneDecimal(km / (ms / 1000 / 3600.0)) + " km/h", cell(html, "~230"));
		assertEquals(GeoFormat.heightWhole(walked.minAltitude) + " m", cell(html, "~233"));
		assertEquals(GeoFormat.heightWhole(walked.maxAltitude) + " m", cell(html, "~234"));
		assertEquals(350, picture("TrainingReport", html, "speedDiagram.png").getWidth());
		assertEquals(140, picture("TrainingReport", html, "altitudeDiagram.png").getHeight());
		assertEquals(350, picture("TrainingReport", html, "map.png").getHeight());
		assertTrue(new File(reports(), "rungps_v5.css").exists());

		// The archive name is given here as it stands, not derived from the title.
		Vector<String> zip = zipped("TA-Walk 1");
		assertTrue(zip.toString(), zip.contains("TrainingReport.html") && zip.contains("rungps_v5.css")
				&& zip.contains("TrainingReport-att/map.png-dir/1.png"));
	}

	@Test
	public void periodReportsOfTheLogKeepTheIndividualPeriod() throws Exception {
		start();
		walk(3);
		newTraining();
		TrainingProfile second = walk(8);
		name("Second");
		newTraining();
		// the period a report used before: from the second training to tomorrow
		long from = second.startTime - 1, to = System.currentTimeMillis() + 86400000L;
		core.getUserProfile().setExtendedParameter("reportStartDateMillis", "" + from);
		core.getUserProfile().setExtendedParameter("reportEndDateMillis", "" + to);
		menu("reportsDialog");
		ReportSettingsDialog settings = waitFor(ReportSettingsDialog.class);
		HashMap<String, String> pages = new HashMap<String, String>();
		for (String report : new String[] { "sportsReport", "caloriesReport", "monthsReport", "weeksReport" }) {
			pick(report);
			waitFor(() -> "setReportUseIndividualPeriod".equals(current().title));
			// the months over the whole log, the others over the period
			boolean period = !report.equals("monthsReport");
			button(period);
			waitFor(() -> "exportGeneralReportAsZip".equals(current().title));
			// The page is named after the report key with its first letter in upper case, such as
			// SportsReport for sportsReport.
			String html = opened(Character.toUpperCase(report.charAt(0)) + report.substring(1));
			pages.put(report, html);
			// Whether the string ~99 appears, and whether ~74 is absent, must both follow the
			// choice between the individual period and the whole log.
			assertEquals(period, html.contains("~99"));
			assertEquals(period, !html.contains("~74"));
			assertTrue(html.contains("Second"));
			// no ZIP: back on the report's page, whose back button returns to the choice of reports
			button(false);
			waitFor(ReportExportDialog.class);
			button(true);
			waitFor(() -> current() == settings);
		}
		// the period is kept for the next time
		assertEquals(from, core.getUserProfile().getExtendedLong("reportStartDateMillis", 0));
		assertEquals(to, core.getUserProfile().getExtendedLong("reportEndDateMillis", 0));
		String weeks = pages.get("weeksReport");
		assertEquals(GeoFormat.formatDate(from), cell(weeks, "~99"));
		assertEquals(GeoFormat.formatDate(to), cell(weeks, "~272"));

		// the figures of the training as the log holds it: its distance, its calories; its month
		TrainingProfile saved = new TrainingProfile();
		assertTrue(saved.open(second.getTrainingDir()));
		String km = GeoFormat.formatDistance(saved.savedDistance / 1000.0);
		assertTrue(weeks.contains("<td>Second</td><td>" + km + "</td>"));
		assertTrue(pages.get("sportsReport").contains(" (1)</td><td>" + km + "</td>"));
		// The cast binds before the division, so the calories are divided as an int: 45678 gives
		// 45 kcal.
		assertEquals((int) saved.calories / 1000 + " kcal", cell(pages.get("caloriesReport"), "~196"));
		// The month heading is the training start's abbreviated month name and four-digit year, in
		// the default locale.
		assertTrue(pages.get("monthsReport").contains(String.format("<h3>%1$tb %1$tY</h3>", saved.startTime)));
	}

	@Test
	public void comparisonOfTheTrainingsOnTheListRanksThemAndIsZipped() throws Exception {
		start();
		TrainingProfile first = walk(3);
		newTraining();
		TrainingProfile second = walk(12);
		name("Second");
		newTraining();
		// First then second, so the first training takes rank 1 and Second takes rank 2 in the
		// listing.
		compare(first);
		compare(second);
		// The comparison report is started from the log dialog's private redownloadItem field.
		tapItem((BaseWidget) field(current(), "redownloadItem"));
		waitFor(() -> "exportGeneralReportAsZip".equals(current().title));

		String html = opened("TrainingComparison");
		assertTrue(html.contains("<td>1</td><td>~74</td>") && html.contains("<td>2</td><td>Second</td>"));
		picture("TrainingComparison", html, "map.png");
		// the longer training heads the ranks of distance and of time
		assertTrue(second.distance > first.distance);
		for (String rank : new String[] { "~22", "~103" }) {
			// Both searches start at the rank table's heading; Second (2) must come after that
			// heading and before ~74 (1).
			int table = html.indexOf("<h4>" + rank + "</h4>"), longer = html.indexOf("Second (2)", table);
			assertTrue(rank, table > 0 && longer > table && longer < html.indexOf("~74 (1)", table));
		}
		Vector<String> zip = zipped("TrainingComparison");
		assertTrue(zip.toString(), zip.contains("TrainingComparison.html") && zip.contains("TrainingComparison-att/map.png-dir/1.png"));
	}

	@Test
	public void reportCancelledWhileItRunsIsNotShown() throws Exception {
		start();
		TrainingProfile walked = walk(3);
		newTraining();
		compare(walked);
		File page = new File(reports(), "TrainingComparison.html");
		// Any page left by an earlier run is removed, so the page's absence at the end means
		// nothing was written.
		page.delete();
		// the training stays busy (loaded by another thread) until the report is cancelled
		final ReportExportDialog[] export = new ReportExportDialog[1];
		final CountDownLatch held = new CountDownLatch(1);
		// The other thread holds the monitor of the listed training until the export dialog
		// reports cancelled; the latch makes sure it holds the lock before the report starts.
		final Object listed = TrackList.getInstance().get(0);
		Thread other = new Thread(() -> {
			synchronized (listed) {
				held.countDown();
				try {
					while (export[0] == null || !export[0].cancelled)
						Thread.sleep(5);
				} catch (InterruptedException e) {
				}
			}
		});
		other.start();
		held.await();
		tapItem((BaseWidget) field(current(), "redownloadItem"));
		// Right after the tap, the shown screen is the export dialog.
		export[0] = (ReportExportDialog) current();
		// The worker is waiting on the training's monitor, so the report cannot finish before it
		// is cancelled.
		waitFor(() -> export[0].worker.getState() == Thread.State.BLOCKED);

		// back while it runs
		button(true);
		// Once the first button has been pressed, the worker must already have ended; the cancel
		// flag also lets the other thread release the lock.
		assertFalse(export[0].worker.isAlive());
		idle();
		assertFalse(current() instanceof InputDialog);
		// Neither the export offer nor an intent for the viewer may follow the cancelled run.
		assertNull(viewed());
		assertFalse(page.exists());
	}
}
