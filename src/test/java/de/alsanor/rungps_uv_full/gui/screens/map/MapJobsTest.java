/*
 * Drives the map features end to end. It writes map source XML, GPX files, PNG images and a binary
 * atlas into the app's directories, feeds GPS fixes through Robolectric's LocationManager shadow,
 * and moves between screens through MainController and the dialogs' listeners. The server is
 * started once for the class and answers the tile URLs used in the tests. Each test calls start()
 * first. Helpers place the map (openMap, showPlace), push fixes (fix), find list rows by text
 * (row), set up and select a tile source (tileSource, chooseSource), and build files (png,
 * writeAtlas).
 */
package de.alsanor.rungps_uv_full.gui.screens.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.RandomAccessFile;
import java.time.Duration;
import java.util.Vector;

import javax.imageio.ImageIO;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.activity2.TrainingProfile;
import app.grid.EarthCell;
import app.grid.TrailIndex;
import app.location.model.GeoPoint;
import app.location.model.IntPoint;
import app.location.model.Vector2D;
import app.location.tracker.LocationTracker;
import app.map.images.MapImage;
import app.map.images.MapSources;
import app.map.images.TileKey;
import app.map.model.FollowMode;
import app.map.model.LocationEntry;
import app.map.model.MapPainter;
import app.map.model.PointType;
import app.map.navigation.RouteTrack;
import app.ui.widget.BaseWidget;
import de.alsanor.rungps_uv_full.app.workers.MainController;
import de.alsanor.rungps_uv_full.dialogs.AppDriver;
import de.alsanor.rungps_uv_full.dialogs.MapImageListDialog;
import de.alsanor.rungps_uv_full.dialogs.MapSettingsDialog;
import de.alsanor.rungps_uv_full.gui.route.MapCacheMenu;
import de.alsanor.rungps_uv_full.gui.route.MapSettingsMenu;
import de.alsanor.rungps_uv_full.gui.route.RatlasFileMenu;
import de.alsanor.rungps_uv_full.routeselect.OsmDownloadScreen;
import standin.StandInServer;
import ui.select.CheckBox;
import ui.select.LabelButton;

/**
 * The map jobs as a user reaches them from the app's start: the map screen, map sources and tiles,
 * offline atlases, calibrated map images and instant trail mapping.
 */
@RunWith(RobolectricTestRunner.class)
public class MapJobsTest extends AppDriver {
	/**
	 * The base position. Every other coordinate in the tests is a small offset in degrees from it.
	 */
	static final double LAT = 52.0, LON = 13.0;

	/**
	 * Counts the fixes sent so far. Its parity alternates the reported speed.
	 */
	int fixes;

	/** Before any start: the JVM's TLS trusts the stand-in's certificate only if it exists by then. */
	@BeforeClass
	public static void server() throws Exception {
		StandInServer.start();
	}

	/**
	 * Draws once after opening, so the painter has a view size before its screen is returned.
	 */
	MapView openMap() {
		MainController.getInstance().openScreen("map");
		draw();
		return MainController.getInstance().getCurrentMapScreen();
	}

	/** The map in Free mode over a place, at a zoom level. */
	MapPainter showPlace(double lat, double lon, int zoom) {
		// Free mode is set before the centre is moved. In Focus mode the centre stays on the user,
		// as the first test checks.
		MapView map = openMap();
		GeoPoint p = new GeoPoint();
		p.lat = lat;
		p.lon = lon;
		MainController.getInstance().setTrainingLayers(FollowMode.Free, null);
		MainController.getInstance().setMapCenter(p);
		map.mapPainter.setZoomLevel(zoom);
		draw();
		return map.mapPainter;
	}

	void key(int code) {
		// Sends both the down and the up event so a full key press is handled, then draws so the
		// painter's state is current.
		view.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
		view.onKeyUp(code, new KeyEvent(KeyEvent.ACTION_UP, code));
		draw();
	}

	/** The start button, unless a training restored at the start already runs. */
	void startTraining() {
		// A zero delay makes the start take effect at once.
		core.getAppSettings().setTrainingStartDelay(0);
		// startTraining(false) toggles the training (the trail test calls it again to stop one),
		// so it is skipped when a training already runs.
		if (!core.getTracker().getStopwatch().isPrimaryRunning()) MainController.getInstance().startTraining(false);
	}

	void fix(double lat) throws Exception {
		fix(lat, LON);
	}

	void fix(double lat, double lon) throws Exception {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setAccuracy(8);
		// a changing speed makes the fix filter lock every fix as a position
		l.setSpeed(++fixes % 2 == 0 ? 5 : 7);
		l.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(l);
		// a second passes: the fix filter and the recorder go by the wall clock
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Thread.sleep(1000);
	}

	/** The row of a list screen with this title or label. */
	static BaseWidget row(Object list, String text) throws Exception {
		// Reads the private "items" list by reflection and returns the first widget whose title,
		// or whose LabelButton label, equals the text. Returns null if none matches.
		for (Object o : (Vector) field(list, "items")) {
			BaseWidget w = (BaseWidget) o;
			if (text.equals(w.getTitle()) || (w instanceof LabelButton && text.equals(((LabelButton) w).getLabel())))
				return w;
		}
		return null;
	}

	static byte[] png(int w, int h) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Encodes a blank RGB image of the given size as PNG. It serves as both tile data and a
		// map image.
		ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", out);
		return out.toByteArray();
	}

	/**
	 * The tile source a user adds to maps.xml: OpenStreetMap's tile server (the stand-in answers
	 * for it), cached in map_images/.dirName.
	 */
	void tileSource(String dirName, int minZoom, int maxZoom) throws Exception {
		// Overwrites the whole map source config with a single source. $z, $x and $y in the URL
		// pattern take the tile's zoom and coordinates. reset() makes MapSources read the file
		// again.
		FileWriter w = new FileWriter(MapSources.getConfigPath());
		w.write("<mapSources><mapSource><name>Test</name><dirName>" + dirName + "</dirName><copyright>test</copyright><minZoom>"
				+ minZoom + "</minZoom><maxZoom>" + maxZoom
				+ "</maxZoom><urlPattern>https://tile.openstreetmap.org/$z/$x/$y.png</urlPattern><hillShadeUrlPattern/></mapSource></mapSources>");
		w.close();
		MapSources.reset();
	}

	/** Map settings: picks the source and, in the options, sets automatic download; both saved. */
	void chooseSource(String dirName, boolean autoDownload) throws Exception {
		// Selects the source row, opens the options with firstButton, and sets the checkbox. The
		// options menu's firstButton and then the dialog's secondButton close and save.
		MapSettingsDialog dialog = new MapSettingsDialog();
		d.a.a.a.map.MapView.getInstance().setScreen(dialog, true);
		row(dialog, dirName).notifyListener();
		dialog.firstButton.notifyListener();
		MapSettingsMenu menu = (MapSettingsMenu) current();
		CheckBox auto = (CheckBox) row(menu, "~485");
		// notifyListener flips the box, so it is called only when the current state differs from
		// the wanted one.
		if (auto.isChecked() != autoDownload) auto.notifyListener();
		menu.firstButton.notifyListener();
		dialog.secondButton.notifyListener();
	}

	static File tileFile(String dir, double lat, double lon, int zoom) {
		// The key works out its tile from the position and zoom, and its path is resolved under
		// the map image directory.
		TileKey k = new TileKey(dir, false);
		k.setCoordinates(lat, lon, zoom);
		return new File(MapImage.getMapImageDir(), k.getPath());
	}

	@Test
	public void mapScreenPansZoomsSwitchesModesAndShowsTrackAndRoute() throws Exception {
		start();
		startTraining();
		// Eight fixes 0.0005° apart run north about 56 m each, roughly 390 m in all.
		for (int i = 0; i < 8; i++)
			fix(LAT + i * 0.0005);
		// A route of five points on one latitude, 0.004° north of the base, running east in 0.002°
		// steps (about 137 m each at 52°).
		FileWriter gpx = new FileWriter(new File(core.getRouteNavigator().getRouteStore().getDirectory(), "east.gpx"));
		gpx.write("<gpx><trk><name>East</name><trkseg>");
		for (int i = 0; i <= 4; i++)
			gpx.write("<trkpt lat=\"" + (LAT + 0.004) + "\" lon=\"" + (LON + i * 0.002) + "\"/>");
		gpx.write("</trkseg></trk></gpx>");
		gpx.close();
		core.getRouteNavigator().setRoute(new RouteTrack("east.gpx", true, false));

		MapView map = openMap();
		MapPainter p = map.mapPainter;
		assertTrue(p.getViewWidth() > 0 && p.getHeight() > 0);
		// The map opens in Focus mode.
		assertEquals(FollowMode.Focus, p.getMode());

		// Full: the whole track and the route fit, the start is a marker
		tap(map.configButton);
		tap(map.fullModeButton);
		assertEquals(FollowMode.Full, p.getMode());
		TrainingProfile tp = core.getTracker();
		// Every plot point of the track and every route point must project inside the view.
		Vector<Vector2D> shown = new Vector<Vector2D>(tp.getPlotPoints());
		RouteTrack route = core.getRouteNavigator().getRoute();
		for (int i = 0; i < route.getPointCount(); i++)
			shown.add(route.getTile(i));
		for (Vector2D v : shown) {
			IntPoint px = p.toPixel(v);
			// The bounds are inclusive, so points exactly on the edge still pass.
			assertTrue(px.column >= 0 && px.column <= p.getViewWidth() && px.row >= 0 && px.row <= p.getHeight());
		}
		IntPoint start = p.toPixel(shown.firstElement());
		// toPixel counts rows up from the bottom, while findEntry takes rows down from the top, so
		// the row is flipped as height minus row.
		LocationEntry entry = p.findEntry(true, start.column, p.getHeight() - start.row);
		assertEquals(PointType.StartingPoint, entry.pointType);

		// Free: keys and a drag move the map north
		tap(map.configButton);
		tap(map.freeModeButton);
		assertEquals(FollowMode.Free, p.getMode());
		GeoPoint before = p.toGeoPoint(new IntPoint(p.getScreenX(), p.getScreenY()), LocationTracker.getCurrentPosition(false));
		key(KeyEvent.KEYCODE_DPAD_UP);
		GeoPoint after = p.toGeoPoint(new IntPoint(p.getScreenX(), p.getScreenY()), LocationTracker.getCurrentPosition(false));
		// One up key shifts the centre by 28 pixels, and getScale() converts that to metres,
		// allowed to be off by 1.
		assertEquals(28 * p.getScale(), before.distanceTo(after), 1);
		// Centre of the map view. Dragging it 100 pixels down pulls the map content down, so the
		// new centre lies further north.
		int x = map.getLeft() + map.getWidth() / 2, y = map.getTop() + map.getHeight() / 2;
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_MOVE, x, y + 100);
		touch(MotionEvent.ACTION_UP, x, y + 100);
		draw();
		GeoPoint dragged = p.toGeoPoint(new IntPoint(p.getScreenX(), p.getScreenY()), LocationTracker.getCurrentPosition(false));
		assertEquals(100 * p.getScale(), after.distanceTo(dragged), 2);
		assertTrue(dragged.lat > after.lat);

		// zoom keys
		int zoom = p.getZoomLevel();
		// Key 7 zooms in one level and key 9 zooms back out.
		key(KeyEvent.KEYCODE_7);
		assertEquals(zoom + 1, p.getZoomLevel());
		key(KeyEvent.KEYCODE_9);
		assertEquals(zoom, p.getZoomLevel());

		// Focus: back on the user
		tap(map.configButton);
		tap(map.focusModeButton);
		assertEquals(FollowMode.Focus, p.getMode());
		GeoPoint centre = p.toGeoPoint(new IntPoint(p.getScreenX(), p.getScreenY()), LocationTracker.getCurrentPosition(false));
		// In Focus mode the centre returns to within 2 m of the tracker's current point.
		assertEquals(0, centre.distanceTo(tp.getCurrentPoint().position), 2);
	}

	@Test
	public void missingTilesAreFetchedIntoTheCacheAndShownFromIt() throws Exception {
		start();
		// This source allows zoom 6 to 17, so level 15 can be fetched.
		tileSource("fetched", 6, 17);
		chooseSource("fetched", true);
		MapPainter p = showPlace(LAT, LON, 15);
		File tile = tileFile("fetched", LAT, LON, 15);
		// Tiles of this source are cached under map_images/.fetched/<zoom>.
		assertTrue(tile.getPath().contains("map_images" + File.separator + ".fetched" + File.separator + "15"));
		// The tile is fetched in the background, so the test waits for the file rather than
		// checking it once.
		waitFor(() -> tile.exists());

		// from the cache: asked for local tiles only
		draw();
		// Rows grow upward, so (0, height) is the upper-left corner and (width, 0) the
		// lower-right.
		GeoPoint ul = p.toGeoPoint(new IntPoint(0, p.getHeight()), LocationTracker.getCurrentPosition(false));
		GeoPoint lr = p.toGeoPoint(new IntPoint(p.getViewWidth(), 0), LocationTracker.getCurrentPosition(false));
		boolean loaded = false;
		for (Object o : core.getMapImages().findImagesInArea(ul, lr, 15, false, true, false, true, "fetched"))
			if (tile.getPath().endsWith(((MapImage) o).getFileName())) loaded = ((MapImage) o).isImageLoaded();
		assertTrue(loaded);

		// the cache info of the source: emptied on confirmation
		MapSettingsDialog dialog = new MapSettingsDialog();
		d.a.a.a.map.MapView.getInstance().setScreen(dialog, true);
		// List rows are found by their label keys.
		row(dialog, "~808").notifyListener();
		MapCacheMenu menu = (MapCacheMenu) current();
		row(menu, "~816").notifyListener();
		assertEquals("emptyOnlineMapCache", current().title);
		// Answers the confirmation as if the user had accepted it.
		d.a.a.a.map.MapView.getInstance().onToggle("emptyOnlineMapCache", true);
		// The cache row shows zero size once the emptying finishes.
		waitFor(() -> row(menu, "0 KB (0 files)") != null);
		// Emptying leaves the cache directory in place.
		assertTrue(new File(MapImage.getMapImageDir(), ".fetched").isDirectory());
	}

	@Test
	public void osmDownloadRefusesLargeAreasAndFetchesSmallOnes() throws Exception {
		start();
		// The source has only zoom 15, with automatic download off, so tiles come only from the
		// download screen.
		tileSource("area", 15, 15);
		chooseSource("area", false);
		// At zoom 8 the visible area is large and the screen reports loadFailed. At 16 it does
		// not, and that screen stays current for the next steps.
		for (int zoom : new int[] { 8, 16 }) {
			showPlace(LAT, LON, zoom);
			MapSettingsDialog dialog = new MapSettingsDialog();
			d.a.a.a.map.MapView.getInstance().setScreen(dialog, true);
			row(dialog, "~808").notifyListener();
			row(current(), "~489").notifyListener();
			waitFor(() -> current() instanceof OsmDownloadScreen);
			OsmDownloadScreen screen = (OsmDownloadScreen) current();
			assertEquals(zoom == 8, field(screen, "loadFailed"));
		}
		OsmDownloadScreen screen = (OsmDownloadScreen) current();
		// allRoutes holds every tile key of the area and pendingRoutes those not yet on disk. Some
		// must be missing before the download.
		Vector all = (Vector) field(screen, "allRoutes");
		Vector missing = (Vector) field(screen, "pendingRoutes");
		assertFalse(missing.isEmpty());
		((BaseWidget) field(screen, "primaryField")).notifyListener();
		// Leaving the download screen marks the end of the download, after which every key in
		// allRoutes has a file.
		waitFor(() -> !(current() instanceof OsmDownloadScreen));
		for (Object o : all)
			assertTrue(new File(MapImage.getMapImageDir(), ((TileKey) o).getPath()).exists());

		// the map's layers button: "none" ticks itself, none of the option boxes
		MapView map = openMap();
		tap(map.configButton);
		tap(map.layersButton);
		MapSettingsDialog dialog = (MapSettingsDialog) current();
		// Counts the ticked boxes before "none" is tapped, so the count afterwards shows that no
		// option box changed.
		int ticked = ticked(dialog);
		tap(row(dialog, "_none_"));
		assertTrue(((CheckBox) row(dialog, "_none_")).isChecked());
		assertEquals(ticked, ticked(dialog));
	}

	/**
	 * Counts only CheckBox widgets that are ticked.
	 */
	static int ticked(MapSettingsDialog dialog) throws Exception {
		int n = 0;
		for (Object o : (Vector) field(dialog, "items"))
			if (o instanceof CheckBox && ((CheckBox) o).isChecked()) n++;
		return n;
	}

	/** A .ratlas file as CacheFile reads it: a 128-byte header, then 20-byte index nodes. */
	static void writeAtlas(File file, int zoom, int x, int y, byte[] tile, byte[] description) throws Exception {
		RandomAccessFile f = new RandomAccessFile(file, "rw");
		// Truncates a file that already exists, so nothing from an earlier run remains.
		f.setLength(0);
		f.writeLong(8723487877262773L);
		f.writeInt(3);
		f.writeInt(1);
		// The index starts at byte 128, after the header.
		f.seek(128);
		// root -> {0 -> {1 -> {1 min, 2 max}, 0 -> {3 -> {1 start, 2 length}}}, zoom -> x -> y -> {1, 2}}
		int n = 128;
		// Each node takes 20 bytes: a 4-byte key, an 8-byte value, then 4-byte next and child
		// links.
		int[][] nodes = { // key, offset, next, child (as node indexes, -1 none)
				{ -1, -1, -1, 1 }, // 0 root
				{ 0, -1, 7, 2 }, // 1
				{ 1, -1, 5, 3 }, // 2
				{ 1, zoom, 4, -1 }, // 3 min
				{ 2, zoom, -1, -1 }, // 4 max
				{ 0, -1, -1, 6 }, // 5
				{ 3, -1, -1, 11 }, // 6 description
				{ zoom, -1, -1, 8 }, // 7
				{ x, -1, -1, 9 }, // 8
				{ y, -1, -1, 13 }, // 9
				{ 0, 0, 0, 0 }, // 10 unused
				{ 1, 20 * 15, 12, -1 }, // 11 description start, after the index
				{ 2, description.length, -1, -1 }, // 12 description length
				{ 1, 20 * 15 + description.length, 14, -1 }, // 13 tile start
				{ 2, tile.length, -1, -1 } }; // 14 tile length
		for (int[] node : nodes) {
			f.writeInt(node[0]);
			f.writeLong(node[1]);
			// Node indexes become absolute byte positions: node 7, for example, lies at 128 + 20 ×
			// 7 = 268.
			f.writeInt(node[2] == -1 ? -1 : n + 20 * node[2]);
			f.writeInt(node[3] == -1 ? -1 : n + 20 * node[3]);
		}
		// The data offsets in nodes 11 and 13 count from byte 129. The description's 300 therefore
		// lands at 129 + 300 = 429, just past the 15 nodes, and the tile follows right after the
		// description. Node 10 is written only so that the index takes exactly 300 bytes.
		f.seek(128 + 1 + 20 * nodes.length);
		f.write(description);
		f.write(tile);
		f.close();
	}

	@Test
	public void offlineAtlasIsListedDescribedServedAndDeleted() throws Exception {
		start();
		TileKey k = new TileKey("alps.ratlas", false);
		// The atlas holds a single tile at this zoom level and position.
		k.setCoordinates(LAT, LON, 15);
		File file = new File(MapImage.getMapImageDir(), "alps.ratlas");
		writeAtlas(file, 15, k.tileX, k.tileY, png(256, 256), "Alps test".getBytes("UTF-8"));
		// Rescans the sources so the new atlas file is picked up.
		MapSources.reset();

		MapSettingsDialog dialog = new MapSettingsDialog();
		// The atlas is listed under its file name without the extension, followed by "(ratlas)".
		assertEquals("alps (ratlas)", ((LabelButton) row(dialog, "alps.ratlas")).getLabel());
		chooseSource("alps.ratlas", false);
		row(new MapSettingsDialog(), "~808").notifyListener();
		RatlasFileMenu menu = (RatlasFileMenu) current();
		assertNotNull(row(menu, "Alps test"));
		// The description and the zoom range come from the atlas's own nodes (min and max are both
		// 15).
		assertNotNull(row(menu, "15 - 15"));

		MapPainter p = showPlace(LAT, LON, 15);
		draw();
		MapImage tile = null;
		GeoPoint ul = p.toGeoPoint(new IntPoint(0, p.getHeight()), LocationTracker.getCurrentPosition(false));
		GeoPoint lr = p.toGeoPoint(new IntPoint(p.getViewWidth(), 0), LocationTracker.getCurrentPosition(false));
		for (Object o : core.getMapImages().findImagesInArea(ul, lr, 15, false, true, false, true, "alps.ratlas"))
			if (((MapImage) o).getFileName().equals(k.getPath())) tile = (MapImage) o;
		assertTrue(tile.isImageLoaded());

		d.a.a.a.map.MapView.getInstance().setScreen(menu, true);
		row(menu, "~133").notifyListener();
		d.a.a.a.map.MapView.getInstance().onToggle("deleteRatlasFile", true);
		assertFalse(file.exists());
		// Deleting removes both the file and its source entry.
		assertNull(MapSources.getInstance().getSource("alps.ratlas"));
	}

	@Test
	public void calibratedMapImagesAreFoundListedAndDrawnInPlace() throws Exception {
		start();
		File dir = new File(MapImage.getMapImageDir());
		// The image is 400 × 300, and its GPX waypoints at two opposite corners centre it on the
		// base position.
		new FileOutputStream(new File(dir, "park.png")).write(png(400, 300));
		FileWriter w = new FileWriter(new File(dir, "park.gpx"));
		w.write("<gpx><wpt lat=\"52.01\" lon=\"12.99\"/><wpt lat=\"51.99\" lon=\"13.01\"/></gpx>");
		w.close();

		MapSettingsDialog dialog = new MapSettingsDialog();
		d.a.a.a.map.MapView.getInstance().setScreen(dialog, true);
		dialog.firstButton.notifyListener();
		row(current(), "~37").notifyListener();
		waitFor(() -> current() instanceof MapImageListDialog);
		assertNotNull(row(current(), "park.png"));
		// Listing the images also writes a park.xml next to the image.
		assertTrue(new File(dir, "park.xml").exists());

		MapPainter p = showPlace(LAT, LON, 16);
		MapImage image = core.getMapImages().findImageByName("park.png");
		assertTrue(image.isImageLoaded());
		app.ui.geometry.SizedRect r = image.getPixelRect(LocationTracker.getCurrentPosition(false), p);
		// The map is centred on the base position, so the image's rectangle must centre on the
		// view, allowed to be off by 3 pixels.
		assertEquals(p.getViewWidth() / 2.0, r.left + r.width / 2.0, 3);
		assertEquals(p.getHeight() / 2.0, r.top + r.height / 2.0, 3);
	}

	@Test
	public void trainingIsMappedIntoTheTrailIndexSavedAndLoaded() throws Exception {
		start();
		MapSettingsDialog dialog = new MapSettingsDialog();
		d.a.a.a.map.MapView.getInstance().setScreen(dialog, true);
		dialog.firstButton.notifyListener();
		MapSettingsMenu menu = (MapSettingsMenu) current();
		CheckBox itm = (CheckBox) row(menu, "~34");
		// Ticked only when clear, because notifyListener flips the box.
		if (!itm.isChecked()) itm.notifyListener();
		menu.firstButton.notifyListener();
		assertTrue(core.getAppSettings().isInstantTrailMapping());

		startTraining();
		// 20 m a second: slow enough for the trail splitter
		for (int i = 0; i < 8; i++)
			fix(LAT + 0.0021 + i * 0.00018);
		// A second call stops the running training, and the wait lasts until the stopwatch has
		// halted.
		MainController.getInstance().startTraining(false);
		waitFor(() -> !core.getTracker().getStopwatch().isPrimaryRunning());
		MainController.getInstance().startNewTraining();
		core.flushTracks();
		// The trail index file must have been written, at least 128 bytes long.
		assertTrue(new File(core.getBaseDir(), "itm/itm.dat").length() >= 128);

		// next start: the index is read back and the cell's trail drawn where it was recorded
		core.initialize();
		TrailIndex index = core.getTrailIndex();
		GeoPoint sw = new GeoPoint(), ne = new GeoPoint();
		sw.lat = LAT;
		sw.lon = LON;
		ne.lat = LAT + 0.005;
		ne.lon = LON + 0.005;
		Vector cells = index.getPointsInArea(sw, ne);
		// The whole track lies inside this 0.005° box and forms exactly one cell.
		assertEquals(1, cells.size());
		// The centre 0.0027° north sits inside the track's span of 0.0021° to 0.00336°.
		MapPainter p = showPlace(LAT + 0.0027, LON, 17);
		Vector trail = ((EarthCell) cells.firstElement()).getBoundary(LocationTracker.getCurrentPosition(false));
		assertTrue(trail.size() >= 3);
		for (Object o : trail) {
			Vector2D v = (Vector2D) o;
			// Entries with an infinite x are skipped, as they have no pixel position.
			if (Double.isInfinite(v.x)) continue;
			IntPoint px = p.toPixel(v);
			// The track ran due north along the base longitude, so every point lies within 3
			// pixels of the centre column.
			assertEquals(p.getViewWidth() / 2.0, px.column, 3);
			assertTrue(px.row >= 0 && px.row <= p.getHeight());
		}

		// a walk recorded across the prime meridian: each side keeps its own cell
		startTraining();
		for (int i = 0; i < 8; i++)
			fix(51.5, -0.0007 + i * 0.0002);
		MainController.getInstance().startTraining(false);
		waitFor(() -> !core.getTracker().getStopwatch().isPrimaryRunning());
		MainController.getInstance().startNewTraining();
		core.flushTracks();
		core.initialize();
		sw.lat = 51.49;
		sw.lon = -0.005;
		ne.lat = 51.51;
		ne.lon = 0.005;
		// One cell on each side of longitude 0.
		assertEquals(2, core.getTrailIndex().getPointsInArea(sw, ne).size());
	}
}
