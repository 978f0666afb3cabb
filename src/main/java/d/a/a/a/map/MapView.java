/*
 * Acts as the single root of a widget UI. It holds the screen size and density, a base layer, and
 * at most one current screen stacked over it. Key, touch and scroll events go to the current
 * screen when one is set, and to the base layer otherwise; nothing is routed while disabled.
 * Setting a screen resets the old screen's bounds, registers this object as the new screen's
 * toggle listener and sizes it to the screen. A toggle then clears the screen's bounds and hands
 * the action to the MainController listener. Static helpers convert dp to pixels and wrap text
 * into lines.
 */
package d.a.a.a.map;

import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import app.ui.calendar.ContainerWidget;
import app.ui.calendar.InputDialog;
import app.ui.container.ComponentGroup;
import app.ui.listener.ToggleListener;
import ui.skin.DefaultSkin;

import de.alsanor.rungps_uv_full.app.workers.MainController;

import java.util.Date;
import java.util.Vector;

public class MapView implements ToggleListener {

	static {
		Color.rgb(173, 216, 230);
	}

	/**
	 * Pixels per dp. scaleFloat, dpToPixels and dpToPixelsInt multiply by it; for example, 10 dp
	 * at density 2.0 gives 20.
	 */
	public static double density = 1;
	
	public static double zoom = 1.0;
	
	public static float defaultTextSize = 12.0f;
	
	public static boolean landscape = false;

	public static boolean square = false;

    static int screenWidth;

    static int screenHeight;

    View view;
	
	public ComponentGroup baseLayer = new ComponentGroup();
    public ContainerWidget currentScreen = null;
	
	public MainController listener = null;

	Paint	alertPaint	= new Paint();
	
	static MapView instance;
	
	boolean enabled = true;

	private Thread mainThread;
	
	private Paint linePaint = new Paint();

	/**
	 * Picks the wrapText branch. When true, each line is cut from the end of the remaining text;
	 * when false, from the start.
	 */
	public static boolean wrapText = false;

	/**
	 * Appends the lines of one paragraph to lines and returns that same vector. The usable width
	 * is w minus the text size, so w 300 with text size 20 allows 280 pixels.
	 */
	private static Vector<String> wrapText(Vector<String> lines, int w, Paint paint, String original) {
		if(wrapText) {
			int maxWidth = ((int) (w - paint.getTextSize()));
			original = original.trim();
			while (original.length() > 0) {

                // Measuring backwards, breakText counts the trailing characters that fit, so pos
                // is where that tail starts; for example, 50 characters with 30 fitting gives pos
                // 20.
                int pos = original.length() - paint.breakText(original, false, maxWidth, null);

				// pos 0 means everything fits, and pos at the end means not one character fits. In
				// both cases the rest goes out as one line, which ends the loop.
				if (pos <= 0 || pos >= original.length()) {
					lines.add(original.trim());
					original = "";
				} else {

					// Moves the cut forward to the next space so the tail starts at a word
					// boundary; with no later space, the cut stays mid-word.
					int pos2 = original.indexOf(' ', pos);
					if (pos2 > 0) pos = pos2;
					lines.add(original.substring(pos).trim());
					original = original.substring(0, pos);
				}
			}
        } else {
            int maxWidth = ((int) (w - paint.getTextSize()));
            original = original.trim();
            while (original.length() > 0) {
                // Measuring forwards, breakText returns how many leading characters fit within
                // maxWidth.
                int pos = paint.breakText(original, true, maxWidth, null);
                if (pos >= original.length()) {
                    lines.add(original.trim());
                    original = "";
                } else {
                    // Moves the cut back to the last space at or before pos; with no space past
                    // index 0, the line breaks mid-word.
                    int pos2 = original.lastIndexOf(' ', pos);
                    if(pos2 > 0) pos = pos2;
                    // Taking pos+1 characters keeps a space at the cut out of the next line. It
                    // also uses up at least one character per pass, so the loop moves on even when
                    // breakText returns 0.
                    lines.add(original.substring(0, pos+1).trim());
                    original = original.substring(pos+1);
                }
            }
        }
		return lines;		
	}

	public static float scaleFloat(float a) {
        return a * (float) density;
    }

	public static int dpToPixelsInt(int a) {
		return (int)(a * density);
	}

	public static float dpToPixels(float a) {
		return (float) density * a;
	} 

	/**
	 * Raises widths below 1 to 1, so 0.4 becomes 1.
	 */
	public static float atLeastOne(float width) {
		if(width < 1)
            width = 1;
		return width;
	}
	
	/**
	 * The first call creates the singleton, whose constructor sets up the paints and loads a
	 * DefaultSkin.
	 */
	public static MapView getInstance() {
		if(instance == null) {
			instance = new MapView();
		}
		return instance;
	}
	
	public static int getScreenHeight() {
		return screenHeight;
	}

	public static int getScreenWidth() {
		return screenWidth;
	}
	
	/**
	 * Also sets landscape and square from the ratio and stretches baseLayer to the full screen;
	 * 800x480 gives landscape true and square false.
	 */
	public static void setScreenSize(int width, int height) {
		screenWidth = width;
		screenHeight = height;
		landscape = (width > height);
		square = (width == height);

		if(MapView.getInstance().baseLayer != null)
		MapView.getInstance().baseLayer.setBounds(0, 0, width, height);
	}

    /**
     * Splits on newlines first. Each non-empty line is wrapped, and blank lines are kept as empty
     * strings to preserve paragraph gaps. The text after the last newline is wrapped last.
     */
    public static Vector wrapLines(int w, Paint paint, String original) {		
    	Vector<String> lines = new Vector<String>();
    	original = original.trim();
		while (true) {
			int pos = original.indexOf('\n');
			if(pos == -1) break;	
			String line = original.substring(0, pos).trim();
			if(line.length() == 0)
				lines.add(line);
			else
				wrapText(lines, w, paint, line);
			original = original.substring(pos+1);
		}
		wrapText(lines, w, paint, original);
		return lines;		
	}
	
	private MapView() {
		linePaint.setAntiAlias(true);
		linePaint.setDither(false);
		alertPaint.setStyle(Paint.Style.FILL);
		alertPaint.setColor(Color.RED);
		
		DefaultSkin skin = new DefaultSkin();
		skin.load();
	}
	
	public boolean isEnabled() {
		return this.enabled;
	}
	
	/**
	 * Runs the action at once on the main looper's thread; from any other thread it is posted to
	 * that thread's queue and runs later.
	 */
	public void runOnUiThread(Runnable action) {
		if(mainThread == null)
			mainThread = Looper.getMainLooper().getThread();
		if(Thread.currentThread() != mainThread) {
			Handler uiHandler = new Handler(Looper.getMainLooper());
			uiHandler.post(action);
		} else {
			action.run();
		}
	}
	
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	
	public void setView(View view) {
		this.view = view;
	}

	/**
	 * Locking on this keeps screen changes from interleaving with onToggle. A null screen throws
	 * before any state changes.
	 */
	public void setScreen(ContainerWidget screen, boolean keepBackground) {
		synchronized (this) {
			if(screen == null) throw new NullPointerException();
			
			if(this.currentScreen != null)
				this.currentScreen.resetBounds();
			this.currentScreen = screen;
			this.currentScreen.setListener(this);
			// redraw sizes the new screen to the full screen before reset runs on it.
			this.redraw();			
			if (keepBackground)
				if(view != null)
					view.postInvalidate();
			this.currentScreen.reset();
		} 
	}
    public void showScreen(ContainerWidget screen) { 	this.setScreen(screen, true); }

    public void showToast(String message, String label) {
	// Uses dialog kind 1 with no title. showTitledMessage uses kind 1 with a title, and
	// showErrorMessage uses kind 2.
	this.setScreen(new InputDialog(1, null, message, label), true);		
    }

    public void showTitledMessage(String title, String message, String label) {
	this.setScreen(new InputDialog(1, title, message, label), true);		
    }

    public void showErrorMessage(String title, String message, String label) {
	this.setScreen(new InputDialog(2, title, message, label), true);		
    }
		
	@Override
	public void onToggle(String action, boolean focused) {
        // Resets the screen's bounds and calls the listener while still holding the lock. The
        // screen stays current until clearScreen or setScreen replaces it.
        synchronized (this) {
            if (currentScreen == null) return;
            currentScreen.resetBounds();
            if (listener != null)
                listener.handleDialogAction(action, focused, currentScreen);
        }
	}	
	
	public void clearScreen()
	{
        if(currentScreen != null)currentScreen.resetBounds();
		currentScreen = null;
	}

	public boolean hasScreen() {
	    return currentScreen != null;
    }
	
	/**
	 * Sizes whichever widget is on top, the current screen or the base layer, to the stored screen
	 * size. It changes bounds only and does not invalidate the view.
	 */
	public void redraw() {
		Widget currentWidget = this.currentScreen != null ? this.currentScreen : baseLayer;
		currentWidget.setBounds(0, 0, screenWidth, screenHeight);
	}

	// CONTROLS
	
	public boolean onKeyDown(final char Character, final int KeyCode,
			final boolean Up) {
		// While disabled, key events are reported as unhandled.
		if(!this.isEnabled()) return false;
		
		if (this.currentScreen != null)
			return this.currentScreen.onKeyDown(Character, KeyCode, Up);
		else{
			return this.baseLayer.onKeyDown(Character, KeyCode, Up);
		}
	}

	public boolean onKeyUp(final char Character, final int KeyCode, final boolean Up) {
		if(!this.isEnabled()) return false;
		
		if (this.currentScreen != null)
			return this.currentScreen.onKeyUp(Character, KeyCode, Up);
		else{
			return this.baseLayer.onKeyUp(Character, KeyCode, Up);
		}
	}

	public void onTouchDown(int x, int y) {
		if(!this.isEnabled()) return;
		
		if (this.currentScreen != null)
			this.currentScreen.onTouchDown(x, y);
		else
			this.baseLayer.onTouchDown(x, y);
		
		Date date = new Date();
		date.getTime();
	}

	public void onTouchMove(int x, int y) {
		if(!this.isEnabled()) return;
		
		if (this.currentScreen != null)
			this.currentScreen.onTouchMove(x, y);
		else
			this.baseLayer.onTouchMove(x, y);
	}

	public void onTouchUp(int x, int y) {
		if(!this.isEnabled()) return;
		
		if (this.currentScreen != null)
			this.currentScreen.onTouchUp(x, y);
		else
			this.baseLayer.onTouchUp(x, y);
	}

	public void onScroll(float f) {
		if(!this.isEnabled()) return;
				
		if (this.currentScreen != null)
			this.currentScreen.onScroll(f);
		else
			this.baseLayer.onScroll(f);
	}
	
	/**
	 * postInvalidate can be called from any thread; before setView this does nothing.
	 */
	public void invalidateView() {
		if(view != null)
			view.postInvalidate();
	}
}
