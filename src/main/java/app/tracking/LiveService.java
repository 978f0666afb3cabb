/*
 * Lists the live-tracking delivery modes and their display texts; parse maps a text back to a
 * mode, and any unrecognised or null text selects the combined SMS and LiveTrack mode.
 */
package app.tracking;

public enum LiveService
{
  GPSSport_net,
  SMS,
  SMS_and_GPSSport_net;
  
  public static LiveService parse(String paramString)
  {
    if ("LiveTrack".equals(paramString)) {
      return GPSSport_net;
    }
    if (SMS.toString().equals(paramString)) {
      return SMS;
    }
    return SMS_and_GPSSport_net;
  }
  
  @Override
  public String toString()
  {
    switch (this) {
    case GPSSport_net:           return "LiveTrack";
    case SMS:       return "SMS";
    case SMS_and_GPSSport_net:        return "SMS & LiveTrack";
    }
    
    return "SMS & LiveTrack";
  }
}
