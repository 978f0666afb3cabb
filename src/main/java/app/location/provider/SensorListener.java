/*
 * Routes pressure, temperature and humidity sensor events into RunValues and TemperatureSensor;
 * GpsProvider registers it, and when logging is on it reads the stored pressure altitude back as
 * the fix altitude.
 */
package app.location.provider;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;

import app.run.RunValues;
import d.a.a.a.b.weather.TemperatureSensor;

/**
 * Listener for the device's pressure, temperature and humidity sensors
 */

class SensorListener implements SensorEventListener {

    SensorListener(GpsProvider provider) {
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        int sensorType = event.sensor.getType();

        if (sensorType == Sensor.TYPE_PRESSURE) {
            final float pressureMbar = event.values[0];
            // getAltitude with the standard sea-level pressure turns hPa into metres; the value is
            // truncated to int for setCadence, while the raw pressure goes to setSpeed.
            final float altMetres = SensorManager.getAltitude(SensorManager.PRESSURE_STANDARD_ATMOSPHERE, pressureMbar);
            RunValues.getInstance().setCadence((int) altMetres);
            RunValues.getInstance().setSpeed(pressureMbar);
        } else if (sensorType == Sensor.TYPE_AMBIENT_TEMPERATURE) {
            final float temperatureC = event.values[0];
            TemperatureSensor.getInstance().setTemperature(temperatureC);
        } else if (sensorType == Sensor.TYPE_RELATIVE_HUMIDITY && Build.VERSION.SDK_INT >= 20) {
            // Humidity is handled only on API 20 or newer.
            final float humidityPct = event.values[0];
            TemperatureSensor.getInstance().computeDewPoint(humidityPct);
        }
    }
}
