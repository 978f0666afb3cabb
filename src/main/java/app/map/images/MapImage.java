/*
 * Represents one geo-referenced map picture bounded by upperLeft and lowerRight, whose bitmap is
 * decoded lazily from the map_images directory or from an entry in a .ratlas atlas. Derived sizes
 * are cached in int fields where 0 means unknown, and saveDescriptor writes them with the corners
 * to an XML file beside the picture. Loading, recycling and saving lock on the instance.
 */
package app.map.images;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.media.session.u;
import android.util.Log;

import app.core.AppCore;
import app.geo.units.FileUtil;
import app.geo.units.GeoFormat;
import app.location.model.GeoPoint;
import app.location.model.IntPoint;
import app.location.model.Vector2D;
import app.map.model.ExtendedMapItem;
import app.map.model.MapItem;
import app.util.TextBuilder;
import app.ui.geometry.SizedRect;
import app.xml.XmlElement;

import de.alsanor.framework.rungps.coreuv.gui.android.MessageDialog;

import java.io.File;
import java.util.Date;

public class MapImage {
	/**
	 * Path relative to the map_images directory; if its first segment ends in ".ratlas", the
	 * remainder is the entry key inside that atlas.
	 */
	String fileName;
	boolean hillShadeEnabled = false;
	public GeoPoint upperLeft;
	public GeoPoint lowerRight;

	Bitmap image;
	boolean loadFailed = false;
	String loadError;
	Bitmap hillShadeImage;
	boolean hillShadeFailed = false;

	/**
	 * Cached metrics where 0 means not computed yet; MapImageList.loadImages fills them from the
	 * descriptor.
	 */
	int resolution = 0;
	int imageDiameter = 0;
	int mapDiameter = 0;
	int pixelWidth = 0;
	int pixelHeight = 0;
	private SizedRect cachedPixelRect;
	/**
	 * Inputs of the last getPixelRect call, checked on the next call to decide whether
	 * cachedPixelRect can be reused.
	 */
	GeoPoint lastView;
	double lastScale;
	double lastOriginX;
	double lastOriginY;
	int lastViewWidth;
	int lastViewHeight;

	public SizedRect getPixelRect(GeoPoint view, MapItem mapItem) {
		ExtendedMapItem m = (ExtendedMapItem) mapItem;
		Vector2D mapOrigin = m.getOrigin();

		// Reuse requires every input of the last call to match exactly, including the double
		// fields compared with ==.
		if(cachedPixelRect != null &&
			lastView.lat == view.lat && lastView.lon == view.lon &&
			m.getScale() == lastScale &&
			mapOrigin.x == lastOriginX && mapOrigin.y == lastOriginY &&
			m.getViewWidth() == lastViewWidth && m.getViewHeight() == lastViewHeight)
			return cachedPixelRect;

		lastView = view;
		lastScale = m.getScale();
		lastOriginX = mapOrigin.x;
		lastOriginY = mapOrigin.y;
		lastViewWidth = m.getViewWidth();
		lastViewHeight = m.getViewHeight();

		double lat1 = upperLeft.lat;
		double refLat = lowerRight.lon;
		double lat2 = lowerRight.lat;
		double refLon = upperLeft.lon;

		IntPoint upperLeftCornerPoint = m.toPixel(m.project(upperLeft, view));
		IntPoint lowerRightCornerPoint = m.toPixel(m.project(lowerRight, view));

		IntPoint upperRightCornerPoint = m.toPixel(u.l(refLat, lat1, view.lon, view.lat, 6.3727955E06));
		IntPoint lowerLeftCornerPoint = m.toPixel(u.l(refLon, lat2, view.lon, view.lat, 6.3727955E06));

		// Each edge is the average of its two corner pixels, so a slightly rotated image gets an
		// axis-aligned box; e.g. upper-left column 100 and lower-left column 104 give left edge
		// 102.
		int imageX1 = (upperLeftCornerPoint.column + lowerLeftCornerPoint.column) >> 1;
		int imageY1 = (upperLeftCornerPoint.row + upperRightCornerPoint.row) >> 1;
		int imageX2 = (upperRightCornerPoint.column + lowerRightCornerPoint.column) >> 1;
		int imageY2 = (lowerLeftCornerPoint.row + lowerRightCornerPoint.row) >> 1;

		// Upper rows carry larger values than lower ones (height is imageY1 - imageY2 + 1), so the
		// top is taken as view height minus imageY1: view height 800, imageY1 600 and imageY2 200
		// give top 200 and height 401.
		cachedPixelRect = new SizedRect(imageX1, m.getViewHeight() - imageY1, 1 + imageX2 - imageX1, imageY1 - imageY2 + 1);
		return cachedPixelRect;
	}

	/**
	 * Only when enabled, loads the companion file named like fileName with ".png" replaced by
	 * "_hillShade.png"; a missing file or null decode returns null and is tried again next call,
	 * while a thrown error is never retried.
	 */
	public Bitmap loadHillShade() {
		if(!hillShadeEnabled) return null;
		synchronized(this) {
		if(hillShadeImage != null) return hillShadeImage;
		if(hillShadeFailed) return null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			String baseDir = AppCore.getInstance().getBaseDir() + File.separatorChar + "map_images";
			String imageFileName = fileName.replace(".png", "_hillShade.png");
			String imageFile = baseDir + File.separatorChar + imageFileName;
			File file = new File(imageFile);
			if(file.exists()) {
				hillShadeImage = BitmapFactory.decodeFile(imageFile, options);
			}
		} catch(Throwable t) {
			hillShadeFailed = true;
		}
		return hillShadeImage;
		}
	}

	public Bitmap loadImage() {
		synchronized(this) {
		if(image != null) return image;
		if(loadFailed) return null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			String baseDir = AppCore.getInstance().getBaseDir() + File.separatorChar + "map_images";
			boolean atlasLoadAttempted = false;

			// Try to load map image from RAtlas

			int separatorCharPos = fileName.indexOf(File.separatorChar);
			// A non-empty first segment ending in ".ratlas" sends loading to that atlas with the
			// rest of fileName as entry key; the plain file is then never tried.
			if(separatorCharPos > 0) {
				String atlasFile = fileName.substring(0, separatorCharPos);
				if(atlasFile.endsWith(".ratlas")) {
					atlasLoadAttempted = true;
					CacheFile atlas = AppCore.getInstance().getMapImages().atlasCache.openEntry(
							baseDir + File.separatorChar + atlasFile);
					// A null atlas or missing entry leaves image null without setting loadFailed,
					// so the next call tries again.
					if (atlas != null) {
						String key = fileName.substring(separatorCharPos + 1);
						byte[] buffer = atlas.readEntry(CacheFile.parseKey(key));
						if (buffer != null) {
							image = BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
							// Bitmaps under 100 pixels on either side count as failed loads.
							if (image == null || image.getHeight() < 100 || image.getWidth() < 100 || image.isRecycled()) {
								loadFailed = true;
								loadError = "Failed to load";
							}
						}
					}
				}
			}

			// Load map image from file

			if(!atlasLoadAttempted) {
				String imageFile = baseDir + File.separatorChar + fileName;
				File file = new File(imageFile);
				if(file.exists()) {
					Log.d("Image Loader", "loading "+imageFile);
					image = BitmapFactory.decodeFile(imageFile, options);
					if (image == null || image.getHeight() < 100 || image.getWidth() < 100 || image.isRecycled()) {
						loadFailed = true;
						loadError = "Failed to load";
					}
				}

			}
		} catch (Throwable t) {
			// Any Throwable, including OutOfMemoryError while decoding, makes the failure sticky,
			// with its message as loadError.
			loadFailed = true;
			loadError = t.getMessage();
		}
		new Date().getTime();
		return image;
		}
	}

	public MapImage(String fileName) {
		this.fileName = fileName;
	}

	public MapImage(String fileName, boolean hillShadeEnabled) {
		this.fileName = fileName;
		this.hillShadeEnabled = hillShadeEnabled;
	}

	/**
	 * Builds the map_images path under the storage root and tries to create it; the path is
	 * returned even when creation fails, after the error is shown.
	 */
	public static String getMapImageDir() {
		StringBuilder dir = new StringBuilder();
		TextBuilder.appendStorageRoot(dir);
		String mapImagesDir = TextBuilder.appendPath(dir, File.separatorChar, "map_images");
		try {
			new File(mapImagesDir).mkdir();
		} catch (Exception e) {
			MessageDialog.showMessage(TextBuilder.joinToBuilder("Failed to create directory ", mapImagesDir, ": ").append(e.getMessage()).toString());
		}

		return mapImagesDir;
	}

	public boolean isLoadFailed() {
		return loadFailed;
	}

	public boolean isImageLoaded() {
		return image != null;
	}

	/**
	 * Writes the corners and cached metrics as attributes of a mapImage element to the .xml file
	 * beside the picture; the attribute names must match what MapImageList.loadImages reads back.
	 */
	public void saveDescriptor() {
		String file = getMapImageDir() + File.separatorChar + FileUtil.changeExtension(fileName, "xml");

		synchronized (this) {
			XmlElement e = new XmlElement();
			e.setName("mapImage");

			u.u(e, "upperLeftCornerLat", GeoFormat.formatPrecise(upperLeft.lat));
			u.u(e, "upperLeftCornerLon", GeoFormat.formatPrecise(upperLeft.lon));
			u.u(e, "lowerRightCornerLat", GeoFormat.formatPrecise(lowerRight.lat));
			u.u(e, "lowerRightCornerLon", GeoFormat.formatPrecise(lowerRight.lon));
			u.u(e, "resolution", ""+resolution);
			u.u(e, "diameterOfMap", "" + mapDiameter);
			u.u(e, "diameterOfImage", "" + imageDiameter);
			u.u(e, "pixelWidth", "" + pixelWidth);
			u.u(e, "pixelHeight", "" + pixelHeight);

			try {
				u.l0(e, file);
			} catch (Exception e1) {
				MessageDialog.showMessage("Error writing to map image descriptor file '"+file+"', message: "+e1.getMessage());
			}
		}
	}

	/**
	 * Frees and clears the bitmap; loadFailed is untouched, so a later loadImage decodes again
	 * unless a failure was recorded.
	 */
	public void recycleImage() {
		synchronized (this) {
			if (image != null) {
				image.recycle();
				image = null;
			}
		}

	}

	/**
	 * Pixel diagonal, e.g. 300 by 400 gives 500; an unloadable image returns 0 without caching, so
	 * the load is retried on every call.
	 */
	public int computeImageDiameter() {
		if (imageDiameter == 0) {
			// load image to determine diameter
			Bitmap image = loadImage();
			if (image == null)
				return 0;
			imageDiameter = (int) Math.sqrt(image.getWidth() * image.getWidth()
					+ image.getHeight() * image.getHeight());
		}
		return imageDiameter;
	}

	/**
	 * Caches the u.a value for the two corners truncated to int; a value below 1 truncates to 0
	 * and is recomputed on each call.
	 */
	public int computeMapDiameter() {
		if (mapDiameter == 0) {
			double lat1 = upperLeft.lat;
			double lon1 = upperLeft.lon;
			double lat2 = lowerRight.lat;
			double lon2 = lowerRight.lon;
			double radiusInMeters = u.a(lat1, lon1, lat2, lon2);
			mapDiameter = (int) radiusInMeters;
		}

		return mapDiameter;
	}

	public String getLoadError() {
		return loadError;
	}

	public String getFileName() {
		return fileName;
	}

	public int getPixelHeight() {
		if (pixelHeight == 0) {
			Bitmap image = loadImage();
			if (image != null)
				pixelHeight = image.getHeight();
		}

		return pixelHeight;
	}

	public int getPixelWidth() {
		if (pixelWidth == 0) {
			Bitmap image = loadImage();
			if (image != null)
				pixelWidth = image.getWidth();
		}

		return pixelWidth;
	}

	/**
	 * Image diagonal per thousand map units, integer-divided: 500 pixels over a span of 2000 gives
	 * 250; a zero span returns 0 uncached, avoiding division by zero.
	 */
	public int computeResolution() {
		if (resolution == 0) {
			if (computeMapDiameter() == 0)
				return 0;
			resolution = computeImageDiameter() * 1000 / computeMapDiameter();
		}

		return resolution;
	}

}
