/*
 * Holds the known map images and rebuilds itself from the map_images directory in loadImages,
 * reading each picture's XML descriptor or importing a GPX calibration file when no descriptor
 * exists. findImageAt picks the highest-resolution image covering a point and frees the bitmap of
 * the image it replaces. findImagesInArea collects images covering a visible area plus atlas tiles
 * from atlasCache, sorted by rising resolution.
 */
package app.map.images;

import android.graphics.Bitmap;
import android.support.v4.media.session.u;

import app.geo.units.FileUtil;
import app.gpx.GpxParser;
import app.location.model.GeoPoint;
import app.util.TextBuilder;
import app.xml.XmlElement;

import de.alsanor.framework.rungps.coreuv.gui.android.MessageDialog;

import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * A raw list of MapImage. Lookups, reloading and recycling lock on the list itself.
 */
public class MapImageList extends ArrayList {
	private static final long serialVersionUID = 1L;
	/**
	 * Image last chosen by findImageAt; switching to another recycles this one's bitmap.
	 */
	MapImage currentImage;
	TileDownloader atlasCache;
 
	public MapImageList() {
		super();
		// Starts on the default map source's directory; findImagesInArea switches the source on
		// every atlas request.
		atlasCache = new TileDownloader(MapSources.getInstance().getDefault().dirName);
	}

	public MapImage findImageAt(GeoPoint location) {
		synchronized (this) {
			MapImage bestImage = null;
			for (Iterator it = iterator(); it.hasNext();) {
				MapImage image = (MapImage) it.next();
				// Inclusive bounds, with latitude falling and longitude rising from upperLeft to
				// lowerRight; on a resolution tie the earlier image in the list wins.
				if(location.lat >= image.lowerRight.lat && location.lat <= image.upperLeft.lat
						&& location.lon >= image.upperLeft.lon && location.lon <= image.lowerRight.lon) {
					if(bestImage == null ||
						image.computeResolution() > bestImage.computeResolution()) bestImage = image;
				}
			}

			// If nothing covers the location, the previous currentImage is returned unchanged,
			// possibly null.
			if (bestImage != null) {
				if (bestImage != currentImage && currentImage != null)
					currentImage.recycleImage();
				currentImage = bestImage;
			}
		}

		return currentImage;
	}

	public MapImage findImageByName(String name) {
		if(name == null) return null;

		synchronized (this) {
			for (Iterator it = iterator(); it.hasNext();) {
				MapImage image = (MapImage) it.next();
				// First exact, case-sensitive match on the stored file name.
				if (image.fileName.equals(name)) return image;
			}	
		}
		return null;
	}

	public Vector findImagesInArea(GeoPoint upperLeftCornerOfVisibleArea,
			GeoPoint lowerRightCornerOfVisibleArea, int shrinkByPixels, boolean includeImages, boolean includeAtlas, boolean mapVisible, boolean hillshadesVisible, String atlasName) {
		Vector images = new Vector();

		synchronized (this) {
			if(includeImages) {
				for (Iterator it = iterator(); it.hasNext();) {
					MapImage image = (MapImage) it.next();

					boolean imageInArea = true;
					// An image is kept only if it covers the whole visible area, not merely
					// overlaps it: one spanning latitudes 47 to 48 is dropped for a view reaching
					// up to 48.5.
					if (image.upperLeft.lat < upperLeftCornerOfVisibleArea.lat
							|| image.lowerRight.lat > lowerRightCornerOfVisibleArea.lat
							|| image.upperLeft.lon > upperLeftCornerOfVisibleArea.lon
							|| image.lowerRight.lon < lowerRightCornerOfVisibleArea.lon) imageInArea = false;

					if (imageInArea) {
						images.add(image);
					}
				}
			}

			if(includeAtlas) {
				atlasCache.setSource(atlasName);

				double distanceInMeters =
					u.a(
							upperLeftCornerOfVisibleArea.lat,
							upperLeftCornerOfVisibleArea.lon,
							lowerRightCornerOfVisibleArea.lat,
							lowerRightCornerOfVisibleArea.lon);

				// Atlas tiles are skipped when the u.a value for the visible corners is NaN or
				// above 500000.
				if(!(Double.isNaN(distanceInMeters)) && distanceInMeters <= 500000.0) {
					Vector atlasImages = atlasCache.requestTiles(upperLeftCornerOfVisibleArea, lowerRightCornerOfVisibleArea, shrinkByPixels, mapVisible, hillshadesVisible);
					for(Iterator it = atlasImages.iterator(); it.hasNext(); ) {
						TileKey key = (TileKey)it.next();
						images.add(key.getImage());
					}
				}
			}
		}
		// Sorting runs outside the lock and may load bitmaps through computeResolution; the
		// highest resolution ends up last.
		Collections.sort(images, new app.map.images.MapImageComparator(this));
		return images;
	}

	/**
	 * Frees every held bitmap and empties the list before rescanning; the count returned covers
	 * only GPX imports, since images read from existing descriptors are added without counting.
	 */
	public synchronized int loadImages() {
		recycleImagesExcept(new Vector());
		clear();

		String mapImagesDir = MapImage.getMapImageDir();

		// A null listing, such as for an unreadable directory, leaves the list empty and returns
		// 0.
		String[] fileNames = new File(mapImagesDir).list();

		int counter = 0;
		if (fileNames != null) {
			for (int i = 0; i < fileNames.length; ++i) {

				String fileName = fileNames[i];
				String lcFileName = fileName.toLowerCase();
				if (lcFileName.endsWith(".png") || lcFileName.endsWith(".gif")
						|| lcFileName.endsWith(".jpg")) {
					// check for descriptor file

					String descriptorFile = TextBuilder.appendPath(TextBuilder.startBuilder(mapImagesDir),
							File.separatorChar, FileUtil.changeExtension(fileName, "xml"));

					// Without an XML descriptor the picture needs a same-named .gpx file; if
					// neither exists it is skipped.
					if (!TextBuilder.fileExists(descriptorFile)) {
						// check for GPX file

						String gpxFile = FileUtil.changeExtension(
								descriptorFile, "gpx");
						if (TextBuilder.fileExists(gpxFile)) {
							GpxParser parser = new GpxParser();
							// The imported corners are turned into cached metrics and written as
							// an XML descriptor, so the next scan takes the descriptor path.
							if (parser.load(gpxFile)) { // import corners
								MessageDialog.showMessage("Importing GPX map position file for map '" + fileName + "' ...");

								MapImage mapImage = new MapImage(fileName);

								GeoPoint upperLeft = parser.getUpperLeft();
								GeoPoint lowerRight = parser.getLowerRight();
								mapImage.upperLeft = upperLeft;
								mapImage.lowerRight = lowerRight;
								mapImage.computeMapDiameter();
								mapImage.computeImageDiameter();
								mapImage.computeResolution();
								mapImage.saveDescriptor();
								mapImage.recycleImage();
								add(mapImage);
								counter++;
								continue;
							}

							// error
							else {
								MessageDialog.showMessage("Reading GPX map calibration file '" + gpxFile + "' failed");
								File f = new File(gpxFile);
								File f2 = new File(FileUtil.changeExtension(
										gpxFile, "gpx.err"));
								// A GPX file that fails to parse is renamed to a gpx.err
								// extension, so later scans no longer find it and skip the
								// picture.
								f.renameTo(f2);
								continue;
							}
						}
						continue;
					}

					// load descriptor file
					MapImage mapImage = new MapImage(fileName);
					boolean successfullyInitialized;
					String file = MapImage.getMapImageDir() + File.separatorChar + FileUtil.changeExtension(mapImage.fileName, "xml");
					synchronized (mapImage) {
						XmlElement e = new XmlElement();
						try {
							File f = new File(file);
							if (f.exists()) {
								FileReader fileReader = new FileReader(
										file);
								e.parse(fileReader, 1);
								fileReader.close();
							} else {
								// error: no XML descriptor found
								continue;
							}
						} catch (Exception e1) {
							// An unreadable descriptor is reported and the picture left out of the
							// list.
							MessageDialog.showMessage("Error reading in map image descriptor file '" + file + "', message: " + e1.getMessage());
							continue;
						}

						Map attributes = e.getAttributes();
						mapImage.upperLeft = new GeoPoint();
						mapImage.upperLeft.lat = u.L(attributes, "upperLeftCornerLat"); 
						mapImage.upperLeft.lon = u.L(attributes, "upperLeftCornerLon"); 
						mapImage.lowerRight = new GeoPoint();
						mapImage.lowerRight.lat = u.L(attributes, "lowerRightCornerLat"); 
						mapImage.lowerRight.lon = u.L(attributes, "lowerRightCornerLon"); 
						mapImage.resolution = u.M(attributes, "resolution"); 
						mapImage.mapDiameter = u.M(attributes, "diameterOfMap"); 
						mapImage.imageDiameter =u.M(attributes, "diameterOfImage");
						mapImage.pixelWidth = u.M(attributes, "pixelWidth");
						mapImage.pixelHeight = u.M(attributes, "pixelHeight");

						// Any zero metric forces recomputation and a rewrite of the descriptor;
						// the two calls after computeResolution fill any diameter it left at zero,
						// for example when resolution was already stored.
						boolean regenerationRequired =
							mapImage.resolution == 0 ||
							mapImage.mapDiameter == 0 ||
							mapImage.imageDiameter == 0 ||
							mapImage.pixelWidth == 0 ||
							mapImage.pixelHeight == 0;

						if(regenerationRequired) {
							mapImage.computeResolution();
							mapImage.computeMapDiameter();
							mapImage.computeImageDiameter();

							// If computeImageDiameter already decoded the bitmap, loadImage
							// returns it without decoding again.
							if(mapImage.pixelWidth == 0) {
								Bitmap image = mapImage.loadImage();
								if(image != null)
									mapImage.pixelWidth = image.getWidth();
							}
							if(mapImage.pixelHeight == 0) {
								Bitmap image = mapImage.loadImage();
								if(image != null)
									mapImage.pixelHeight = image.getHeight();
							}

							mapImage.saveDescriptor();
							// The bitmap decoded for regeneration is released once the descriptor
							// is written.
							mapImage.recycleImage();
						}

						successfullyInitialized = true;
					}
					if (successfullyInitialized) {
						add(mapImage);						
					}
				}
			}
		}

		return counter;
	}

	public TileDownloader getAtlasCache() {
		return atlasCache;
	}

	/**
	 * Recycles each loaded image whose object is not in the vector; MapImage defines no equals, so
	 * membership is by identity.
	 */
	public void recycleImagesExcept(Vector vector) {
		synchronized (this) {
			for(Iterator it = iterator(); it.hasNext(); ) {
				MapImage mapImage = (MapImage) it.next();
				if(!mapImage.isImageLoaded()) continue;
				if(vector.contains(mapImage)) continue;
				mapImage.recycleImage();
			}	
		}
	}

	public MapImage getCurrentImage() {
		return currentImage;
	}

}
