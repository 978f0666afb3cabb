/*
 * Extends AppDriver with a per-test snapshot and restore of the files the app writes, plus helpers
 * that reach the current screen's widgets by field name. start() clears the map view's screen and
 * runs the base start. It then records the bytes of configuration.xml and user.xml, or null when a
 * file is absent, and the names in the route directory. tearDown() writes those bytes back,
 * deletes the files that did not exist and any new route files, and resets GeoFormat's static
 * units. The snapshot reads core, so it must follow super.start().
 */
package de.alsanor.rungps_uv_full.dialogs;

import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.location.LocationManager;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import app.geo.units.CoordinateFormat;
import app.geo.units.DistanceUnit;
import app.geo.units.GeoFormat;
import app.geo.units.HeightUnit;
import app.settings2.UserProfile;
import app.ui.calendar.ContainerWidget;
import app.ui.widget.BaseWidget;
import d.a.a.a.map.MapView;
import d.a.a.a.map.Widget;
import ui.select.SelectPopup;

/**
 * The app driver for the settings and planner screens: starts without a dialog left over from an
 * earlier test, puts back the files the test changed, and works the screens' own widgets by name.
 */
abstract class ScreenDriver extends AppDriver {

	/**
	 * Maps each watched file to its bytes at start. A null value marks a file that did not exist
	 * and must be deleted again.
	 */
	Map<File, byte[]> kept = new HashMap<File, byte[]>();
	File routes;
	List<String> routeFiles;

	@Override
	protected void start() {
		MapView.getInstance().clearScreen();
		super.start();
		try {
			for (File f : new File[] { new File(core.getBaseDir(), "configuration.xml"), new File(UserProfile.getProfileDirectory(), "user.xml") })
				kept.put(f, f.exists() ? Files.readAllBytes(f.toPath()) : null);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		routes = new File(core.getRouteNavigator().getRouteStore().getDirectory());
		// Only the names are kept, and they are used only for contains() in tearDown.
		routeFiles = Arrays.asList(routes.list());
	}

	/** The app's files outlive a test here: settings, profile and routes are put back for the next. */
	@Override
	public void tearDown() {
		super.tearDown();
		try {
			for (Map.Entry<File, byte[]> e : kept.entrySet())
				if (e.getValue() == null) e.getKey().delete();
				else Files.write(e.getKey().toPath(), e.getValue());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		// routes is set only by start(), so a test that never started skips the cleanup instead of
		// throwing.
		if (routes != null)
			for (String n : routes.list())
				if (!routeFiles.contains(n)) new File(routes, n).delete();
		// These units are static fields that outlive a test, and the settings tests change them.
		// Resetting to meters and decimal gives each test the same starting units.
		GeoFormat.distanceUnit = DistanceUnit.METERS;
		GeoFormat.heightUnit = HeightUnit.METERS;
		GeoFormat.coordFormat = CoordinateFormat.DECIMAL;
	}

	/** The back button of the shown icon menu. */
	void back() throws Exception {
		tap((Widget) item("backButton"));
	}

	/** A GPS fix, as the device's location service reports it. */
	void fix(double lat, double lon) throws Exception {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setAccuracy(8);
		// The fix carries an accuracy of 8 and the current time.
		l.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(l);
		// Waits until the provider reports this latitude. The comparison is exact, so it relies on
		// the value passing through unchanged.
		waitFor(() -> core.getGpsProvider().getLastPosition().lat == lat);
	}

	BaseWidget item(String name) throws Exception {
		// Reads the named field of the current screen. It fails with a ClassCastException if that
		// field is not a BaseWidget.
		return (BaseWidget) field(current(), name);
	}

	Vector items() throws Exception {
		return (Vector) field(current(), "items");
	}

	String option(String choice, int i) throws Exception {
		// Index i must lie within the widget's options array.
		return ((String[]) field(item(choice), "options"))[i];
	}

	/** Opens the choice's popup, ticks the option and confirms. */
	void choose(String choice, String option) throws Exception {
		// Kept so that the final assertSame proves confirming the popup returns to this same list.
		ContainerWidget list = current();
		tapItem(item(choice));
		waitFor(SelectPopup.class);
		tapRow(option);
		button(true);
		assertSame(list, current());
	}
}
