/*
 * Downloads the map tiles for the area currently shown on the map, on a background thread with
 * progress and retries. The constructor reads the map's corners from MainController and marks the
 * load as failed when a corner coordinate is 0 or the value from u.a exceeds 30000. Otherwise it
 * asks the tile downloader for that area's tiles. The primary button starts run on a thread named
 * osmDownloader, and the secondary button or Back cancels and returns to the parent. The cancelled
 * flag, set on the UI thread, is polled by the worker.
 */
package de.alsanor.rungps_uv_full.routeselect;

import android.support.v4.media.session.u;
import android.view.KeyEvent;
import app.text.Strings;
import app.core.AppCore;
import app.map.images.TileDownloader;
import app.map.images.TileKey;
import app.location.model.GeoPoint;
import d.a.a.a.map.MapView;
import d.a.a.a.map.Widget;
import app.ui.container.ComponentGroup;
import app.net.ProgressBar;
import app.ui.calendar.ContainerWidget;
import app.ui.calendar.InputDialog;
import app.ui.calendar.PickerPanel;
import ui.select.CheckBox;
import ui.skin.Skin;
import app.ui.list.WrappedLabel;
import de.alsanor.rungps_uv_full.app.workers.MainController;
import java.util.Iterator;
import java.util.Vector;
import app.util.TextBuilder;

public class OsmDownloadScreen extends PickerPanel implements Runnable {

	ProgressBar progressView;
	TileDownloader downloader;
	Vector pendingRoutes, allRoutes;
	WrappedLabel statusLabel;
	CheckBox reloadAllToggle;
	Thread downloadThread;
	boolean loadFailed, running, cancelled;
	
	public OsmDownloadScreen() {
		super("", Strings.getString(486), 
				Strings.getString(203), Strings.getString(88),
				new ComponentGroup());
		progressView = new ProgressBar();
		downloader = AppCore.getInstance().getMapImages().getAtlasCache();
		allRoutes = new Vector();
		pendingRoutes = new Vector();
		statusLabel = new WrappedLabel("");
		reloadAllToggle = new CheckBox("reloadAll",
				Strings.getString(564));
		loadFailed = false;

		MainController controller = MainController.getInstance();
		GeoPoint startposition = controller.getMapTopLeft();
		GeoPoint endposition = controller.getMapBottomRight();

if (startposition.lat  == 0 || startposition.lon == 0)
	{
		statusLabel.setText(Strings.getString(488));
		// On failure the primary button gets a new label, and loadFailed makes onClick treat it as
		// a close button.
		setFields(Strings.getString(148), null);
		loadFailed = true;
	} else {
		double distance = u.a(startposition.lat, startposition.lon, 
				endposition.lat, endposition.lon);
		if (distance > 30000) {
			statusLabel.setText(Strings.getString(491));
			setFields(Strings.getString(148), null);
			loadFailed = true;
		} else {
			// allRoutes is passed in and its size afterwards fills $t in the status text, while
			// the returned vector fills $n and becomes the default download list.
			pendingRoutes = downloader.findMissingTiles(startposition, endposition, allRoutes);
			
			statusLabel.setText(Strings.getString(487)
					.replace("$n", String.valueOf(pendingRoutes.size()))
					.replace("$t", String.valueOf(allRoutes.size())));
		}
	}
		setBackgroundColor(Skin.bgColor);
		inputHandler.setBackgroundColor(backgroundColor);
		inputHandler.addChild(statusLabel);
		inputHandler.addChild(progressView);
		reloadAllToggle.setBackgroundColor(backgroundColor);
		inputHandler.addChild(reloadAllToggle);

	}

	public void onClick(Widget w) {
		if (w == secondaryField || (loadFailed && w == primaryField)) {
			// When a download is running, the worker is flagged, interrupted and given up to 10
			// seconds to finish before the screen closes; exceptions from interrupt or join are
			// ignored.
			if (running) {
				cancelled = true;
				progressView = new ProgressBar();
				if (downloadThread != null) {
					try {
						downloadThread.interrupt();
						downloadThread.join(10000);
					} catch (Exception e) {
					}
				}
			}
			listener.onToggle("returnToParent", true);
			return;
		}
		
		if (w == primaryField && !running) {
			downloadThread = new Thread(this);
			downloadThread.setName("osmDownloader");
			downloadThread.start();
			primaryField.setEnabled(false);
		}
	}

	public void run() {
		running = true;
		Vector routes = pendingRoutes;
		// With reload-all checked, every tile of the area is fetched and downloadTile receives
		// true as its last argument; otherwise only the missing tiles are fetched.
		if (reloadAllToggle.isChecked()) routes = allRoutes;
		int total = routes.size();
		int maxRetriesCount = 4;
		int error = 0;
		int done = 0;
		Vector errorRoutes = new Vector();
		for (Iterator i = routes.iterator(); i.hasNext();) {
			if (cancelled) break;
			TileKey route = (TileKey) i.next();
			done++;
			// The first pass uses 0 to 95 percent; for example, with 20 tiles the tenth sets 10 *
			// 95 / 20 = 47. The loop body never runs when total is 0, so there is no division by
			// zero.
			int progress = done * 95 / total;
			progressView.setProgress(progress);
			if (!downloader.downloadTile(route.tileX, route.tileY, route.zoom,
					route.getPath(), reloadAllToggle.isChecked())) {
				error++;
				errorRoutes.add(route);
			}
		}
		// Up to four retry passes, each after a one-second pause, re-request only the tiles that
		// failed. Each success lowers error, so total - error counts the tiles that finally
		// arrived.
		for (int r = 0; r < maxRetriesCount; r++) {
			if (errorRoutes.size() <= 0) break;
            if (cancelled) break;
			try {
				Thread.sleep(1000);
			}
			catch (InterruptedException ie) { }
			Vector newErrorRoutes = new Vector();
			int retried = 0;
			for (Iterator i = errorRoutes.iterator(); i.hasNext();) {
                if (cancelled) break;
				TileKey route = (TileKey) i.next();
				retried++;
				// Progress restarts for each retry pass, scaled to that pass's own list size.
				int progress = retried * 95 / errorRoutes.size();
				progressView.setProgress(progress);
				if (downloader.downloadTile(route.tileX, route.tileY, route.zoom,
						route.getPath(), false)) {
					error--;
				} else {
					newErrorRoutes.add(route);
				}
			}
			errorRoutes = newErrorRoutes;
		}
		// A cancelled run shows no result dialog.
		if (!cancelled) {
			String message = Strings.getString(492)
				.replace("$s", "" + (total - error))
				.replace("$n", String.valueOf(total));
			// When some tiles still failed, the message is passed through resource 493 instead of
			// being shown as is.
			if (error > 0) message = TextBuilder.format(
					493,
					TextBuilder.join(message, " "));

ContainerWidget dialog = new InputDialog(
1,
"returnToParent",
Strings.getString(486), message);
dialog.setChild(child);
MapView.getInstance().setScreen(dialog, true);
		}
	}
	
	
	public boolean onKeyUp(char characterCode, int keyCode, boolean shiftKeyDown) {
		// The center key toggles the reload-all option.
		if (keyCode== KeyEvent.KEYCODE_DPAD_CENTER) {
			reloadAllToggle.setChecked(!reloadAllToggle.isChecked());
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (secondaryField != null) {
				secondaryField.notifyListener();
				return true;
			}
		}
		return super.onKeyUp(characterCode, keyCode, shiftKeyDown);
	}

	public void setBounds(int absX, int absY, int width, int height) {
		super.setBounds(absX, absY, width, height);
		// Children stack from the top with a 4 dp margin m: a 120 dp status label, a 30 dp
		// progress bar and a 20 dp checkbox.
		int m = MapView.dpToPixelsInt(4);
		statusLabel.setBounds(
				inputHandler.getLeft() + m * 1,
				inputHandler.getTop() + m * 1, 
				inputHandler.getWidth() - m * 2, 
				MapView.dpToPixelsInt(120));
		progressView.setBounds(
				inputHandler.getLeft() + m * 1,
				inputHandler.getTop() + statusLabel.getHeight() + m * 2,
				inputHandler.getWidth() - m * 2, 
				MapView.dpToPixelsInt(30));
		reloadAllToggle.setBounds(
				inputHandler.getLeft() + m * 1,
				progressView.getTop() + progressView.getHeight() + m * 1, 
				inputHandler.getWidth() - m * 2, 
				MapView.dpToPixelsInt(20));
	}


}
