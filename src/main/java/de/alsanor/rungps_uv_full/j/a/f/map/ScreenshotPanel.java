/*
 * Puts a dashboard for one named screen above a footer and turns the result into a framed preview
 * image. The image is cached in memory and as a PNG under the base directory. captureBitmap tries
 * the in-memory bitmap first, then the saved file. Only then does it render the panel off-screen,
 * shrink it, frame it and write it back.
 */
package de.alsanor.rungps_uv_full.j.a.f.map;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import de.alsanor.rungps_uv_full.screens.Preferences;
import de.alsanor.rungps_uv_full.screens.RouteEntry;
import app.core.AppCore;
import app.config.AppConfig;
import d.a.a.a.map.MapView;
import app.ui.container.ComponentGroup;
import ui.skin.Skin;
import app.util.TextBuilder;

public class ScreenshotPanel extends ComponentGroup implements
		TrainingProfileListener {

	Bitmap bitmap;
	String screenName;
	TrainingProfileScreen footer;
	DashboardPanel diagramPanel;
	/**
	 * Set while the screen list captures thumbnails and for a screen just created in the editor;
	 * nothing reads them yet, and drawing goes on either way.
	 */
	boolean busy, editMode;

	public void setBusy(boolean busy) {
		this.busy = busy;
	}

	public void setEditMode(boolean editMode) {
		this.editMode = editMode;
	}

	/**
	 * Passing true skips both caches, re-renders the panel and rewrites the file.
	 */
	public Bitmap captureBitmap(boolean force) {
		if (!force) {
			if (bitmap != null)
				return bitmap;

			String previewPath = getPreviewPath();

			if (TextBuilder.exists(previewPath))
				bitmap = BitmapFactory.decodeFile(previewPath);

			if (bitmap != null)
				return bitmap;
		}

		if (width == 0 || height == 0)
			setBounds(0, 0, MapView.getScreenWidth(),
					MapView.getScreenHeight());

		try {
			Bitmap screenBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(screenBitmap);
			onDraw(canvas);
			int preview_width = 200;
			int preview_height = 200;

			int bw = screenBitmap.getWidth();
			int bh = screenBitmap.getHeight();
			int nw, nh;
			// The longer side is scaled to 200 and the other kept in proportion, so 1080 by 1920
			// gives 112 by 200. A square image takes the second branch. A longer side of 200 or
			// less leaves both sizes at 0.
			if (bw > bh) {
				// landscape image
				nh = 0;
				nw = 0;
				if (bw > preview_width) {
					nh = (bh * preview_width) / bw;
					nw = preview_width;
				}
			} else {
				nh = 0;
				nw = 0;
				if (bh > preview_height) {
					nw = (bw * preview_height) / bh;
					nh = preview_height;
				}
			}
			Bitmap scaledBitmap = Bitmap.createScaledBitmap(screenBitmap, nw, nh,
					true);
			screenBitmap.recycle();

			// add a 20 px margin around the preview for the framed border
			int rw = scaledBitmap.getWidth() + 2 * 20;
			int rh = scaledBitmap.getHeight() + 2 * 20;
			Bitmap framedBitmap = Bitmap.createBitmap(rw, rh, Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(framedBitmap);

			Paint rectPaint = new Paint();
			rectPaint.setAntiAlias(true);
			rectPaint.setColor(Color.WHITE);
			rectPaint.setStrokeWidth(2F);
			rectPaint.setStyle(Paint.Style.STROKE);
			rectPaint.setShadowLayer(5, 10, 10, Color.BLACK);
			// The white outline with its shadow sits exactly on the 20 pixel inset where the
			// scaled image is drawn. For a 112 by 200 image, the framed bitmap is 152 by 240.
			Rect rectangle = new Rect(20, 20, rw - 20, rh - 20);
			c.drawRect(rectangle, rectPaint);

			c.drawBitmap(scaledBitmap, 20, 20, null);
			scaledBitmap.recycle();
			bitmap = framedBitmap;
		} catch (Throwable t) {
			return bitmap;
		}

		String savedPreviewPath = getPreviewPath();
		FileOutputStream out = null;

		try {
			out = new FileOutputStream(savedPreviewPath);
			// PNG is lossless, so the quality value has no effect. A failed open is only logged,
			// and the bitmap is still returned.
			bitmap.compress(Bitmap.CompressFormat.PNG, 80, out);
		} catch (FileNotFoundException e) {
			Log.e(AppConfig.appName, "savePreview", e);

		} finally {
			try {
				if (out != null)
					out.close();
			} catch (IOException ex) {
			}
		}
		return bitmap;
	}

	@Override
	public void setBounds(int left, int top, int right, int bottom) {
		super.setBounds(left, top, right, bottom);
		// Left and top are ignored. diagramPanel fills from the origin down to bottom minus the
		// footer's buttonSize.
		int footerSize = footer.buttonSize;
		footer.setBounds(0, bottom - footerSize, right, footerSize);
		diagramPanel.setBounds(0, 0, right, bottom - footerSize);
	}

	public ScreenshotPanel(TrainingProfileScreen f, String screenName) {
		this.screenName = screenName;
		this.footer = f;
		diagramPanel = new DashboardPanel(screenName);
		diagramPanel.setBackgroundColor(Skin.bgColor);

		addChild(diagramPanel);

		addChild(f);
		// reloadData reapplies the stored layout; when the screen entry is missing, the current
		// layout stays.
		reloadData();
	}

	public String getName() {
		return screenName;
	}

	public void reloadData() {
		RouteEntry layoutEntry = Preferences.getInstance().findScreen(
				screenName);

		if (layoutEntry == null)
			return;

		diagramPanel.applyLayout(layoutEntry.getLayout());
	}

	/**
	 * Creates the .screens folder under the base directory if needed and returns screen_ plus the
	 * screen name plus .png inside it.
	 */
	String getPreviewPath() {
		String previewDir = TextBuilder.join(
				TextBuilder.newBuilder(AppCore.getInstance().getBaseDir()),
				File.separatorChar, ".screens");

		File folder = new File(previewDir);
		if (!folder.exists()) {
			folder.mkdirs();
		}

		return TextBuilder
				.finishPath(
						TextBuilder.newBuilder(previewDir)
								.append(File.separatorChar).append("screen_"),
						screenName, ".png");
	}

}
