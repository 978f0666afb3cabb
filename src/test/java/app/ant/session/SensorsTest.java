/*
 * Drives the app's sensor handling end to end. Setup starts the main activity and the tracking
 * service, then each test feeds simulated input and reads back what the shared AppCore, the
 * HeartRateProvider and the info fields report. Bluetooth LE tests advertise a device through the
 * scanner shadow and let the app open a GATT connection. They then push characteristic
 * notifications straight into the app's GATT callback. ANT+ tests set the static access result
 * before connecting and hand values to the granted plugin objects, while the pedometer and
 * barometer tests send events through the SensorManager shadow. Teardown closes the sensors and
 * resets the static access result, because both outlive a single test.
 */
package app.ant.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.speech.tts.TextToSpeech;

import com.dsi.ant.plugins.antplus.pcc.AntPlusBikeCadencePcc;
import com.dsi.ant.plugins.antplus.pcc.AntPlusBikeSpeedDistancePcc;
import com.dsi.ant.plugins.antplus.pcc.AntPlusHeartRatePcc;
import com.dsi.ant.plugins.antplus.pcc.defines.RequestAccessResult;
import com.dsi.ant.plugins.antplus.pccbase.AntPluginPcc;

import java.io.File;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.SensorEventBuilder;

import app.activity2.PointType;
import app.activity2.TrainingProfile;
import app.ble.sensor.SensorMode;
import app.core.AppCore;
import app.speech.SpeechSynthesizer;
import de.alsanor.rungps_uv_full.TrainerUV;
import de.alsanor.rungps_uv_full.TrainerUVService;
import de.alsanor.rungps_uv_full.info.field.AirPressureField;
import de.alsanor.rungps_uv_full.info.field.BarometricAltitudeField;
import de.alsanor.rungps_uv_full.info.field.CscStateField;
import de.alsanor.rungps_uv_full.info.field.HeartRateField;
import de.alsanor.rungps_uv_full.info.field.HrmStateField;
import de.alsanor.rungps_uv_full.info.field.Spo2Field;
import de.alsanor.rungps_uv_full.info.field.TemperatureField;
import de.alsanor.rungps_uv_full.tracking.TrackingManager;
import de.alsanor.rungps_uv_full.tracking.TrackingMode;

/**
 * The sensor jobs, from the app's start: Bluetooth LE sensors on Robolectric's Bluetooth shadows,
 * ANT+ sensors through the plugin stand-in, the pedometer on the sensor shadows.
 */
@RunWith(RobolectricTestRunner.class)
public class SensorsTest {

	/**
	 * Client Characteristic Configuration descriptor UUID in the Bluetooth base UUID form.
	 * advertise attaches it to every measurement characteristic, and the heart-rate test reads it
	 * back to check that notifications were switched on.
	 */
	static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	Application context;
	ServiceController<TrainerUVService> service;
	SensorManager sensorManager;
	BluetoothAdapter adapter;
	/**
	 * Devices by address, filled by advertise and read by connect to find the GATT connection the
	 * app opened for that address. A second advertise with the same address replaces the entry.
	 */
	final Map<String, BluetoothDevice> devices = new HashMap<String, BluetoothDevice>();
	AppCore core;
	/**
	 * The app's provider for all external sensors (heart rate, speed, cadence and oximeter alike),
	 * taken from AppCore once the service has been created.
	 */
	HeartRateProvider sensors;

	@Before
	public void startApp() {
		context = RuntimeEnvironment.getApplication();
		ShadowSystemClock.advanceBy(Duration.ofDays(20000)); // the clock shows a date of this century
		// Set before the activity and service are built, so both already see an LE-capable,
		// enabled adapter.
		shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		adapter = context.getSystemService(BluetoothManager.class).getAdapter();
		shadowOf(adapter).setEnabled(true);
		Robolectric.buildActivity(TrainerUV.class).setup();
		// buildService only makes the controller and nothing runs until create(), which leaves
		// room to add the accelerometer first.
		service = Robolectric.buildService(TrainerUVService.class);
		// the step sensor is there before the service connects the motion sensors
		sensorManager = (SensorManager) service.get().getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		service.create();
		// Runs the tasks the activity and service posted to the main looper before the shared
		// AppCore is read.
		ShadowLooper.idleMainLooper();
		core = AppCore.getInstance();
		sensors = core.getHeartRateProvider();
	}

	@After
	public void closeSensors() {
		// Connections are closed before the service goes. accessResult is static, so without the
		// reset an ANT test's SUCCESS would carry into the next test.
		sensors.close(true);
		service.destroy(); // the next start sets the app up again
		AntPluginPcc.accessResult = RequestAccessResult.ADAPTER_NOT_DETECTED;
	}

	/** A device offering the service is in reach; returns the measurement characteristic. */
	BluetoothGattCharacteristic advertise(String address, String name, int service16, UUID service, UUID measurement) {
		BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
		shadowOf(device).setName(name);
		devices.put(address, device);
		// service16 picks the advertisement form. A 16-bit UUID gives length 3, AD type 0x03
		// (complete list of 16-bit UUIDs) and the UUID low byte first: 0x180D gives bytes 3, 3,
		// 0x0D, 0x18. A value of 0 selects the 128-bit record.
		ScanRecord record = ScanRecord.parseFromBytes(service16 != 0
				? new byte[] { 3, 0x03, (byte) service16, (byte) (service16 >> 8) } : uuid128Record(service));
		// RSSI -50 and timestamp 0; the scanner shadow reports this result to the app's LE scan
		// callback.
		shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device, record, -50, 0));
		// The GATT service is only built here; connect offers it for discovery through
		// c.getService() once the app has opened its connection.
		BluetoothGattService s = new BluetoothGattService(service, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(measurement,
				BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
		// Write-permitted descriptor; the heart-rate test later expects it to hold
		// ENABLE_NOTIFICATION_VALUE.
		c.addDescriptor(new BluetoothGattDescriptor(CCC, BluetoothGattDescriptor.PERMISSION_WRITE));
		s.addCharacteristic(c);
		return c;
	}

	/**
	 * Builds one advertising element listing a single complete 128-bit service UUID. It has length
	 * byte 17 (type plus 16 bytes) and AD type 0x07, then the UUID little-endian: the least
	 * significant half first, each half from its lowest byte up.
	 */
	static byte[] uuid128Record(UUID u) {
		byte[] r = new byte[18];
		r[0] = 17;
		r[1] = 0x07;
		for (int i = 0; i < 8; i++) {
			// Shifting by 8*i and casting to byte keeps byte i of each 64-bit half, so i = 0 gives
			// the lowest byte.
			r[2 + i] = (byte) (u.getLeastSignificantBits() >> (8 * i));
			r[10 + i] = (byte) (u.getMostSignificantBits() >> (8 * i));
		}
		return r;
	}

	/** The device connects: its services are discovered and notifications switched on. */
	BluetoothGatt connect(BluetoothGattCharacteristic c, String address) {
		BluetoothDevice device = devices.get(address);
		List<BluetoothGatt> gatts = shadowOf(device).getBluetoothGatts();
		// Fails if the app opened no GATT connection to this device after the scan, or more than
		// one.
		assertEquals(1, gatts.size());
		BluetoothGatt gatt = gatts.get(0);
		// Offered before the connection change, so the discovery that follows the connect finds
		// the service and its measurement characteristic.
		shadowOf(gatt).addDiscoverableService(c.getService());
		shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
		return gatt;
	}

	/**
	 * Each int is cast to a byte, so 128 to 255 become negative bytes and larger values keep only
	 * their low 8 bits. The app's callback is then called directly on the test thread, as for an
	 * incoming notification.
	 */
	static void send(BluetoothGatt gatt, BluetoothGattCharacteristic c, int... bytes) {
		byte[] b = new byte[bytes.length];
		for (int i = 0; i < b.length; i++) b[i] = (byte) bytes[i];
		c.setValue(b);
		shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, c);
	}

	@Test
	public void bleHeartRateBeltIsShownAndRecorded() throws Exception {
		BluetoothGattCharacteristic hr = advertise("00:11:22:33:44:01", "Belt", 0x180D,
				HeartRateProvider.HEART_RATE_SERVICE, UUID.fromString("00002a37-0000-1000-8000-00805f9b34fb"));
		sensors.selectDevice(HeartRateProvider.BLE);
		// connect reports true while the link is still being set up, and isConnecting holds until
		// the helper simulates the connection.
		assertTrue(sensors.connect());
		assertTrue(sensors.isConnecting());
		BluetoothGatt gatt = connect(hr, "00:11:22:33:44:01");
		assertTrue(sensors.isConnected());
		// Notifications were enabled by a write to the CCC descriptor; only its first byte is
		// compared.
		assertEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE[0], hr.getDescriptor(CCC).getValue()[0]);

		TrainingProfile training = core.getTracker();
		training.addEvent(PointType.TrainingStart, false);
		// Flags 0x10 mark an 8-bit heart rate followed by RR intervals, each sent low byte first:
		// 0x0320 = 800, and next 0x032A = 810.
		send(gatt, hr, 0x10, 72, 0x20, 0x03); // 72 bpm, RR 800 ms
		send(gatt, hr, 0x10, 74, 0x2A, 0x03); // 74 bpm, RR 810 ms
		// Fields show the latest notification, so 74 appears, and the belt's advertised name
		// titles the state field.
		assertEquals("74", new HeartRateField().getValueText());
		assertEquals("Belt", new HrmStateField().getTitle());
		assertTrue(sensors.isHeartRateReady());

		training.update(); // GPS off: the sensor point takes the beats
		training.stopTraining();
		// Two notifications gave two lines, and the second line's second space-separated field
		// holds the later RR of 810.
		List<String> lines = Files.readAllLines(new File(training.getTrainingDir(), "hr-data.dat").toPath());
		assertEquals(2, lines.size());
		assertEquals("810", lines.get(1).split(" ")[1]);

		// Dropping the link must clear both the connected and the heart-rate-ready state.
		shadowOf(gatt.getDevice()).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
		assertFalse(sensors.isConnected());
		assertFalse(sensors.isHeartRateReady());
	}

	@Test
	public void aBeltLostDuringATrainingIsAnnounced() throws Exception {
		// Reads the private engine of the speech singleton and fires its init callback with
		// SUCCESS, so the synthesizer gets the ready signal an engine sends.
		Field engine = SpeechSynthesizer.class.getDeclaredField("tts");
		engine.setAccessible(true);
		TextToSpeech tts = (TextToSpeech) engine.get(SpeechSynthesizer.getInstance());
		shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		BluetoothGattCharacteristic hr = advertise("00:11:22:33:44:03", "Belt", 0x180D,
				HeartRateProvider.HEART_RATE_SERVICE, UUID.fromString("00002a37-0000-1000-8000-00805f9b34fb"));
		sensors.selectDevice(HeartRateProvider.BLE);
		assertTrue(sensors.connect());
		BluetoothGatt gatt = connect(hr, "00:11:22:33:44:03");
		Thread.sleep(1500); // the once-a-second check sees the belt
		// The training starts after the belt is seen, so the disconnect below happens during a
		// training.
		core.getTracker().addEvent(PointType.TrainingStart, false);
		shadowOf(gatt.getDevice()).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
		// spoken after the alerts' quiet time of 15 s
		for (int i = 0; i < 120 && !shadowOf(tts).getSpokenTextList().contains("~670"); i++) {
			// Each round idles the main looper so posted speech work runs, then sleeps 250 ms. The
			// loop stops once the expected text is spoken or after 120 rounds, about 30 s.
			ShadowLooper.idleMainLooper();
			Thread.sleep(250);
		}
		assertTrue(shadowOf(tts).getSpokenTextList().contains("~670"));
	}

	@Test
	public void bleSpeedCadenceAndOximeterValues() {
		BluetoothGattCharacteristic csc = advertise("00:11:22:33:44:02", "Bike", 0x1816,
				HeartRateProvider.CSC_SERVICE, UUID.fromString("00002a5b-0000-1000-8000-00805f9b34fb"));
		BluetoothGattCharacteristic rsc = advertise("00:11:22:33:44:03", "Pod", 0x1814,
				HeartRateProvider.RSC_SERVICE, UUID.fromString("00002a53-0000-1000-8000-00805f9b34fb"));
		BluetoothGattCharacteristic ox = advertise("00:11:22:33:44:04", "Oxi", 0,
				HeartRateProvider.OXIMETER_SERVICE, UUID.fromString("49535343-1E4D-4BD9-BA61-23C647249616"));
		sensors.selectDevice(HeartRateProvider.BLE);
		assertTrue(sensors.connect());
		// Three links are open at once, one per advertised device.
		BluetoothGatt bike = connect(csc, "00:11:22:33:44:02");
		BluetoothGatt pod = connect(rsc, "00:11:22:33:44:03");
		BluetoothGatt oxi = connect(ox, "00:11:22:33:44:04");

		// 2 wheel revolutions and 1 crank revolution in 1 s, wheel 2220 mm
		send(bike, csc, 0x03, 2, 0, 0, 0, 0x00, 0x04, 1, 0, 0x00, 0x04);
		// Flags 0x02 add total distance. Speed 0x0300 = 768 / 256 = 3 m/s, cadence 80, and
		// distance 0x3039 = 12345 tenths of a metre.
		send(pod, rsc, 0x02, 0x00, 0x03, 80, 0x39, 0x30, 0, 0); // 3 m/s, 80 spm, 1234.5 m
		send(oxi, ox, 0, 1, 0, 72, 97);

		assertTrue(sensors.hasSpeedSource());
		// The bike sent flags 0x03 (wheel and crank data): 2 wheel revolutions with event time
		// 0x0400 = 1024/1024 s = 1 s, and 1 crank revolution at 1 s. 2 × 2.22 m in 1 s is 4.44
		// m/s, and since 3.6864 × 2220 / 1024 equals 3.6 × 2.22, the expected value is 15.984
		// km/h.
		assertEquals(2 * 3.6864 * 2220 / 1024, sensors.getSpeed(), 1e-6);
		assertEquals(4.44, sensors.getDistance(), 1e-6);
		assertTrue(sensors.hasCadenceConnected());
		// One crank revolution in 1 s is 60 per minute.
		assertEquals(60, sensors.getCadence(), 1e-6);
		assertEquals("Bike", new CscStateField().getTitle());
		assertEquals("97", new Spo2Field().getValueText());
		assertTrue(sensors.isOximeterReady());

		// without the bike sensor the foot pod gives speed and distance
		shadowOf(bike.getDevice()).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
		// 3 m/s × 3.6 = 10.8 km/h. Distance and cadence now come from the pod's 1234.5 m and 80
		// steps per minute.
		assertEquals(10.8, sensors.getSpeed(), 1e-6);
		assertEquals(1234.5, sensors.getDistance(), 1e-6);
		assertEquals(80, sensors.getCadence(), 1e-6);
	}

	@Test
	public void antHeartRateAndBikeSpeedCadence() {
		// Static result used when the app requests plugin access; SUCCESS makes each request
		// grant.
		AntPluginPcc.accessResult = RequestAccessResult.SUCCESS;
		sensors.selectDevice(HeartRateProvider.ANT);
		assertTrue(sensors.connect());
		// Delivers the posted access results before the connection state is checked.
		ShadowLooper.idleMainLooper();
		assertTrue(sensors.isConnected());

		// getGranted returns the plugin object granted for that device type, and the test hands
		// values to the app through it.
		AntPluginPcc.getGranted(AntPlusHeartRatePcc.class).handBeat(130, new BigDecimal(460));
		AntPluginPcc.getGranted(AntPlusBikeCadencePcc.class).handCadence(new BigDecimal(90));
		AntPlusBikeSpeedDistancePcc wheel = AntPluginPcc.getGranted(AntPlusBikeSpeedDistancePcc.class);
		wheel.handWheel(100, new BigDecimal(10));
		wheel.handWheel(110, new BigDecimal(12)); // 10 revolutions of 2.22 m in 2 s

		assertEquals("130", new HeartRateField().getValueText());
		// The single beat handed over gives exactly one beat time.
		assertEquals(1, sensors.drainBeatTimes().size());
		assertEquals(90, sensors.getCadence(), 1e-6);
		assertTrue(sensors.hasSpeedSource());
		// 10 × 2.22 m = 22.2 m in 2 s is 11.1 m/s, and × 3.6 that is 39.96 km/h.
		assertEquals(11.1 * 3.6, sensors.getSpeed(), 1e-6);
		assertEquals(22.2, sensors.getDistance(), 1e-6);
	}

	@Test
	public void antPluginMissingShowsTheStoreDialog() {
		// Reports the plugin as not installed: connect must leave the provider unconnected and
		// open a dialog.
		AntPluginPcc.accessResult = RequestAccessResult.DEPENDENCY_NOT_INSTALLED;
		sensors.selectDevice(HeartRateProvider.ANT);
		sensors.connect();
		ShadowLooper.idleMainLooper();
		assertFalse(sensors.isConnected());
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void pedometerStepsGiveDistanceWithTheStride() {
		// Stride of 0.8 m that turns walking steps into distance.
		core.getAppSettings().setStepLengthWalking(0.8);
		TrackingManager tm = TrackingManager.getInstance();
		tm.restoreSavedMode();
		tm.setMode(TrackingMode.indoorPedometer);
		TrainingProfile training = core.getTracker();
		training.sport = "walking";
		training.addEvent(PointType.TrainingStart, false);

		SensorManager sm = sensorManager;
		Sensor acc = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// 40 events alternate +10 and -10 on every axis with timestamps 0 to 39, a swinging signal
		// that must yield more than 10 steps.
		for (int i = 0; i < 40; i++) {
			float v = i % 2 == 0 ? 10f : -10f;
			shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
					.setSensor(acc).setValues(new float[] { v, v, v }).setTimestamp(i).build());
		}
		int steps = core.getMotionSensors().getStepCount();
		assertTrue(steps > 10);
		double before = training.distance;
		tm.onLocationUpdate();
		// Booked distance is steps × stride; for example, 20 steps give 16 m.
		assertEquals(steps * 0.8, training.distance - before, 1e-6);
		tm.setMode(TrackingMode.outdoor);
		// steps counted outdoors are not booked on switching back to the pedometer
		for (int i = 40; i < 80; i++) {
			float v = i % 2 == 0 ? 10f : -10f;
			shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
					.setSensor(acc).setValues(new float[] { v, v, v }).setTimestamp(i).build());
		}
		assertTrue(core.getMotionSensors().getStepCount() > steps);
		tm.onLocationUpdate();
		tm.setMode(TrackingMode.indoorPedometer);
		before = training.distance;
		tm.onLocationUpdate();
		assertEquals(before, training.distance, 1e-6);
		// Leaves the shared TrackingManager in outdoor mode for later tests.
		tm.setMode(TrackingMode.outdoor);
	}

	@Test
	public void barometricAltitudeAndTemperatureFields() {
		// The two sensors are added before the GPS provider connects, and their events are sent
		// only after it.
		shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_PRESSURE));
		shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_AMBIENT_TEMPERATURE));
		core.getGpsProvider().connect();
		shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE)).setValues(new float[] { 1001.3f }).build());
		shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sensorManager.getDefaultSensor(Sensor.TYPE_AMBIENT_TEMPERATURE)).setValues(new float[] { 21.5f }).build());
		// Standard-atmosphere altitude at 1013.25 hPa: 1001.3 hPa gives about 99.97 m, truncated
		// to 99.
		int altitude = (int) SensorManager.getAltitude(SensorManager.PRESSURE_STANDARD_ATMOSPHERE, 1001.3f);
		assertEquals(altitude, core.getPreferences().getCadence(), 0);
		assertTrue(new BarometricAltitudeField().getValueText().contains(String.valueOf(altitude)));
		assertTrue(new AirPressureField().getValueText().startsWith("1001"));
		assertEquals("21.5", new TemperatureField().getValueText());
		// Disconnects the shared provider before the next test.
		core.getGpsProvider().disconnect();
	}
}
