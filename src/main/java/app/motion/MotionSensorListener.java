/*
 * Receives accelerometer and magnetometer samples for a MotionSensors owner and copies each
 * reading into the owner's arrays. Accelerometer samples are also passed to the step counter.
 * Every accepted sample recomputes the rotation matrix and orientation from the latest reading of
 * both sensors. The heading is refreshed from that orientation once every twelve samples, and only
 * when both pitch and roll values stay below 30.
 */
package app.motion;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.support.v4.media.session.u;

class MotionSensorListener implements SensorEventListener
{

	final MotionSensors owner;


	MotionSensorListener(MotionSensors ms)
	{
		owner = ms;
	}	
	
	
    @Override 
    public void onAccuracyChanged(Sensor sensor, int accuracy) 
    { 

    }

    
    @Override 
    public void onSensorChanged(SensorEvent event) 
    {
        int type = event.sensor.getType();
        float[] data;
        int i;
        
        if (type == Sensor.TYPE_ACCELEROMETER) 
        {
            data = owner.gravity; 
            // step counting
            owner.stepCounter.processSample(event);
        }
        else if (type == Sensor.TYPE_MAGNETIC_FIELD) 
        {
            data = owner.geomagnetic;
        } 
        else 
        {
            // we should not be here
            return;
        }

        for (i=0 ; i<3 ; i++) data[i] = event.values[i];
        SensorManager.getRotationMatrix(owner.rotation, owner.inclination, 
        	owner.gravity, owner.geomagnetic);
        SensorManager.getOrientation(owner.rotation, owner.orientation);
        
        // update the heading only every few samples and only while the device lies flat
        if (owner.sampleCount++ > 10)
        {
            // The counter is compared before its increment, so the check passes on the twelfth
            // sample and this reset starts the next cycle.
            owner.sampleCount = 0;
            int pitch = (int)u.n(owner.orientation[1]);
            int roll = (int)u.n(owner.orientation[2]);
            if (Math.abs(pitch) < 30 && Math.abs(roll) < 30)
            {
            	float f = (float)u.n(owner.orientation[0]);
            	// Negative yaw values are shifted up by 360, so -90 becomes 270.
            	if (f < 0.0f) f += 360;
            	owner.heading = f;
            }
        }        
    }
}
