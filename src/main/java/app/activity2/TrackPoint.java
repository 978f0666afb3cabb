/*
 * Holds one recorded track sample: position, motion, time, sensor readings and a point kind. A
 * point is built from a GPS fix, copied from another point, created at the current time, or read
 * from the binary track format. write and the reading constructor use the same field order, with
 * format 229 adding four sensor integers and 230 adding slope and ascent rate. Fix-based and
 * time-only points take heart rate, temperature and cadence from the app's sensor sources through
 * loadState.
 */
package app.activity2;

import android.support.v4.media.session.u;

import app.location.model.GeoPoint;
import app.location.model.GpsFix;
import app.location.model.Vector2D;
import app.run.RunValues;
import app.core.AppCore;
import app.geo.units.GeoFormat;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

/** Point info class */
public class TrackPoint {
	public PointType type;
	public GeoPoint position;
	public double speed;
	public short quality;
	public double hdop;
	public double course;
	public double cumulativeDistance;
	public double distance;
	public long timestamp;
	/**
	 * Accuracy, temperature and cadence are kept as integer tenths of their values.
	 */
	public int heartRate, accuracyTenths, temperatureTenths, cadenceTenths;
	public double slope, ascentRate;
	/**
	 * Shared by toLine; renders in the default time zone with milliseconds.
	 */
	static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

	public long sequence;

	/** Read point in binary file format */
	public TrackPoint(DataInputStream dis, int format) {
		// Cleared only by an IOException; the point is then marked Undefined with timestamp -1,
		// the same marker used at end of stream.
		boolean success = true;

		this.position = new GeoPoint();
		try {
			// No bytes left: return an end-of-data point instead of reading.
			if(dis.available() <= 0) {
				this.type = PointType.Undefined;
				this.timestamp = -1;
				return;
			}
			// The stored integer is an index into PointType.values(), the same index write emits.
			this.type = PointType.values()[dis.readInt()];
			this.position.lat = dis.readDouble();
			this.position.lon = dis.readDouble();
			this.speed = dis.readDouble();
			this.course = dis.readDouble();
			this.position.alt = dis.readDouble();
			// Altitudes that are NaN or outside -3000 to 100000 become 0.
			if(Double.isNaN(this.position.alt) || this.position.alt < -3000 || this.position.alt > 100000) {
				this.position.alt = 0;
			}
			this.cumulativeDistance = dis.readDouble();
			this.timestamp = GeoFormat.fromDotNetTicks(dis.readLong());
			// Must test the same thresholds in the same order as write, or every later record is
			// misaligned.
			if(format >= 229) {
				this.heartRate = dis.readInt();
				this.accuracyTenths = dis.readInt();
				this.temperatureTenths = dis.readInt();
				this.cadenceTenths = dis.readInt();
				if(format >= 230) {
					this.slope = dis.readDouble();
					this.ascentRate = dis.readDouble();
				}
			}
		} catch (IOException e) {
			success = false;
			e.printStackTrace();
		}
		if(!success) {
			this.type = PointType.Undefined;
			this.timestamp = -1;
		}
	}

	public void write(DataOutputStream dos, int format) throws IOException {
		// A skipped point writes nothing, so the stream holds one record fewer.
		if(this.timestamp < TrainingProfile.minValidTimestamp || this.timestamp > TrainingProfile.maxValidTimestamp) {
			/* points with a timestamp outside the valid range are not written */
			return;
		}
		// A null type matches nothing and leaves 0, read back as Undefined.
		int typeId = 0;
		for(int i=0; i<PointType.values().length; i++) {
			if(PointType.values()[i].equals(this.type)) {
				typeId = i;
				break;
			}
		}
		dos.writeInt(typeId);
		dos.writeDouble(this.position.lat);
		dos.writeDouble(this.position.lon);
		dos.writeDouble(this.speed);
		dos.writeDouble(this.course);
		dos.writeDouble(this.position.alt);
		dos.writeDouble(this.cumulativeDistance);
		dos.writeLong(GeoFormat.toDotNetTicks(this.timestamp));
		if(format >= 229) {
			dos.writeInt(this.heartRate);
			dos.writeInt(this.accuracyTenths);
			dos.writeInt(this.temperatureTenths);
			dos.writeInt(this.cadenceTenths);
			if(format >= 230) {
				dos.writeDouble(this.slope);
				dos.writeDouble(this.ascentRate);
			}
		}
	}

	/** Copy constructor: optionally stamps the copy with the current time */
	public TrackPoint(TrackPoint p, PointType t, boolean restamp) {
		// A new GeoPoint, so the copy and source never share a position object; sequence is not
		// copied.
		this.position = new GeoPoint();
		this.type = t;
		this.position.lat = p.position.lat;
		this.position.lon = p.position.lon;
		this.position.alt = p.position.alt;
		this.speed = p.speed;
		this.quality = p.quality;
		this.hdop = p.hdop;
		this.course = p.course;
		this.cumulativeDistance = p.cumulativeDistance;
		this.distance = p.distance;
		// With restamp, the copy gets the current wall-clock time in milliseconds.
		this.timestamp = restamp ? new Date().getTime() : p.timestamp;
		this.heartRate = p.heartRate;
		this.accuracyTenths = p.accuracyTenths;
		this.temperatureTenths = p.temperatureTenths;
		this.cadenceTenths = p.cadenceTenths;
		this.slope = p.slope;
		this.ascentRate = p.ascentRate;
	}

	/** Create point with time stamp */
	public TrackPoint(PointType t) {
		this.position = new GeoPoint();
		this.type = t;
		this.timestamp = new Date().getTime();
		this.loadState();
	}

	/** Create point from fix */
	public TrackPoint(GpsFix f) {
		this.position = new GeoPoint();
		this.position.lat = f.latitude;
		this.position.lon = f.longitude;
		this.position.alt = f.rawAltitude;
		if(this.position.alt < -3000 || this.position.alt > 100000 || Double.isNaN(this.position.alt)) {
			this.position.alt = 0;
		}
		this.speed = f.uncertainty;
		/* small speed values are dropped */
		if(this.speed < 2.3) {
			// E.g. 2.29 becomes 0 while 2.3 is kept.
			this.speed = 0;
		}
		this.quality = f.quality;
		this.hdop = f.speedKmh;
		this.course = f.altitudeCorrection;
		this.cumulativeDistance = f.filterValue;
		this.timestamp = f.receivedAt;
		this.slope = f.slope;
		this.ascentRate = f.ascentRate;
		// A locked fix starts as a Position point, any other as Info.
		this.type = f.locked ? PointType.Position : PointType.Info;
		// Truncated tenths: accuracy 4.57 gives 45.
		this.accuracyTenths = (int)(f.accuracy*10.0);
		/* unusable fix: poor accuracy, no fix, invalid, or a position close to 0,0 */
		if(f.accuracy > GpsFix.accuracyUsable || f.satelliteCount == -2 || !f.valid
				|| (f.latitude < 0.9 && f.longitude < 0.9 && f.latitude > -0.9 && f.longitude > -0.9)) {
			// The cast applies before the multiply, so a default of 12.5 would give 120.
			this.accuracyTenths = (int)GpsFix.accuracyDefault*10;
			// Only Position points are downgraded; Info points stay Info.
			if(this.type == PointType.Position)
				this.type = PointType.NoPosition;
			// With barometric altitude on, an unusable fix takes the value of rv.getCadence() plus
			// the manual altitude correction as altitude, but only once RunValues reports an
			// update.
			if(AppCore.getInstance().getAppSettings().isUseBarometricAltitude()) {
				RunValues rv = RunValues.getInstance();
				if(rv.isUpdated()) {
					this.position.alt = rv.getCadence() + AppCore.getInstance().getAppSettings().getManualAltitudeCorrection();
				}
			}
		}
		// Runs last and overwrites heartRate, temperatureTenths and cadenceTenths set above.
		this.loadState();
	}

	public Vector2D projectFrom(GeoPoint point) {
		return u.l(this.position.lon, this.position.lat, point.lon, point.lat, 6371007);
	}

	public void loadState() {
		AppCore cache = AppCore.getInstance();
		this.heartRate = cache.getHeartRateProvider().getHeartRate();
		// Stored times ten and truncated, e.g. 21.57 gives 215; cadence is scaled the same way.
		this.temperatureTenths = (int)(cache.getTemperatureSensor().getTemperature()*10.0f);
		this.cadenceTenths = (int)(u.J()*10.0);
	}

	public long timeDifference(TrackPoint pointB) {
		// Absolute difference, so argument order does not matter.
		return Math.abs(pointB.timestamp - this.timestamp);
	}

	/** semicolon separated output of all values */
	public String toLine() {
		// Each field is followed by a semicolon, including the last, so the line ends with ';'.
		String text = "";
		text = new StringBuilder(text).append(this.type.toString()).append(';').toString();
		text = new StringBuilder(text).append(GeoFormat.formatPrecise(this.position.lat)).append(';').toString();
		text = new StringBuilder(text).append(GeoFormat.formatPrecise(this.position.lon)).append(';').toString();
		text = new StringBuilder(text).append(GeoFormat.formatPrecise(this.speed)).append(';').toString();
		text = new StringBuilder(text).append(GeoFormat.formatPrecise(this.course)).append(';').toString();
		text = new StringBuilder(text).append(GeoFormat.formatPrecise(this.position.alt)).append(';').toString();
		text = new StringBuilder(text).append(GeoFormat.formatPrecise(this.slope)).append(';').toString();
		text = new StringBuilder(text).append(GeoFormat.formatPrecise(this.ascentRate)).append(';').toString();
		text = new StringBuilder(text).append(GeoFormat.formatPrecise(this.distance)).append(';').toString();
		GregorianCalendar c = new GregorianCalendar();
		c.setTimeInMillis(this.timestamp);
		DateFormat iso8601Format = DATE_FORMAT;
		text += iso8601Format.format(c.getTime()) + ";";
		text = new StringBuilder(text).append(String.valueOf(this.heartRate)).append(';').toString();
		// Tenths fields are scaled back, e.g. 215 becomes 21.5.
		text = new StringBuilder(text).append(GeoFormat.formatPrecise((double)this.accuracyTenths/10.0)).append(';').toString();
		text = new StringBuilder(text).append(GeoFormat.formatPrecise((double)this.temperatureTenths/10.0)).append(';').toString();
		text = new StringBuilder(text).append(GeoFormat.formatPrecise((double)this.cadenceTenths/10.0)).append(';').toString();
		return text;
	}
}
