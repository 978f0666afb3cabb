/*
 * Wires the app's static singletons to the Robolectric application so screen widgets can be built
 * and drawn without starting an activity. Helpers then show a screen, draw it onto a 480x800
 * bitmap and tap widgets through MapView's own touch handling. A shown screen's listener writes
 * into the static key and flag, and tests read them after each tap. start must run before show,
 * draw or tap.
 */
package app.ui;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import org.robolectric.RuntimeEnvironment;

import app.config.AppConfig;
import app.core.AppCore;
import app.settings.StoragePaths;
import app.text.StringResources;
import app.text.Strings;
import app.ui.calendar.ContainerWidget;
import d.a.a.a.map.MapView;
import d.a.a.a.map.Widget;
import de.alsanor.rungps_uv_full.app.workers.MainController;
import ui.image2.ImageManager;
import ui.skin.Skin;

/**
 * What TrainerUV and TrainerUVService set up before the first screen is drawn, on a 480x800
 * portrait screen, and the touches and draws the view hands to the screen manager.
 */
public class UiStart {
	/**
	 * Holds the last key reported by the shown screen's listener. It is null until a report
	 * arrives after show.
	 */
	public static String key;
	/**
	 * This is a Boolean rather than a boolean, so a missing report stays null and fails an
	 * assertEquals against true or false.
	 */
	public static Boolean flag;

	public static void start() {
		Application app = RuntimeEnvironment.getApplication();
		AppConfig.packageName = app.getPackageName();
		StoragePaths.setContext(app);
		Strings.setResources(app.getResources());
		StringResources.setResources(app.getResources());
		Skin.setResources(app.getResources());
		ImageManager.setResources(app.getResources());
		AppCore core = AppCore.getInstance();
		// Initialisation is skipped when the cache is already ready, so calling start before every
		// test doesn't initialise the core twice.
		if (!core.isCacheReady())
			core.initialize();
		MainController controller = MainController.getInstance();
		controller.registerMapStyles();
		controller.initializeAppState(false);
		MapView.setScreenSize(480, 800);
		// Gives a density of 2.0, so a widget sized in dp gets two pixels per dp.
		MapView.density = 480 / 240d;
	}

	/** Shows the screen as a dialog, draws it once and records what it reports to the manager. */
	public static void show(ContainerWidget screen) {
		MapView.getInstance().setScreen(screen, true);
		screen.setListener((k, f) -> { key = k; flag = f; });
		// Cleared after the listener is set, so a report left over from an earlier screen can't
		// satisfy an assertion.
		key = null;
		flag = null;
		draw();
	}

	public static Canvas draw() {
		Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
		MapView root = MapView.getInstance();
		// A shown screen is drawn instead of the base layer. Tests rely on the draw inside show to
		// give widgets their size before they are tapped.
		if (root.currentScreen != null) root.currentScreen.onDraw(canvas);
		else root.baseLayer.onDraw(canvas);
		return canvas;
	}

	/** A finger down and up at the centre of the widget, as the view passes it on. */
	public static void tap(Widget w) {
		// Uses integer halves. For example, a 30-pixel-wide widget with left edge 100 is tapped at
		// x 115.
		tap(w.getLeft() + w.getWidth() / 2, w.getTop() + w.getHeight() / 2);
	}

	public static void tap(int x, int y) {
		MapView.getInstance().onTouchDown(x, y);
		MapView.getInstance().onTouchUp(x, y);
	}
}
