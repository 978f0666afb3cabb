package app.grid;

import android.support.v4.media.session.u;
import android.util.Log;

import app.config.AppConfig;
import app.core.AppCore;
import app.location.model.GeoPoint;
import app.location.model.Vector2D;
import app.util.TextBuilder;
import de.alsanor.framework.rungps.coreuv.gui.android.MessageDialog;

import java.io.EOFException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.Vector;

/**
 * A <i>cell</i> is an area of 0.01 x 0.01 degrees on earth's surface. Its points are
 * stored in the data file in 128 byte records; each record references the next record
 * of the cell. Thus a linked list is maintained.
 */
public class EarthCell
{

	GeoPoint origin = new GeoPoint();
	/**
	 * The stored sequence may contain sentinels with both coordinates Short.MIN_VALUE, marking
	 * breaks in the polyline.
	 */
	Vector path; // format: [ p1, p2, ... pN, bp ]
	Vector polygonCache;
	int cellId = 0;
	// record index in the data file where this cell can be loaded from
	int fileIndex = -1;
	double longitudeScale;
	/**
	 * Each point is keyed by its coarsened local coordinates, so two points in the same small
	 * square are treated as the same position.
	 */
	TreeMap cellsByLat = new TreeMap(); 
	// Structure: key = local longitude, value = Tree(local latitude -> point)

	public boolean updatePosition(GeoPoint pos, boolean addSentinel, CellPoint lastPos, CellPoint cpDiscard)
	{
		if (!isLoaded())
			load();
		
		CellPoint cp = new CellPoint();
		// Offsets from the cell origin in millionths of a degree; a cell spans 0.01 degrees, i.e.
		// up to 10000, which fits in a short.
		cp.latE6 = (short)Math.round((pos.lat - origin.lat) * 1e6);
		cp.lonE6 = (short)Math.round((pos.lon - origin.lon) * 1e6);
		CellPoint localToCell = toLocalCoords(cp);
		// Repeating the previous coarse position adds nothing and keeps the previous sentinel
		// decision.
		if (lastPos != null && localToCell.latE6 == lastPos.latE6 && localToCell.lonE6 == lastPos.lonE6)
			return addSentinel;
		// lastPos is updated only when the caller supplies one.
		if (lastPos != null)
		{
			lastPos.latE6 = localToCell.latE6;
			lastPos.lonE6 = localToCell.lonE6;
		}
		polygonCache = null;
			
		// An already-visited square ends the current polyline; its first recorded point is copied
		// to cpDiscard.
		if (!registerPoint(cp, localToCell))
		{
			cpDiscard.latE6 = cp.latE6;
			cpDiscard.lonE6 = cp.lonE6;
			// leave this area since we have been here before -> interrupt the polyline
			if (addSentinel)
			{
				path.add(cp); // add the final point
				addSentinel();
			}
			return false;
		} else
			path.add(cp);
		
		return true;
	}
	
	public Vector getBoundary(GeoPoint earthCenter)
	{
		// The cached polygon is rebuilt after updatePosition adds points; standalone sentinels
		// reach it through addSentinel.
		if (polygonCache != null)
			return polygonCache;
		if (!isLoaded())
			load();
		polygonCache = new Vector();
		for (Iterator it = path.iterator(); it.hasNext();)
		{
			CellPoint cp = (CellPoint)it.next();
			Vector2D v2d;
			// Sentinels become (-inf, -inf) so consumers can split the polygon at that position.
			if (cp.latE6 == Short.MIN_VALUE)
			{
				// sentinel
				v2d = new Vector2D(Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY);
			} else
			{
				// round the absolute coordinates to six decimal places
				double lat = (cp.latE6 / 1e6 + origin.lat) * 1e6;
				lat = Math.round(lat);
				lat /= 1e6;
				double lon = (cp.lonE6 / 1e6 + origin.lon) * 1e6; 
				lon = Math.round(lon);
				lon /= 1e6;
				v2d = u.l(lon, lat, earthCenter.lon, earthCenter.lat, 6.3727955E06);
			}
			polygonCache.add(v2d);
		}
		return polygonCache;
	}

	public void load()
	{
		if (isLoaded()) return;
		path = new Vector();
		if (fileIndex >= 0)
		{
			TrailIndex listener = AppCore.getInstance().getTrailIndex();

			RandomAccessFile dataFile = listener.dataFile;
			
			try
			{
				synchronized (this)
				{
					// Each 128-byte record holds origin lat/lon (16 bytes), next record index (4),
					// total point count (4), then up to 26 points of 4 bytes.
					int fileIndex2 = fileIndex;
					dataFile.seek(fileIndex2 * 128);
					dataFile.readDouble(); // origin lat
					dataFile.readDouble(); // origin lon
					int nextFileIndex = dataFile.readInt();
					int pointCount = dataFile.readInt();
					for (int i = 0; i < pointCount; i++)
					{
						try
						{
						// After every 26 points the next record in the chain is read; its header
						// repeats the origin and point count, which are skipped.
						if (i != 0 && i % 26 == 0)
						{
							// page break
							// re-read the header
							if (nextFileIndex < 0 || nextFileIndex >= listener.recordCount)
							{
								MessageDialog.showMessage("Assertion 098654369853 failed");
								break;
							}
							
							dataFile.seek(nextFileIndex * 128);
							dataFile.readDouble(); // origin lat
							dataFile.readDouble(); // origin lon
							int n = dataFile.readInt();
							nextFileIndex = n;
							dataFile.readInt(); // point count
						}
							
						CellPoint cp = new CellPoint();
						cp.latE6 = dataFile.readShort();
						cp.lonE6 = dataFile.readShort();
						
						path.add(cp);
						// Loading rebuilds the duplicate index so later updates detect squares
						// visited before saving.
						registerPoint(cp, toLocalCoords(cp));
						} catch (EOFException ex)
						{
							MessageDialog.showMessage("EarthCell.load: " + ex.getMessage());
							Log.e(AppConfig.appName, "EarthCell.load", ex);
							break;
						}
					}
				}
			} catch (Exception ex)
			{
				MessageDialog.showMessage(TextBuilder.create("EarthCell.load: ").append(ex.getMessage()).toString());
				Log.e(AppConfig.appName, "EarthCell.load", ex);
			}
		}
	}

	// writes all data-dependent contents of page to file; if page does not have
	// a file offset assigned, the required offsets will be created in trailIndex
	public void save(RandomAccessFile dataFile, TrailIndex trailIndex) throws IOException
	{
		if (!isLoaded())
			return;
		synchronized (this)
		{
		// A cell saved for the first time gets the next free record at the end of the file.
		if (fileIndex < 0)
		{
			int newFileIndex;
			synchronized (trailIndex)
			{
				newFileIndex = ++trailIndex.recordCount - 1;
			}
			fileIndex = newFileIndex;
		}
		// 128 minus the 24-byte header leaves 104 data bytes, i.e. 26 points per record.
		final int dataBytesPerPage = 128 - 8 - 8 - 4 - 4;
		final int pointsPerPage = dataBytesPerPage / 4;
		int writtenPoints = 0;
		int pointsOnPage = Integer.MAX_VALUE;
		// Ceiling of points over 26, but never below 1; e.g. 0 points give 1 page, 26 give 1, 27
		// give 2.
		int pageCount = Math.max(1, (path.size() * 4 + dataBytesPerPage - 4) / dataBytesPerPage);
		int prevFileIndex = fileIndex;
		for (int page = 0; page < pageCount; page++)
		{
			if (prevFileIndex < 0 || prevFileIndex >= trailIndex.recordCount)
			{
				MessageDialog.showMessage("EarthCell: Assertion 3747835 failed");
				break;
			}
				
			dataFile.seek(prevFileIndex * 128);
			int nextFileIndex = -1;
			// Existing records keep their chain link, so a growing cell reuses its earlier records
			// before allocating new ones.
			if (prevFileIndex != trailIndex.recordCount - 1)
			{
				// try to learn from file
				dataFile.readDouble();
				dataFile.readDouble();
				nextFileIndex = dataFile.readInt();
				dataFile.seek(prevFileIndex * 128);
			}
			// New records are allocated only if more pages follow, so the last page ends the chain
			// with -1.
			if (nextFileIndex < 0)
			{
				// not existing yet, so create
				if (page < pageCount - 1)
				{
					synchronized (trailIndex)
					{
						nextFileIndex = ++trailIndex.recordCount - 1;
					}
				}
			}
			dataFile.writeDouble(origin.lat);
			dataFile.writeDouble(origin.lon);
			dataFile.writeInt(nextFileIndex);
			// Every record repeats the total point count of the whole cell, not the count on that
			// page.
			dataFile.writeInt(path.size());
			pointsOnPage = 0;
			for (; pointsOnPage < pointsPerPage && writtenPoints < path.size(); pointsOnPage++, writtenPoints++)
			{
				CellPoint cp = (CellPoint)path.get(writtenPoints);
				dataFile.writeShort(cp.latE6);
				dataFile.writeShort(cp.lonE6);
			}
			prevFileIndex = nextFileIndex;
		}
		// pad the rest of the last page
		for (; pointsOnPage * 4 < dataBytesPerPage; pointsOnPage++)
			dataFile.writeInt(0);
		}
	}

	public EarthCell(GeoPoint origin)
	{
		// Snaps the origin down to the 0.01-degree grid; the 1e-7 nudge keeps values such as 47.37
		// from flooring to 47.36 through rounding error.
		this.origin.lat = Math.floor((origin.lat + 1e-7) * 100) / 100;
		this.origin.lon = Math.floor((origin.lon + 1e-7) * 100) / 100;

		cellId = cellIdOf(origin);
		
		// Longitude squares are widened by 1/cos(latitude) so a square covers about the same
		// ground distance east-west as north-south.
		longitudeScale = 296.69251491464246 / Math.cos(this.origin.lat / 180 * Math.PI);
	}

	public static int cellIdOf(GeoPoint gp)
	{
		// Packs lat*100 and lon*100 into one int, floored as the origin in the constructor is.
		return (int)Math.floor((gp.lat + 1e-7) * 100) * 100000 + (int)Math.floor((gp.lon + 1e-7) * 100);
	}
	
	public void addSentinel()
	{
		if (!isLoaded())
			load();
		CellPoint cp = new CellPoint();
		cp.latE6 = Short.MIN_VALUE;
		cp.lonE6 = Short.MIN_VALUE;
		path.add(cp); // add the exit point
		if (polygonCache != null)
			polygonCache.add(new Vector2D(Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY)); // sentinel
	}

	/**
	 * Returns false and rewrites cp to the first point stored for the same square, otherwise
	 * records cp and returns true.
	 */
	public boolean registerPoint(CellPoint cp, CellPoint localToCell)
	{
		TreeMap latitudeMap;
		if (cellsByLat.containsKey(localToCell.lonE6))
			latitudeMap = (TreeMap)cellsByLat.get(localToCell.lonE6);
		else
		{
			latitudeMap = new TreeMap();
			cellsByLat.put(localToCell.lonE6, latitudeMap);
		}
		if (latitudeMap.containsKey(localToCell.latE6))
		{
			// reset this position to the first entry found for this data point
			CellPoint cp2 = (CellPoint)latitudeMap.get(localToCell.latE6);
			cp.latE6 = cp2.latE6;
			cp.lonE6 = cp2.lonE6;
			return false;
		} else
			latitudeMap.put(localToCell.latE6, cp);
		return true;
	}

	double clampOrMidpoint(double rangeBound1, double rangeBound2, double value)
	{
		// Swaps so rangeBound1 is the larger value; an out-of-range value is replaced by the
		// midpoint of both bounds.
		if (!(rangeBound1 > rangeBound2))
		{ // make rangeBound1 the upper bound
			double t = rangeBound1;
			rangeBound1 = rangeBound2;
			rangeBound2 = t;
		}
		if (value > rangeBound1 || value < rangeBound2)
		{
			return (rangeBound1 + rangeBound2) / 2;
		}
		return value;
	}
	
	/**
	 * Intersects the segment from origin to p with the cell border, trying east, west, north and
	 * south in turn; with no hit all fields are left at their GeoPoint defaults.
	 */
	public GeoPoint clipToCell(GeoPoint origin, GeoPoint p)
	{
		double west = this.origin.lon;
		double east = this.origin.lon + 0.010;
		double south = this.origin.lat;
		double north = this.origin.lat + 0.010;
		
		GeoPoint result = new GeoPoint();
		
		if (p.lon > east && (origin.lon != p.lon))
		{
			// clip to east
			result.lon = east;
			result.lat = ((p.lat - origin.lat) * (east - origin.lon)
				/ (p.lon - origin.lon)) + origin.lat;
			
			result.lat = clampOrMidpoint(origin.lat, p.lat, result.lat);
			if (result.lat >= south && result.lat <= north)
					return result;
					// clipped
		}

		if (p.lon < west && (origin.lon != p.lon))
		{
			// clip to west
			result.lon = west;
			result.lat = ((p.lat - origin.lat) * (west - origin.lon)
				/ (p.lon - origin.lon)) + origin.lat;
			result.lat = clampOrMidpoint(origin.lat, p.lat, result.lat);
			if (result.lat >= south && result.lat <= north)
				return result;
				// clipped
		}

		if (p.lat > north && (origin.lat != p.lat))
		{
			// clip at north
			result.lat = north;
			result.lon = ((p.lon - origin.lon) * (north - origin.lat)
				/ (p.lat - origin.lat)) + origin.lon;
			result.lon = clampOrMidpoint(origin.lon, p.lon, result.lon);
			if (result.lon >= west && result.lon <= east)
				return result;
				// clipped
		}

		if (p.lat < south && (origin.lat != p.lat))
		{
			// clip at south
			result.lat = south;
			result.lon = ((p.lon - origin.lon) * (south - origin.lat)
				/ (p.lat - origin.lat)) + origin.lon;
			result.lon = clampOrMidpoint(origin.lon, p.lon, result.lon);
			if (result.lon >= west && result.lon <= east)
				return result;
				// clipped
		}
		
		// no intersection with the cell border found
		return new GeoPoint();

	}

	public boolean isLoaded()
	{
		return path != null;
	}

	CellPoint toLocalCoords(CellPoint cp)
	{
		CellPoint cpResult = new CellPoint();
		// Divides offsets by about 297 millionths of a degree, so one local unit is a square of
		// roughly that size.
		cpResult.latE6 = (short)(cp.latE6 / 296.69251491464246);
		cpResult.lonE6 = (short)(cp.lonE6 / longitudeScale);
		return cpResult;
	}

}
