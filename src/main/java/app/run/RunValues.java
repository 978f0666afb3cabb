/*
 * Lazily created shared holder for speed and cadence. Each setter also raises the updated flag,
 * which no method of this class clears.
 */
package app.run;

public class RunValues
{
	static RunValues instance;

	float speed;
	int cadence;
	boolean updated = false;
    
	
	public static RunValues getInstance()
	{
		if (instance == null)
			instance = new RunValues();
		return instance;
	}
	
	
	public float getSpeed()
	{
		return(speed);
	}
	
	
	/**
	 * The stored int is widened to double.
	 */
	public double getCadence()
	{
		return(cadence);
	}
	
	
	public void setSpeed(float newSpeed)
	{
		speed = newSpeed;
		updated = true;
	}
	
	
	public void setCadence(int newCadence)
	{
		cadence = newCadence;
		updated = true;
	}

	
	public boolean isUpdated()
	{
		return(updated);
	}
}
