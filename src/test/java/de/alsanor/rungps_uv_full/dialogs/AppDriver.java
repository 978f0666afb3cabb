/*
 * Drives the app under Robolectric the way a device and a finger would, for the dialog tests that
 * extend it. launch() grants location and storage permissions, enables the GPS provider, builds
 * TrainerUV, then builds the service that the activity asked to start, and keeps the app's view,
 * the AppCore and the LocationManager in fields. Every helper depends on those fields, so start()
 * or launch() must run first. Screens only change when the view is drawn onto an offscreen bitmap,
 * so each action ends with a draw. Helpers read the private fields of the shown screen by
 * reflection to find widgets, then tap their centres or call their listeners. waitFor advances the
 * main looper's clock and sleeps real time, so that the app's worker threads can finish.
 */
package de.alsanor.rungps_uv_full.dialogs;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Vector;
import java.util.concurrent.Callable;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import app.activity2.TrackPoint;
import app.activity2.TrainingProfile;
import app.core.AppCore;
import app.ui.calendar.ContainerWidget;
import app.ui.calendar.ItemListView;
import app.ui.widget.BaseWidget;
import d.a.a.a.map.MapView;
import d.a.a.a.map.Widget;
import de.alsanor.framework.rungps.coreuv.gui.android.ProgressUi;
import de.alsanor.rungps_uv_full.TrainerUV;
import de.alsanor.rungps_uv_full.TrainerUV$MyView;
import de.alsanor.rungps_uv_full.TrainerUVService;
import de.alsanor.rungps_uv_full.app.workers.MainController;
import ui.select.LabelButton;

/**
 * Starts the app as a device does (TrainerUV, then the service it asks for) and works its screens
 * as a finger would: taps on the view, picks in menus, text typed into the input box.
 */
public abstract class AppDriver {
	/**
	 * Size of the bitmap that every draw renders into.
	 */
	protected static final int W = 480, H = 800;

	/**
	 * The fields below stay null until launch() runs; tearDown checks the two controllers for null
	 * because a test may fail before launching.
	 */
	protected ActivityController<TrainerUV> activity;
	protected ServiceController<TrainerUVService> service;
	protected TrainerUV$MyView view;
	protected AppCore core;
	protected LocationManager lm;

	protected void start() {
		// The order matters: launch() already draws once, which opens the first screens, and only
		// then can clearScreen() remove them before the test's own first frame.
		launch();
		// the screen manager outlives the activity: no dialog of an earlier test stays in front,
		// nor the set-up pages of the first start
		MapView.getInstance().clearScreen();
		draw();
	}

	/** Starts the app as a device does; its first draw opens the first screens. */
	protected void launch() {
		Application app = RuntimeEnvironment.getApplication();
		// Granted before the activity is built, since setup() runs its whole start at once.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE);
		lm = app.getSystemService(LocationManager.class);
		shadowOf(lm).setLocationEnabled(true);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		activity = Robolectric.buildActivity(TrainerUV.class).setup();
		// The service is built from the intent that the activity started during setup(), which is
		// taken from the application's queue of started services; it gets start flags 0 and start
		// id 1.
		service = Robolectric.buildService(TrainerUVService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		// The app's own view is the first child of the content frame; all draws and touches go to
		// it.
		view = (TrainerUV$MyView) ((ViewGroup) activity.get().findViewById(android.R.id.content)).getChildAt(0);
		core = AppCore.getInstance();
		// A start delay of zero makes the footer's start button run the stopwatch at once, which
		// record() and walk() assert right after pressing it.
		core.getAppSettings().setTrainingStartDelay(0);
		draw();
	}

	@After
	public void tearDown() {
		// The service is destroyed before the activity; the activity is torn down only if it is
		// not destroyed already.
		if (service != null) service.destroy();
		if (activity != null && !activity.get().isDestroyed()) activity.pause().stop().destroy();
	}

	protected void draw() {
		// A fresh bitmap is used each time and the pixels are thrown away; only the draw's effect
		// on the app's state matters.
		view.draw(new Canvas(Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888)));
	}

	protected void idle() {
		// Runs only the main-looper tasks that are due now, without advancing its clock, then
		// draws so that any screen change shows.
		shadowOf(Looper.getMainLooper()).idle();
		draw();
	}

	protected ContainerWidget current() {
		return MapView.getInstance().currentScreen;
	}

	/**
	 * Lets the main looper and the app's worker threads run until the condition holds and the
	 * progress dialog of the last action is gone.
	 */
	protected void waitFor(Callable<Boolean> c) throws Exception {
		Field progress = ProgressUi.class.getDeclaredField("dialog");
		progress.setAccessible(true);
		// Besides the caller's condition, the private static ProgressUi.dialog field must be null;
		// it is read by reflection with a null receiver.
		Callable<Boolean> done = () -> c.call() && progress.get(null) == null;
		// the looper's own clock (delayed posts) moves only as it is advanced
		for (int i = 0; i < 300 && !done.call(); i++) {
			// Each round moves the looper clock 50 ms and sleeps 30 ms of real time, so at most
			// 300 rounds give 15 s of looper time before the assertion below fails.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(30);
		}
		assertTrue(done.call());
		draw();
	}

	<T> T waitFor(final Class<T> screen) throws Exception {
		// Waits until the shown screen is of that class, then returns it already cast.
		waitFor(() -> screen.isInstance(current()));
		return screen.cast(current());
	}

	protected void touch(int action, int x, int y) {
		long t = SystemClock.uptimeMillis();
		// Down time and event time are both now, and the meta state is 0.
		view.onTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	/** A finger down and up at the widget's centre. */
	protected void tap(Widget w) {
		// Integer centre: a widget with left 100 and width 51 gives x = 100 + 25 = 125.
		int x = w.getLeft() + w.getWidth() / 2, y = w.getTop() + w.getHeight() / 2;
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
		idle();
	}

	/** A button of the footer of the user screen. */
	void footer(String button) throws Exception {
		// Two reflective reads: the field named footer of the current screen handler, then the
		// field named by button inside that footer.
		tap((Widget) field(field(MainController.getInstance().getCurrentScreenHandler(), "footer"), button));
	}

	/** Picks an entry of the main menu, opened from the footer's menu button. */
	void menu(String key) throws Exception {
		footer("connectButton");
		pick(key);
	}

	/** Presses the entry of the shown icon menu. */
	void pick(String key) throws Exception {
		// Matches by title, not by label, and calls the listener directly without any touch; the
		// first match wins. A missing key raises an AssertionError that names the shown screen.
		for (Object o : (Vector) field(current(), "items"))
			if (key.equals(((BaseWidget) o).getTitle())) {
				((BaseWidget) o).notifyListener();
				idle();
				return;
			}
		throw new AssertionError(key + " not in " + current());
	}

	/** The row of the shown list whose id is the text, else the first whose label holds it. */
	BaseWidget row(String text) throws Exception {
		Vector items = (Vector) field(current(), "items");
		// Both passes run under the list's own lock. Exact titles take priority: the label search
		// only runs when no title equals the text. Null means neither pass found a row.
		synchronized (items) {
			for (Object o : items)
				if (text.equals(((BaseWidget) o).getTitle())) return (BaseWidget) o;
			for (Object o : items)
				if (o instanceof LabelButton && ((LabelButton) o).getLabel().contains(text)) return (BaseWidget) o;
		}
		return null;
	}

	void tapRow(String text) throws Exception {
		BaseWidget w = row(text);
		// Turns row()'s null into a failure that names the shown screen.
		if (w == null) throw new AssertionError(text + " not in " + current());
		tapItem(w);
	}

	/** Taps a row of the shown list. */
	void tapItem(BaseWidget w) throws Exception {
		scrollTo(w);
		tap(w);
	}

	/** Pages the shown list with its up/down buttons until the row is in view. */
	void scrollTo(BaseWidget w) throws Exception {
		// Only works when the shown screen is an ItemListView; otherwise the cast fails.
		ItemListView list = (ItemListView) current();
		int row = ((Vector) field(list, "items")).indexOf(w);
		// A row is in view when topIndex <= row < topIndex + visibleCount. With topIndex 0,
		// visibleCount 5 and row 7, the down button is tapped until topIndex reaches at least 3.
		// Each direction gets at most 30 taps, and nothing fails if the row is still out of view.
		// A row that is not in the list gives -1, which skips the down loop and pages up towards
		// the top.
		for (int i = 0; i < 30 && row >= (Integer) field(list, "topIndex") + (Integer) field(list, "visibleCount"); i++)
			tap((Widget) field(list, "downButton"));
		for (int i = 0; i < 30 && row < (Integer) field(list, "topIndex"); i++)
			tap((Widget) field(list, "upButton"));
	}

	/** The list's first (true) or second button, the panel's primary or secondary one. */
	void button(boolean first) throws Exception {
		ContainerWidget c = current();
		// Lists expose their buttons as fields; other screens keep them in the private fields
		// primaryField and secondaryField.
		if (c instanceof ItemListView) tap(first ? ((ItemListView) c).firstButton : ((ItemListView) c).secondButton);
		else tap((Widget) field(c, first ? "primaryField" : "secondaryField"));
	}

	/** A tap on the right part of a slider or selector of the shown list: one step up. */
	void stepUp(LabelButton s) throws Exception {
		scrollTo(s);
		// 4 px inside the right edge, vertically centred: left 0 and width 480 give x = 476.
		int x = s.getLeft() + s.getWidth() - 4, y = s.getTop() + s.getHeight() / 2;
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
		idle();
	}

	/** Types the text into the input box the shown text input opened and presses OK. */
	void type(String text) {
		// Takes the most recently shown AlertDialog; its view is assumed to be the EditText.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(d).getView()).setText(text);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Records a short walk north from the footer's start button: fixes every 0.3 s, then stop. */
	TrainingProfile record() throws Exception {
		footer("startButton");
		final TrainingProfile tp = core.getTracker();
		assertTrue(tp.getStopwatch().isPrimaryRunning());
		// Latitudes run from 52.0 to 52.0035 in steps of 0.0005.
		for (int i = 0; i < 8; i++)
			fix(lm, 52.0 + i * 0.0005);
		// the position thread takes the newest fix about once a second
		waitFor(() -> !tp.getEntries().isEmpty() && ((TrackPoint) tp.getEntries().lastElement()).position.lat > 52.0034);
		footer("startButton");
		// The second press stops the stopwatch; the wait also needs the training directory to be
		// set before the profile is returned.
		waitFor(() -> !tp.getStopwatch().isPrimaryRunning() && tp.getTrainingDir() != null);
		return tp;
	}

	/** The GPS reports a good fix at the latitude (longitude 13), and 0.3 s pass. */
	public static void fix(LocationManager lm, double lat) throws InterruptedException {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(13.0);
		l.setAccuracy(8);
		l.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(l);
		// Runs the location listeners on the main looper; the real sleep gives the app's other
		// threads time to run.
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(300);
	}

	protected static Object field(Object o, String name) throws Exception {
		// Searches from the object's class up through its superclasses, so a field in a subclass
		// hides a superclass field of the same name. NoSuchFieldException is thrown only after no
		// class declares the name.
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass())
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			} catch (NoSuchFieldException e) {
			}
		throw new NoSuchFieldException(name);
	}
}
