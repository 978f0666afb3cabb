/*
 * Holds one user's waypoint, message and time, parsed from a ping reply.
 */
package app.tracking;

import app.places.search.Waypoint;

public class PingRecord
{
  public String message;
  public Waypoint user;
  public long time;
  
  public PingRecord(LiveTracker liveTracker)
  {
    
  }
}
