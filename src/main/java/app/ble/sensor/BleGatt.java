/*
 * Runs one sensor connection through a fixed sequence. open starts a scan filtered on the service
 * UUID, and the scan callback hands the first result to onDeviceFound, which stops the scan and
 * connects. The connect callback starts service discovery, and the discovered services and every
 * notified or read characteristic go to the profile. The profile drives the later steps through
 * setNotification and readCharacteristic. close stops whichever stage is running, while the
 * connected flag and lastDataTime are what the session polls.
 */
package app.ble.sensor;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.ParcelUuid;
import android.support.v4.media.session.u;
import android.util.Log;

import app.ble.sensor.profile.SensorProfile;
import app.config.AppConfig;

import java.util.Collections;
import java.util.UUID;

/**
 * One Bluetooth LE sensor connection: scans for a device offering the sensor's service, connects
 * the first one found and hands discovered services and characteristic values to its profile.
 */
@SuppressLint("MissingPermission")
public class BleGatt extends BluetoothGattCallback {

	/**
	 * The standard client characteristic configuration descriptor; writing it asks the sensor to
	 * send notifications.
	 */
	static final UUID CLIENT_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	final SensorMode mode;
	final UUID serviceUuid;
	SensorProfile profile;
	/**
	 * The profile's measurement characteristic, as named when its notification is switched on;
	 * its values count as the sensor's data.
	 */
	UUID measurementUuid;
	long lastDataTime = 0;

	Context context;
	boolean autoConnect;
	BluetoothLeScanner scanner;
	final BleScanCallback scanCallback = new BleScanCallback(this);
	BluetoothDevice device;
	BluetoothGatt gatt;
	/**
	 * volatile because the Bluetooth callback thread writes it while the session's getters read it
	 * from other threads.
	 */
	volatile boolean connected = false;

	public BleGatt(SensorMode mode, UUID serviceUuid) {
		this.mode = mode;
		this.serviceUuid = serviceUuid;
	}

	public void setProfile(SensorProfile profile) {
		this.profile = profile;
	}

	/**
	 * Starts the scan; false when the adapter offers no scanner (Bluetooth off).
	 */
	public boolean open(Context context, BluetoothAdapter adapter, boolean autoConnect) {
		this.context = context;
		this.autoConnect = autoConnect;
		scanner = adapter.getBluetoothLeScanner();
		if (scanner == null) return false;
		ScanFilter filter = new ScanFilter.Builder().setServiceUuid(new ParcelUuid(serviceUuid)).build();
		scanner.startScan(Collections.singletonList(filter), new ScanSettings.Builder().build(), scanCallback);
		return true;
	}

	/**
	 * The first device found is connected; the scan stops then.
	 */
	synchronized void onDeviceFound(BluetoothDevice found) {
		// Synchronized with close: a null scanner means the connection was closed, so late scan
		// results are dropped, and a set device drops repeat results of the same scan.
		if (device != null || scanner == null) return;
		device = found;
		scanner.stopScan(scanCallback);
		Log.d(AppConfig.appName, "connecting BLE " + mode + " sensor " + found.getAddress());
		gatt = found.connectGatt(context, autoConnect, this);
	}

	public synchronized void close() {
		// The scan is still running only while no device was found; otherwise onDeviceFound has
		// already stopped it.
		if (device == null && scanner != null) scanner.stopScan(scanCallback);
		scanner = null;
		if (gatt != null) {
			gatt.disconnect();
			gatt.close();
			gatt = null;
		}
		connected = false;
	}

	public boolean isConnected() {
		return connected;
	}

	public SensorMode getMode() {
		return mode;
	}

	/**
	 * Name of the connected device, else null.
	 */
	public String getName() {
		if (!connected || device == null) return null;
		String name = device.getName();
		// A device without an advertised name is shown by its address.
		return name != null ? name : device.getAddress();
	}

	/**
	 * Wall-clock time of the last measurement value, 0 before the first.
	 */
	public long getLastDataTime() {
		return lastDataTime;
	}

	public void readCharacteristic(BluetoothGattCharacteristic characteristic) {
		BluetoothGatt g = gatt;
		if (g != null) g.readCharacteristic(characteristic);
	}

	/**
	 * Switches notifications of the characteristic on or off, locally and on the sensor (its
	 * client configuration descriptor).
	 */
	public void setNotification(BluetoothGattCharacteristic characteristic, UUID profileMeasurementUuid, boolean enable) {
		// The measurement UUID is recorded even before a connection exists, so its values can be
		// recognized once notifications arrive.
		measurementUuid = profileMeasurementUuid;
		BluetoothGatt g = gatt;
		if (g == null) return;
		g.setCharacteristicNotification(characteristic, enable);
		BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CONFIG_UUID);
		if (descriptor != null) {
			// The descriptor write is what makes the sensor start sending; the local flag only
			// routes incoming notifications to this callback.
			descriptor.setValue(enable ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
					: BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
			g.writeDescriptor(descriptor);
		}
	}

	@Override
	public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
		if (newState == BluetoothProfile.STATE_CONNECTED) {
			connected = true;
			// Discovery runs on every connect, including a reconnect, so the profile can set up
			// its notifications again after a drop.
			g.discoverServices();
		} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
			// The connection is kept open, so an auto connection comes back by itself.
			connected = false;
		}
	}

	@Override
	public void onServicesDiscovered(BluetoothGatt g, int status) {
		if (status == BluetoothGatt.GATT_SUCCESS && profile != null) {
			profile.onServicesDiscovered(g.getServices());
		}
	}

	@Override
	public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
		// Only the measurement characteristic refreshes lastDataTime, so battery or other values
		// do not make a reading look fresh.
		if (characteristic.getUuid().equals(measurementUuid)) lastDataTime = u.Y();
		if (profile != null) profile.onCharacteristicChanged(characteristic);
	}

	@Override
	public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
		if (status == BluetoothGatt.GATT_SUCCESS && profile != null) {
			// Read results share the notification handler, so the profile parses a value the same
			// way however it arrived.
			profile.onCharacteristicChanged(characteristic);
		}
	}
}
