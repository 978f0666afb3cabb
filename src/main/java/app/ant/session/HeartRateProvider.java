/*
 * Acts as the one process-wide sensor hub. connect first closes whatever is open, then builds
 * either four Bluetooth LE connections (heart rate, cycling and running speed/cadence, oximeter)
 * or three ANT+ handlers. Every reading getter walks a fixed priority list, Bluetooth LE before
 * ANT+, and falls back to 0, or to the externally handed heart rate, when no source reports being
 * connected. close releases every connection and nulls its reference, so the getters may be polled
 * at any time, before, during or after a connection.
 */
package app.ant.session;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.support.v4.media.session.u;

import java.util.UUID;
import java.util.Vector;

import app.ant.bike.CadenceHandler;
import app.ant.bike.HeartRateHandler;
import app.ant.bike.SensorHandler;
import app.ant.bike.SpeedDistanceHandler;
import app.ant.sensor.SensorManager2;
import app.ant.sensor.SensorType;
import app.ble.sensor.BleGatt;
import app.ble.sensor.SensorMode;
import app.ble.sensor.profile.CyclingSpeedCadenceProfile;
import app.ble.sensor.profile.HeartRateProfile;
import app.ble.sensor.profile.OximeterProfile;
import app.ble.sensor.profile.RunningSpeedCadenceProfile;
import app.core.AppCore;
import de.alsanor.framework.rungps.frameworks.heart_rate.ble.BluetoothLESupport;
import lib.trainer.framework.base.platform.ant.session.AntConnector;

/**
 * The session of the external sensors: opens the sensors of the selected kind (Bluetooth LE or
 * ANT+), and gives the training and the info fields their readings (heart rate, beat times,
 * cadence, speed, distance, SpO2, battery levels, connection state).
 */
public class HeartRateProvider
{
	public static final String BLE = "Bluetooth Low Energy";
	public static final String ANT = "ANT+";

	/**
	 * Each BleGatt scans only for devices advertising its one service UUID from this list.
	 */
	static final UUID HEART_RATE_SERVICE = UUID.fromString("0000180d-0000-1000-8000-00805f9b34fb");
	static final UUID CSC_SERVICE = UUID.fromString("00001816-0000-1000-8000-00805f9b34fb");
	static final UUID RSC_SERVICE = UUID.fromString("00001814-0000-1000-8000-00805f9b34fb");
	static final UUID OXIMETER_SERVICE = UUID.fromString("49535343-FE7D-4AE5-8FA9-9FAFD205E455");

	/**
	 * A reading older than this (ms) is no longer fresh.
	 */
	static final long FRESH_TIME = 5000;

	/**
	 * Created lazily under the class lock in getInstance; the private constructor keeps it the
	 * only instance.
	 */
	private static HeartRateProvider instance = null;

	/**
	 * Any value other than BLE or ANT makes connect open nothing and return false.
	 */
	String hrmType = BLE;
	/**
	 * Set only by a successful connect and cleared only by close; isConnecting reads it together
	 * with isConnected.
	 */
	boolean connecting = false;

	/**
	 * Heart rate handed in from outside (the watch), and when.
	 */
	int heartRate = 0;
	long heartRateTime = 0;

	// Bluetooth LE
	BleGatt hrGatt, cscGatt, rscGatt, oximeterGatt;
	HeartRateProfile hrProfile;
	CyclingSpeedCadenceProfile cscProfile;
	RunningSpeedCadenceProfile rscProfile;
	OximeterProfile oximeterProfile;

	// ANT+
	HeartRateHandler antHeartRate;
	CadenceHandler antCadence;
	SpeedDistanceHandler antSpeed;

	public static synchronized HeartRateProvider getInstance()
	{
		if (instance == null) instance = new HeartRateProvider();
		return instance;
	}

	private HeartRateProvider() {}

	/**
	 * Picks the sensor kind the next connect opens.
	 */
	public void selectDevice(String hrmType)
	{
		this.hrmType = hrmType;
	}

	public boolean isBleSelected()
	{
		return BLE.equals(hrmType);
	}

	/**
	 * Opens the sensors of the selected kind; false when they cannot be reached (no context, no
	 * Bluetooth LE, adapter off).
	 */
	public synchronized boolean connect()
	{
		// Closing first releases sensors of either kind left from an earlier connect without
		// clearing the auto-connect setting, so a second connect never leaves old scans running.
		close(false);
		boolean ok = false;
		if (isBleSelected()) ok = connectBle();
		else if (ANT.equals(hrmType)) ok = connectAnt();
		if (ok) {
			connecting = true;
			// Remembered only on success, so a failed attempt leaves the setting as it was.
			AppCore.getInstance().getAppSettings().setAutoConnectHrm(true);
		}
		return ok;
	}

	boolean connectBle()
	{
		Context context = SensorManager2.getContext();
		// Every early return comes before any connection is built, so a false here leaves all
		// fields null.
		if (context == null || !BluetoothLESupport.isBluetoothLeSupported()) return false;
		BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
		BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
		if (adapter == null || !adapter.isEnabled()) return false;
		// A fast connection connects directly; otherwise the system connects when the sensor
		// is in reach.
		boolean autoConnect = !AppCore.getInstance().getAppSettings().isFastAutoConnectBle();

		hrGatt = new BleGatt(SensorMode.heartRate, HEART_RATE_SERVICE);
		hrProfile = new HeartRateProfile(hrGatt, SensorMode.heartRate);
		hrGatt.setProfile(hrProfile);
		cscGatt = new BleGatt(SensorMode.speedAndCadence, CSC_SERVICE);
		cscProfile = new CyclingSpeedCadenceProfile(cscGatt, SensorMode.speedAndCadence);
		cscGatt.setProfile(cscProfile);
		rscGatt = new BleGatt(SensorMode.runningSpeedAndCadence, RSC_SERVICE);
		rscProfile = new RunningSpeedCadenceProfile(rscGatt, SensorMode.runningSpeedAndCadence);
		rscGatt.setProfile(rscProfile);
		oximeterGatt = new BleGatt(SensorMode.oximeter, OXIMETER_SERVICE);
		oximeterProfile = new OximeterProfile(oximeterGatt, SensorMode.oximeter);
		oximeterGatt.setProfile(oximeterProfile);

		boolean ok = true;
		// The non-short-circuit &= opens all four even after one fails; the fields stay set either
		// way, so a later close still stops every scan that did start.
		for (BleGatt g : bleSensors()) ok &= g.open(context, adapter, autoConnect);
		return ok;
	}

	boolean connectAnt()
	{
		Context context = AntConnector.getContext();
		if (context == null) return false;
		// Device number 0: the plugin searches for any sensor of the kind.
		antHeartRate = new HeartRateHandler(SensorType.heartRate, 0, context);
		antCadence = new CadenceHandler(SensorType.bikeCadence, 0, context);
		antSpeed = new SpeedDistanceHandler(SensorType.bikeSpeedDistance, 0, context);
		antHeartRate.restart();
		antCadence.restart();
		antSpeed.restart();
		return true;
	}

	/**
	 * Closes every sensor; with forget the sensors are no longer opened at the next start.
	 */
	public synchronized void close(boolean forget)
	{
		// bleSensors and antSensors skip null fields, so close may run repeatedly or before any
		// connect.
		for (BleGatt g : bleSensors()) g.close();
		hrGatt = cscGatt = rscGatt = oximeterGatt = null;
		for (SensorHandler h : antSensors()) h.release();
		antHeartRate = null;
		antCadence = null;
		antSpeed = null;
		connecting = false;
		// Only forget clears the setting; connect's own close passes false.
		if (forget) AppCore.getInstance().getAppSettings().setAutoConnectHrm(false);
	}

	public void shutdown()
	{
		close(false);
	}

	Vector<BleGatt> bleSensors()
	{
		Vector<BleGatt> v = new Vector<BleGatt>();
		// The order hr, csc, rsc, oximeter decides which name getDeviceNameFor returns first.
		for (BleGatt g : new BleGatt[] { hrGatt, cscGatt, rscGatt, oximeterGatt })
			if (g != null) v.add(g);
		return v;
	}

	Vector<SensorHandler> antSensors()
	{
		Vector<SensorHandler> v = new Vector<SensorHandler>();
		for (SensorHandler h : new SensorHandler[] { antHeartRate, antCadence, antSpeed })
			if (h != null) v.add(h);
		return v;
	}

	static boolean on(BleGatt g)
	{
		// A null-tolerant check, so the getters can ask about a sensor of the kind not selected or
		// never opened.
		return g != null && g.isConnected();
	}

	static boolean on(SensorHandler h)
	{
		return h != null && h.isConnected();
	}

	public boolean isConnected()
	{
		for (BleGatt g : bleSensors()) if (g.isConnected()) return true;
		for (SensorHandler h : antSensors()) if (h.isConnected()) return true;
		return false;
	}

	/**
	 * Opened but no sensor connected yet.
	 */
	public boolean isConnecting()
	{
		// connecting is not cleared when a sensor connects, so a session whose sensors all drop
		// reports connecting again.
		return connecting && !isConnected();
	}

	// ---- heart rate ----

	public int getHeartRate()
	{
		// Priority is Bluetooth LE, then ANT+, then the value from setHeartRate, which is returned
		// whatever its age.
		if (on(hrGatt)) return hrProfile.getHeartRate();
		if (on(antHeartRate)) return antHeartRate.getHeartRate();
		return heartRate;
	}

	/**
	 * A heart rate from outside the sensors (the watch); 0 clears it.
	 */
	public void setHeartRate(int heartRate)
	{
		this.heartRate = heartRate;
		// Stamped with u.Y, the same clock isHeartRateFresh compares against.
		heartRateTime = u.Y();
	}

	/**
	 * A heart-rate sensor is connected.
	 */
	public boolean hasHeartRateSource()
	{
		return on(hrGatt) || on(antHeartRate);
	}

	public boolean isHeartRateFresh()
	{
		long now = u.Y();
		// Bluetooth LE counts as fresh by measurement age and ANT+ by a nonzero rate alone; an
		// external rate set at 10000 ms is fresh until 14999 and stale from 15000.
		if (on(hrGatt) && now - hrGatt.getLastDataTime() < FRESH_TIME) return true;
		if (on(antHeartRate) && antHeartRate.getHeartRate() > 0) return true;
		return heartRate > 0 && now - heartRateTime < FRESH_TIME;
	}

	public boolean isHeartRateReady()
	{
		// A watch rate alone is never ready, since hasHeartRateSource asks for a connected sensor.
		return hasHeartRateSource() && isHeartRateFresh();
	}

	/**
	 * The beat times (Long, ms) received since the last call.
	 */
	public Vector drainBeatTimes()
	{
		Vector<Long> beats = new Vector<Long>();
		// Local copies keep each reference fixed for its loop even if close nulls a field
		// meanwhile; Bluetooth LE beats come before ANT+ ones.
		HeartRateProfile p = hrProfile;
		if (p != null) for (Long t : p.drainRrIntervals()) beats.add(t);
		HeartRateHandler h = antHeartRate;
		if (h != null) for (Long t : h.drainRrIntervals()) beats.add(t);
		return beats;
	}

	// ---- speed, distance, cadence ----

	public boolean hasSpeedSource()
	{
		// Same sources and conditions as getSpeed, so true here means getSpeed reads a sensor
		// instead of falling to 0.
		return (on(cscGatt) && cscProfile.isSpeedStale()) || (on(rscGatt) && rscProfile.isSpeedStale())
				|| on(antSpeed);
	}

	/**
	 * km/h.
	 */
	public double getSpeed()
	{
		if (on(cscGatt) && cscProfile.isSpeedStale()) return cscProfile.getSpeed();
		if (on(rscGatt) && rscProfile.isSpeedStale()) return rscProfile.getSpeed();
		if (on(antSpeed)) return antSpeed.getSpeed();
		return 0;
	}

	/**
	 * Distance the sensor has counted since it was connected, in m.
	 */
	public double getDistance()
	{
		// Distance checks hasDistance rather than the speed conditions, so it may come from
		// another sensor than getSpeed.
		if (on(cscGatt) && cscProfile.hasDistance()) return cscProfile.getDistance();
		if (on(rscGatt) && rscProfile.hasDistance()) return rscProfile.getDistance();
		if (on(antSpeed)) return antSpeed.getDistance();
		return 0;
	}

	public boolean hasCadenceConnected()
	{
		// Mirrors getCadence's four sources and their order.
		return (on(cscGatt) && cscProfile.isCrankCadenceStale()) || (on(rscGatt) && rscProfile.isCadenceStale())
				|| (on(hrGatt) && hrProfile.isCadenceActive()) || on(antCadence);
	}

	/**
	 * rpm (bike) or steps per minute (running).
	 */
	public double getCadence()
	{
		if (on(cscGatt) && cscProfile.isCrankCadenceStale()) return cscProfile.getCrankCadence();
		if (on(rscGatt) && rscProfile.isCadenceStale()) return rscProfile.getCadence();
		if (on(hrGatt) && hrProfile.isCadenceActive()) return hrProfile.getEpsonCadence();
		if (on(antCadence)) return antCadence.getCadence();
		return 0;
	}

	// ---- oximeter ----

	public boolean isOximeterReady()
	{
		// An SpO2 of 0 counts as no reading, and so does one older than FRESH_TIME, even while
		// connected.
		return on(oximeterGatt) && oximeterProfile.getSpO2() > 0
				&& u.Y() - oximeterProfile.getLastUpdateTime() < FRESH_TIME;
	}

	public int getOxygenSaturation()
	{
		return on(oximeterGatt) ? oximeterProfile.getSpO2() : 0;
	}

	// ---- battery levels (%) ----

	public int getBatteryLife()
	{
		if (on(hrGatt)) return hrProfile.getBatteryLevel();
		if (on(antHeartRate)) return antHeartRate.getBatteryLevel();
		return 0;
	}

	public int getSpeedLevel()
	{
		// The first connected speed sensor's battery, falling back to the ANT+ cadence sensor when
		// no speed sensor is on.
		if (on(cscGatt)) return cscProfile.getBatteryLevel();
		if (on(rscGatt)) return rscProfile.getBatteryLevel();
		if (on(antSpeed)) return antSpeed.getBatteryLevel();
		if (on(antCadence)) return antCadence.getBatteryLevel();
		return 0;
	}

	public int getOximeterLevel()
	{
		return on(oximeterGatt) ? oximeterProfile.getBatteryLevel() : 0;
	}

	// ---- device names ----

	/**
	 * Name of the first connected Bluetooth LE sensor of one of the modes, else null.
	 */
	public String getDeviceNameFor(SensorMode... modes)
	{
		// Sensor order decides, not mode order: with heart rate and oximeter both connected,
		// asking for (oximeter, heartRate) gives the heart-rate sensor's name.
		for (BleGatt g : bleSensors())
			for (SensorMode m : modes)
				if (g.getMode() == m && g.isConnected()) return g.getName();
		return null;
	}

	public String[] getConnectedDeviceNames()
	{
		Vector<String> names = new Vector<String>();
		for (BleGatt g : bleSensors()) if (g.isConnected()) names.add(g.getName());
		// ANT+ handlers give no device name here, so the label is built from the enum name, such
		// as "ANT+ heartRate".
		if (on(antHeartRate)) names.add(ANT + " " + SensorType.heartRate);
		if (on(antCadence)) names.add(ANT + " " + SensorType.bikeCadence);
		if (on(antSpeed)) names.add(ANT + " " + SensorType.bikeSpeedDistance);
		return names.toArray(new String[0]);
	}
}
