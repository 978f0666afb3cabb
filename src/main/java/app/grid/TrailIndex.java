/*
 * Keeps a grid of EarthCell objects at 0.01-degree resolution, filled from recorded trails and
 * persisted in two files under the base directory's "itm" folder: a data file counted in 128-byte
 * units, and an index of (lat, lon, record position) entries. The constructor builds the top level
 * and calls LoadAndOpenITM, which recreates every indexed cell and opens the data file read-only.
 * mapTrails splits a trail into trips and mapTrail feeds each point into its cell, collecting
 * touched cells in pointsByKey. save writes those cells to the data file and rewrites the index,
 * and getPointsInArea reads cells back by rectangle.
 */
package app.grid;

import android.util.Log;

import app.activity2.PointType;
import app.activity2.TrackPoint;
import app.config.AppConfig;
import app.core.AppCore;
import app.location.model.GeoPoint;

import de.alsanor.framework.rungps.coreuv.gui.android.MessageDialog;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.Vector;

public class TrailIndex
{
	/**
	 * Cuts raw trails into trips before mapTrail sees them.
	 */
	TrailSplitter mapper = new TrailSplitter();

	/**
	 * Cells touched by mapTrail since the last save, keyed by cellId; save writes only these, then
	 * empties the map.
	 */
	TreeMap pointsByKey = new TreeMap();

	/**
	 * Incremented for each cell created, including cells recreated from the index at load.
	 */
	int pointCount = 0;
	/**
	 * Number of 128-byte units in the data file when it was opened.
	 */
	int recordCount = 0;

	/**
	 * Root of the tree; bands are indexed by longitude degree plus 180.
	 */
	GridFile grid;

	/**
	 * Null when no data file exists or it could not be opened; getPointsInArea returns an empty
	 * result while it is null.
	 */
	RandomAccessFile dataFile;

	public TrailIndex()
	{
		grid = new GridFile(this);
		// One band per longitude degree, -180 to 179.
		grid.bands = new GridBand[360];
		LoadAndOpenITM();
	}

	/**
	 * Rebuilds the grid from the index file, then opens the data file read-only; neither file is
	 * required to exist.
	 */
	synchronized void LoadAndOpenITM()
	{
		String fileName = AppCore.getInstance().getBaseDir()
				+ File.separatorChar + "itm";

		String indexFileName = fileName + File.separatorChar
				+ "itm_index.dat";

		File directory = new File(fileName);
		if (!directory.exists())
			directory.mkdirs();

		File indexFile = new File(indexFileName);
		if(indexFile.exists()) {
			try {
				FileInputStream fi = new FileInputStream(indexFileName);
				DataInputStream ds = new DataInputStream(fi);

				try {
					// One GeoPoint is reused for every record; getOrCreatePoint copies its
					// coordinates into a new GeoPoint for each new cell.
					GeoPoint geo = new GeoPoint();
					while (true) {
						// Each record is two doubles and an int, 20 bytes; EOFException is the
						// normal end of the loop.
						geo.lat = ds.readDouble();
						geo.lon = ds.readDouble();
						int pos = ds.readInt();
						EarthCell tp = getOrCreatePoint(geo);
						// Out-of-range coordinates create no cell and their record is skipped.
						if (tp == null)
							continue;
						tp.fileIndex = pos;
					}
				}
				catch (EOFException ef)
				{
				}
				ds.close();
				fi.close();
			}
			catch (Exception e) {
				MessageDialog.showMessage("TheEarth.LoadAndOpenITM: "
						+ e.getMessage());
				Log.e(AppConfig.appName, "TheEarth.LoadAndOpenITM", e);
			}
		}

		recordCount = 0;
		String dataFileName = fileName + File.separatorChar
				+ "itm.dat";
		File dataFi = new File(dataFileName);
		if (dataFi.exists()) {
			// Integer division, so a partial trailing unit is not counted.
			recordCount = (int) (dataFi.length() / 128);
			try {
				dataFile = new RandomAccessFile(dataFileName, "r");
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Walks the six grid levels for a point, creating missing nodes on the way, and returns the
	 * cell at the bottom; returns null for coordinates outside the open ranges or on any
	 * exception.
	 */
	EarthCell getOrCreatePoint(GeoPoint gp)
	{
		double lat = gp.lat + 1e-7;
		// rounding correction, because truncating is used

		double lon = gp.lon + 1e-7;

		// Both bounds are exclusive, keeping bandLon + 180 within 0..359 and regionLat + 90 within
		// 0..179.
		if (lat >= 90 || lat <= -90 || lon >= 180 || lon <= -180)
			return null;

		// grid levels: longitude degree, latitude degree, then tenths and hundredths (longitude first)
		int regionLat = (int) Math.floor(lat);
		// Floored as the cell's origin is, so -0.5 falls in band or region -1 and 0.5 in 0.
		// Example: lat 47.238 gives region 47, block 2, cell 3; lat -0.238 gives region -1,
		// block 7, cell 6.
		int bandLon = (int) Math.floor(lon);
		int blockLat = Math.floorMod((int) Math.floor(lat * 10), 10);
		// floorMod keeps each digit within 0..9 for negative values; lon 8.567 gives band 8, strip
		// 5, patch 6.
		int stripLon = Math.floorMod((int) Math.floor(lon * 10), 10);
		int cellLat = Math.floorMod((int) Math.floor(lat * 100), 10);
		int patchLon = Math.floorMod((int) Math.floor(lon * 100), 10);

		try {
			GridBand band = grid.bands[bandLon + 180];
			if (band == null) {
				band = new GridBand(this);
				band.regions = new GridRegion[180];
				grid.bands[bandLon + 180] = band;
			}

			GridRegion region = band.regions[regionLat + 90];
			if (region == null) {
				region = new GridRegion(this);
				region.strips = new GridStrip[10];
				band.regions[regionLat + 90] = region;
			}

			GridStrip strip = region.strips[stripLon];
			if (strip == null) {
				strip = new GridStrip(this);
				strip.blocks = new GridBlock[10];
				region.strips[stripLon] = strip;
			}

			GridBlock block = strip.blocks[blockLat];
			if (block == null) {
				block = new GridBlock(this);
				block.patches = new GridPatch[10];
				strip.blocks[blockLat] = block;
			}

			GridPatch patch = block.patches[patchLon];
			if (patch == null) {
				patch = new GridPatch(this);
				patch.cells = new EarthCell[10];
				block.patches[patchLon] = patch;
			}

			EarthCell cell = patch.cells[cellLat];
			// A new cell's origin is the nudged input point, not the cell's corner.
			if (cell == null) {
				GeoPoint ngp = new GeoPoint();
				ngp.lat = lat;
				ngp.lon = lon;
				cell = new EarthCell(ngp);
				patch.cells[cellLat] = cell;
				pointCount++;
			}

			return cell;
		} catch (Exception e) {
			Log.e(AppConfig.appName, "TheEarth.add", e);
			return null;
		}
	}

	/**
	 * Locks the index and then the trail, feeding each Position or Info point into its cell;
	 * lastCoordinate and npoint are per-cell scratch state that updatePosition reads and updates,
	 * reset whenever the trail enters a new cell.
	 */
	public void mapTrail(Vector rawTrail, GeoPoint debugPoint) {
		synchronized (this) {
			synchronized (rawTrail) {

				boolean outside = false;
				CellPoint lastCoordinate = new CellPoint();
				CellPoint npoint = new CellPoint();
				npoint.latE6 = -32768;
				npoint.lonE6 = -32768;
				EarthCell lastCell = null;
				TrackPoint rpoint, lastRPoint = null;
				for (Iterator k = rawTrail.iterator(); k.hasNext();) {
					rpoint = (TrackPoint) k.next();
					if (rpoint.type != PointType.Position
							&& rpoint.type != PointType.Info)
						continue;

					// Same cell as the previous point: the tree walk is skipped.
					if (lastCell != null
							&& EarthCell.cellIdOf(rpoint.position) == lastCell.cellId) {
						outside = lastCell.updatePosition(rpoint.position,
								outside, lastCoordinate, npoint);
					} else {
						EarthCell tp = getOrCreatePoint(rpoint.position);
						if (tp == null) {
							// invalid position: nothing is mapped, but it still counts as the previous point
							lastRPoint = rpoint;
							continue;
						}

						// The segment to the new point is clipped against both cells, so the old
						// cell ends at its boundary and the new one starts there; the old cell is
						// closed with a sentinel before the scratch state is reset.
						if (lastCell != null && tp != lastCell) {
							// change grid cell
							GeoPoint clippedPoint = lastCell.clipToCell(
									lastRPoint.position, rpoint.position);
							// A clipped point with a zero latitude or longitude is not added.
							if (clippedPoint.lat != 0 && clippedPoint.lon != 0) {
								lastCell.updatePosition(clippedPoint, outside,
										lastCoordinate, npoint);
							}
							lastCell.addSentinel();

							lastCoordinate.latE6 = -32768;
							lastCoordinate.lonE6 = -32768;

							npoint.latE6 = -32768;
							npoint.lonE6 = -32768;
							clippedPoint = tp.clipToCell(rpoint.position,
									lastRPoint.position);
							if (clippedPoint.lat != 0 && clippedPoint.lon != 0) {
								outside = tp.updatePosition(clippedPoint, false,
										lastCoordinate, npoint);
							} else
								outside = false;
						}

						outside = tp.updatePosition(rpoint.position, outside,
								lastCoordinate, npoint);

						// save also locks pointsByKey while iterating it; the first cell stored
						// under a key is kept.
						synchronized (pointsByKey) {
							if (!pointsByKey.containsKey(tp.cellId))
								pointsByKey.put(tp.cellId, tp);
						}

						lastCell = tp;
					}

					lastRPoint = rpoint;
				}

				// Closes the run in the last cell reached.
				if (lastCell != null)
					lastCell.addSentinel();
			}
		}
	}

	/**
	 * Drops the cached polygon of every existing cell, skipping empty branches at each level.
	 */
	public void clearLinks() {
		synchronized (this) {
			for (int band = 0; band < grid.bands.length; ++band) {
				GridBand b = grid.bands[band];
				if (b == null)
					continue;
				for (int region = 0; region < b.regions.length; ++region) {
					GridRegion r = b.regions[region];
					if (r == null)
						continue;
					for (int strip = 0; strip < r.strips.length; ++strip) {
						GridStrip s = r.strips[strip];
						if (s == null)
							continue;
						for (int block = 0; block < s.blocks.length; ++block) {
							GridBlock bl = s.blocks[block];
							if (bl == null)
								continue;
							for (int patch = 0; patch < bl.patches.length; ++patch) {
								GridPatch p = bl.patches[patch];
								if (p == null)
									continue;
								for (int cell = 0; cell < p.cells.length; ++cell) {
									EarthCell c = p.cells[cell];
									if (c == null)
										continue;
									c.polygonCache = null;
								}
						   }
						}
					}
				}

			}
		}
	}

	/**
	 * Closes the read handle, writes each touched cell through EarthCell.save with a read-write
	 * handle, then rewrites the whole index; pointsByKey is cleared even when the data write
	 * fails.
	 */
	public void save() {
		synchronized (this) {
			String fileName = AppCore.getInstance().getBaseDir()
					+ File.separatorChar + "itm";
			try {
				if (dataFile != null)
					dataFile.close();
				dataFile = null;

				String dataFileName = fileName + File.separatorChar
						+ "itm.dat";
				dataFile = new RandomAccessFile(dataFileName, "rw");
				synchronized (pointsByKey) {
					for (Iterator it = pointsByKey.values().iterator(); it
							.hasNext();) {
						EarthCell geo = (EarthCell) it.next();
						geo.save(dataFile, this);
					}
				}
				dataFile.close();
				dataFile = null;
			} catch (Exception e) {
				Log.e(AppConfig.appName, "TheEarth.SaveAndClose", e);
			}

			pointsByKey.clear();

			String indexFileName = fileName + File.separatorChar
					+ "itm_index.dat";

			boolean showSaveError = false;
			try {
				File directory = new File(fileName);
				if (!directory.exists())
					directory.mkdirs();

				// append is false, so the index is rewritten from scratch on every save.
				FileOutputStream fo = new FileOutputStream(indexFileName, false);
				DataOutputStream ds = new DataOutputStream(fo);

				for (int band = 0; band < grid.bands.length; ++band) {
					GridBand b = grid.bands[band];
					if (b == null)
						continue;
					for (int region = 0; region < b.regions.length; ++region) {
						GridRegion r = b.regions[region];
						if (r == null)
							continue;
						for (int strip = 0; strip < r.strips.length; ++strip) {
							GridStrip s = r.strips[strip];
							if (s == null)
								continue;
							for (int block = 0; block < s.blocks.length; ++block) {
								GridBlock bl = s.blocks[block];
								if (bl == null)
									continue;
								for (int patch = 0; patch < bl.patches.length; ++patch) {
									GridPatch p = bl.patches[patch];
									if (p == null)
										continue;
									for (int cell = 0; cell < p.cells.length; ++cell) {
										EarthCell c = p.cells[cell];
										if (c == null)
											continue;

										// Cells still at fileIndex -1 are left out of the index;
										// the message appears at most once per save.
										if (c.fileIndex == -1) {
											if (!showSaveError)
												MessageDialog.showMessage("ITM (instant trail mapping database) corrupt.  Please delete folder '" + fileName + "' if this message keeps appearing.");
											showSaveError = true;
											continue;
										}
										// Same record layout that LoadAndOpenITM reads.
										ds.writeDouble(c.origin.lat);
										ds.writeDouble(c.origin.lon);
										ds.writeInt(c.fileIndex);
									}
								}
							}
						}
					}
				}
				ds.close();
				fo.close();

			} catch (Exception e) {
				MessageDialog.showMessage("TheEarth.SaveAndClose: "
						+ e.getMessage());
				Log.e(AppConfig.appName, "TheEarth.SaveAndClose2", e);
			}
		}
	}

	/**
	 * Holds the index lock across splitting and mapping, so a save cannot run between trips.
	 */
	public void mapTrails(Vector rawTrail, GeoPoint debugPoint) {
		synchronized (this) {
			Vector trips = mapper.splitTrips(rawTrail);
			for(Iterator i=trips.iterator();i.hasNext();) {
				Vector trip = (Vector) i.next();
				mapTrail(trip, debugPoint);
			}
		}
	}

	/**
	 * Takes coordinates in whole hundredths of a degree; 4723 gives region 47, block 2, cell 3,
	 * and -1 gives region -1, block 9, cell 9, matching getOrCreatePoint. Returns null where any
	 * level is missing and never creates nodes.
	 */
	EarthCell findPoint(int swLatTim, int swLonTim) {
		int regionLat = Math.floorDiv(swLatTim, 100);
		int bandLon = Math.floorDiv(swLonTim, 100);
		int blockLat = Math.floorMod(Math.floorDiv(swLatTim, 10), 10);
		int stripLon = Math.floorMod(Math.floorDiv(swLonTim, 10), 10);
		int cellLat = Math.floorMod(swLatTim, 10);
		int patchLon = Math.floorMod(swLonTim, 10);

		synchronized (this) {
			GridBand band = grid.bands[bandLon + 180];
			if (band == null)
				return null;

			GridRegion region = band.regions[regionLat + 90];
			if (region == null)
				return null;

			GridStrip strip = region.strips[stripLon];
			if (strip == null)
				return null;

			GridBlock block = strip.blocks[blockLat];
			if (block == null)
				return null;

			GridPatch patch = block.patches[patchLon];
			if (patch == null)
				return null;

			return patch.cells[cellLat];
		}
	}

	/**
	 * Collects existing cells whose hundredth-degree coordinates lie between the corners
	 * inclusive; the NE corner gets the same 1e-7 nudge as getOrCreatePoint. Example: SW (47.231,
	 * 8.561) and NE (47.25, 8.57) scan rows 4723..4725 and columns 856..857, six lookups.
	 */
	public Vector getPointsInArea(GeoPoint swCorner, GeoPoint neCorner) {
		Vector v = new Vector();

		if (dataFile == null)
			return v;

		int swLatTim = (int) Math.floor(100 * swCorner.lat);
		int swLonTim = (int) Math.floor(100 * swCorner.lon);
		int neLatTim = (int) Math.floor(100 * (neCorner.lat + 1e-7));
		int neLonTim = (int) Math.floor(100 * (neCorner.lon + 1e-7));

		synchronized (this) {
			while (swLatTim <= neLatTim) {
				for (int curLon = swLonTim; curLon <= neLonTim; ++curLon) {
					EarthCell cell = findPoint(swLatTim, curLon);
					if (cell == null)
						continue;
					v.add(cell);
				}
				++swLatTim;
			}
		}

		return v;
	}

}
