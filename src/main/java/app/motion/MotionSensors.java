/*
 * Holds the sensor state that MotionSensorListener fills in: the latest gravity and geomagnetic
 * readings, the rotation and orientation buffers, a sample counter, the derived heading and a
 * StepCounter. connect and disconnect register and unregister that one listener with a
 * SensorManager, which must first be set through the static setSensorManager. The getters return
 * the heading and forward the step rate and step count from the StepCounter.
 */
package app.motion;

import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

import app.config.AppConfig;
import app.steps.StepCounter;

public class MotionSensors
{
	static SensorManager sensorManager;
    
    // step counting
    float[] gravity = new float[3];

    // angle calculation
    float[] geomagnetic = new float[3];
    float[] rotation = new float[16];
    float[] inclination = new float[16];
    float[] orientation = new float[3];
    int sampleCount;
    
    final StepCounter stepCounter = new StepCounter();
    
    /**
     * Stays -1 until the listener accepts its first flat-lying sample, so callers can tell that no
     * heading is known yet.
     */
    float heading =  - 1.0f;
    
    final SensorEventListener sensorListener = new MotionSensorListener(this);

	public static void setSensorManager(SensorManager sensorManager)
	{
		MotionSensors.sensorManager = sensorManager;
	}

    
	// whether the sensor listener is registered
    boolean connected = false;
    
	public synchronized boolean connect()
	{
		
		if (connected) return(true);
		
		Log.d(AppConfig.appName, "Connecting CompassAndPedometer");

		// Setup Client to listen to Sensor
		if (sensorManager != null) 
		{
			try
			{
				Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
				Sensor magnetic = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
				sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_UI);
				sensorManager.registerListener(sensorListener, magnetic, SensorManager.SENSOR_DELAY_UI);
			}
			catch (Exception e) { Log.e(AppConfig.appName, null, e); }
		}

		// This is set even when no manager was set or registration failed, so later calls return
		// early without retrying until disconnect runs.
		connected = true;
		return(true);
	}
	
	
	public synchronized void disconnect()
	{
		if (!connected)	return;
		
		Log.d(AppConfig.appName, "Disconnecting CompassAndPedometer");
		
		if (sensorManager != null)
		{
			try { sensorManager.unregisterListener(sensorListener); }
			catch (Exception e) { Log.e(AppConfig.appName, null, e); }
		}
		
	    connected = false;
	}


	
	public double getStepRate()
	{
		return(stepCounter.getStepRate());
	}
	
	
	public float getHeading()
	{
		return(heading);
	}


    public int getStepCount()
    {
    	return(stepCounter.getStepCount());
    }
}
