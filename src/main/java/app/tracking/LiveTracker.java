/*
 * Sends the user's live position as an HTTP ping, an SMS, or both, and turns the ping reply into
 * map waypoints for other tracked users. A single shared instance owns a background thread that
 * its constructor starts; that thread counts the configured interval down in five-second steps and
 * calls sendUpdate when it runs out. sendUpdate re-reads the chosen service from the user profile
 * on every call, then dispatches to sendSmsReport, ping, or both. ping fills a URL template from
 * the profile, GPS state, training session and route navigator, and sends it. It then returns or
 * speaks the first reply line and merges the remaining lines into the shared waypoint list.
 */
package app.tracking;

import android.app.Activity;
import android.telephony.SmsManager;
import android.util.Log;

import androidx.core.content.ContextCompat;

import app.activity2.TrackPoint;
import app.activity2.TrainingProfile;
import app.alert.monitor.TalkingInfoEngine;
import app.config.AppConfig;
import app.core.AppCore;
import app.geo.units.GeoFormat;
import app.gps.GpsUtil;
import app.location.model.FixQuality;
import app.location.model.GeoPoint;
import app.map.navigation.RouteNavigator;
import lib.trainer.framework.base.platform.music.Music;
import app.net.ProgressBar;
import app.places.search.Waypoint;
import app.places.search.WaypointScope;
import app.settings2.UserProfile;
import app.text.Strings;
import app.upload.HttpClient2;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Vector;

public class LiveTracker
  implements Runnable
{
  /**
   * Each ::name token is replaced in ping; tokens that share a prefix, such as ::u and ::u64, rely
   * on the replacement order there.
   */
  public static final String pingUrl = "https://www.livetrack.example/" + "services/ping.jsp?usr=::u64&pwd=::p64&lat=::lat&lng=::lng&alt=::alt&spd=::spd" + "&friends=true&time=::time&durSec=::durSec&hr=::hr&distM=::distM&cadence=::cadence&sport=::sport" + "&song=::song&avgHeartRate=::avgHeartRate&avgCadence=::avgCadence&title=::title&dop=::dop" + "&remainingDist=::remainingDist&remainingDur=::remainingDur&activeTimeSec=::activeTimeSec" + "&ascent=::ascent&descent=::descent&calories=::calories";
  public static final String defaultPingUrl = "https://www.livetrack.example/" + "services/ping.jsp?usr=::u64&pwd=::p64&lat=::lat&lng=::lng&alt=::alt&spd=::spd" + "&friends=true&time=::time&durSec=::durSec&hr=::hr&distM=::distM&cadence=::cadence&sport=::sport" + "&song=::song&avgHeartRate=::avgHeartRate&avgCadence=::avgCadence&title=::title&dop=::dop" + "&remainingDist=::remainingDist&remainingDur=::remainingDur&activeTimeSec=::activeTimeSec" + "&ascent=::ascent&descent=::descent&calories=::calories";
  
  /**
   * Seconds between automatic updates; 0 disables them, because run only sends while this is
   * positive.
   */
  int interval = 0;
  /**
   * Seconds left until the next automatic update; run lowers it by 5 after each sleep and refills
   * it from interval after sending.
   */
  int countdownSec = 0;
  /**
   * Decides whether sendSmsReport adds the formatted position; sendUpdate overwrites it from the
   * profile before each dispatch.
   */
  LiveService service = LiveService.GPSSport_net;
  /**
   * Singleton created lazily by getInstance and cleared by stop.
   */
  static LiveTracker instance;
  Thread thread;
  /**
   * Static context used only for the SEND_SMS permission check; null until setActivity registers
   * one.
   */
  private static Activity activity;
  
  /**
   * Builds an SMS report of the last GPS position for the phone number stored under
   * liveTrackingPhone and returns a status text, which is Strings.get(217) when the GPS state is
   * neither good nor weak.
   */
  private String sendSmsReport()
  {
    String str = null;
    
    FixQuality localFixQuality1 = FixQuality.weak;
    localFixQuality1 = AppCore.getInstance().getGpsProvider().getFixState();
    if ((localFixQuality1 != FixQuality.good) && (localFixQuality1 != FixQuality.weak)) {
      return Strings.get(217);
    }
    AppCore localAppCore = AppCore.getInstance();
    
    FixQuality localFixQuality2 = localAppCore.getGpsProvider().getFixState();
    if ((localFixQuality2 != FixQuality.good) && (localFixQuality2 != FixQuality.weak)) {
      str = Strings.get(217);
    } else {
      UserProfile localUserProfile = AppCore.getInstance().getUserProfile();
      String s3 = "";
      
      String s2 = localUserProfile.getExtendedString("liveTrackingPhone", "");
      String s1 = localAppCore.getUserProfile().userName;
      GeoPoint localGeoPoint = localAppCore.getGpsProvider().getLastPosition();
      // Plain decimal latitude,longitude pair, which is always part of the message.
      String s4 = GeoFormat.formatPrecise(localGeoPoint.lat) + "," + GeoFormat.formatPrecise(localGeoPoint.lon);
      String s5 = null;
      // Only the combined service adds the extra formatted position before the coordinates.
      if (this.service == LiveService.SMS_and_GPSSport_net) {
        s5 = GpsUtil.formatPosition(localGeoPoint);
      }
      try
      {
        // Link to the user's live page with the position as the p parameter; an encoding failure
        // leaves the link empty, but the SMS is still built.
        s3 = "https://www.livetrack.example/live/" + URLEncoder.encode(s1, "UTF-8") + "?p=" + 
          GeoFormat.formatPrecise(localGeoPoint.lat) + "," + 
          GeoFormat.formatPrecise(localGeoPoint.lon);
        GeoFormat.formatPrecise(localGeoPoint.lat); GeoFormat.formatPrecise(localGeoPoint.lon);
      } catch (UnsupportedEncodingException localUnsupportedEncodingException) {
        s3 = "";
      }
      // Message layout: Strings.get(708), user name, optional formatted position, coordinates,
      // altitude with unit, Strings.get(237) with the link, local date and time, and a fixed app
      // tag.
      String s6 = "" + Strings.get(708) + " " + s1 + " ";
      if (s5 != null) {
        s6 = s6 + s5 + ": ";
      }
      s6 = s6 + s4 + " Alt: " + GeoFormat.heightWhole(localGeoPoint.alt) + GeoFormat.heightUnitSymbol() + " " + 
        Strings.get(237) + ": " + s3 + " " + 
        GeoFormat.formatDateTime(System.currentTimeMillis(), true) + " TrackerApp";
      
      Activity localActivity = activity;
      
      // without a registered activity the permission cannot be checked, so the SMS is sent anyway
      if ((s2 != null) && (s2.length() != 0) && 
        ((localActivity == null) || (ContextCompat.checkSelfPermission(localActivity, "android.permission.SEND_SMS") == 0)))
      {
        SmsManager.getDefault().sendTextMessage(s2, null, s6, null, null);
      }
      // This status is set whenever the GPS state was usable, including when no phone number is
      // stored or the permission is missing.
      str = "SMS sent";
    }
    return str;
  }
  
  /**
   * Reads the service from the profile on every call, defaulting to LiveTrack, so a changed
   * profile setting takes effect at the next update.
   */
  public String sendUpdate()
  {
    String str = AppCore.getInstance().getUserProfile().getExtendedString("liveTrackingService", LiveService.GPSSport_net.toString());
    
    this.service = LiveService.parse(str);
    switch (this.service) {
    case GPSSport_net: 
      return ping(null);
    case SMS: 
      return sendSmsReport();
    case SMS_and_GPSSport_net: 
      // In combined mode the SMS status is discarded, and only the ping result is returned.
      sendSmsReport();
      return ping(null);
    }
    return null;
  }
  
  /**
   * Sends the current position and session data to the live-tracking server and returns a status
   * text. That text is Strings.get(206) without credentials, Strings.get(217) without a usable GPS
   * state, and Strings.get(210) on a failed request or any exception. Otherwise it is the
   * processed first reply line. When paramVector is not null, one PingRecord for each parsed user
   * line is appended to it.
   */
  public String ping(Vector paramVector)
  {
    String str1 = null;
    
    // Waypoints created from the reply are put in the temp scope, and only waypoints in that scope
    // are reused.
    WaypointScope localWaypointScope = WaypointScope.temp;
    
    AppCore localAppCore = AppCore.getInstance();
    
    RouteNavigator localRouteNavigator = localAppCore.getRouteNavigator();
    
    UserProfile localUserProfile = localAppCore.getUserProfile();
    String s1 = localUserProfile.userName;String s2 = localUserProfile.password;
    String s3 = localUserProfile.getEncodedUserName();
    String s4 = localUserProfile.getEncodedPassword();
    // Both plain and encoded credentials are read, but only the plain name and password are
    // checked for emptiness.
    if ((s1 == null) || (s2 == null) || (s1.length() == 0) || (s2.length() == 0)) {
      return Strings.get(206);
    }
    FixQuality localFixQuality = FixQuality.weak;
    localFixQuality = localAppCore.getGpsProvider().getFixState();
    if ((localFixQuality != FixQuality.good) && (localFixQuality != FixQuality.weak)) {
      return Strings.get(217);
    }
    GeoPoint localGeoPoint = localAppCore.getGpsProvider().getLastPosition();
    TrainingProfile localTrainingProfile = localAppCore.getTracker();
    TrackPoint localTrackPoint = localTrainingProfile.getCurrentPoint();
    try
    {
      // An empty or unset configured URL falls back to the default template.
      String str2 = localAppCore.getAppSettings().getLiveTrackingUrl();
      if ((str2 == null) || (str2.length() == 0)) {
        str2 = defaultPingUrl;
      }
      // a stored legacy URL is replaced by the current default
      if (pingUrl.equals(str2))
      {
        str2 = defaultPingUrl;
        localAppCore.getAppSettings().setLiveTrackingUrl(str2);
        localAppCore.getAppSettings().saveConfiguration();
      }
      // ::u64 must be replaced before ::u, because ::u is its prefix: replacing ::u first would
      // turn ::u64 into the encoded name followed by a literal 64. The same holds for ::p64 and
      // ::p.
      str2 = str2.replace("::u64", s3);
      
      str2 = str2.replace("::u", GeoFormat.urlEncode(s1));
      str2 = str2.replace("::p64", s4);
      str2 = str2.replace("::p", GeoFormat.urlEncode(s2));
      str2 = str2.replace("::u64", s3);
      str2 = str2.replace("::lat", GeoFormat.formatPrecise(localGeoPoint.lat));
      str2 = str2.replace("::lng", GeoFormat.formatPrecise(localGeoPoint.lon));
      str2 = str2.replace("::alt", GeoFormat.formatPrecise(localGeoPoint.alt));
      str2 = str2.replace("::spd", GeoFormat.formatPrecise(localTrackPoint.speed));
      // Local time in the form yyyy-mm-ddThh:mm:ss, taken from a fresh Calendar.
      str2 = str2.replace("::time", String.format("%1$tFT%1$tT", new Object[] { Calendar.getInstance() }));
      // The stopwatch difference is in milliseconds, so dividing by 1000 sends whole seconds,
      // truncated; 90500 ms is sent as 90.
      str2 = str2.replace("::durSec", "" + localTrainingProfile.getStopwatch().getPrimaryDifferenceNow() / 1000L);
      str2 = str2.replace("::cadence", String.valueOf(localTrackPoint.cadenceTenths));
      str2 = str2.replace("::hr", String.valueOf(localTrackPoint.heartRate));
      str2 = str2.replace("::distM", "" + (int)localTrainingProfile.distance);
      str2 = str2.replace("::title", GeoFormat.urlEncode(localTrainingProfile.getName2()));
      str2 = str2.replace("::song", GeoFormat.urlEncode(Music.getCurrentSong()));
      // The sport is prefixed with + while the primary stopwatch runs and with - otherwise, then
      // URL-encoded.
      str2 = str2.replace("::sport", GeoFormat.urlEncode((localTrainingProfile.getStopwatch().isPrimaryRunning() ? "+" : "-") + localTrainingProfile.sport));
      
      str2 = str2.replace("::dop", GeoFormat.formatPrecise(localTrackPoint.accuracyTenths));
      str2 = str2.replace("::avgHeartRate", GeoFormat.formatPrecise(localTrainingProfile.avgHeartRate));
      str2 = str2.replace("::avgCadence", GeoFormat.formatPrecise(localTrainingProfile.avgCadence));
      // Active time is kept in milliseconds and is sent as whole seconds.
      str2 = str2.replace("::activeTimeSec", "" + localTrainingProfile.activeTime / 1000L);
      str2 = str2.replace("::remainingDist", "" + (int)localRouteNavigator.getRemainingTime());
      str2 = str2.replace("::remainingDur", "" + localRouteNavigator.getEstimatedSeconds());
      str2 = str2.replace("::ascent", "" + (int)localTrainingProfile.getElevation().ascent);
      str2 = str2.replace("::descent", "" + (int)localTrainingProfile.getElevation().descent);
      str2 = str2.replace("::calories", "" + (int)localTrainingProfile.getCalories());
      String str3 = "";
      int i = str2.indexOf('?');
      if ((i > 0) && (i < str2.length() - 2)) {
        str3 = str2.substring(i + 1);
        str2 = str2.substring(0, i);
      }
      String str4 = new HttpClient2(new ProgressBar()).request(str2, str3);
      // A null reply, or one that starts with ERROR:, counts as a failed request.
      if ((str4 == null) || (str4.startsWith("ERROR:"))) {
        return Strings.get(210);
      }
      int j = 0;
      // The first line is the status text that is handled after the loop.
      String[] arrayOfString = GeoFormat.splitString(str4, '\n');
      if (arrayOfString.length > 0) {
        str1 = arrayOfString[0];
      }
      // further lines: "<user> <lat> <lon> <time> <message>"
      for (j = 1; j < arrayOfString.length; j++)
      {
        String str5 = arrayOfString[j];
        // A null line ends parsing of all remaining lines.
        if (str5 == null) {
          break;
        }
        str5 = str5.trim();
        if (str5.length() != 0)
        {
          String str9 = "";
          String str10 = "";
          long l = 0L;
          double d1 = 0.0D;double d2 = 0.0D;
          

          // Each of the first four fields must be followed by a space, or the line is skipped. For
          // example, bob 1.5 2.5 1000 hello gives name bob, latitude 1.5, longitude 2.5, time 1000
          // and message hello, while bob 1.5 2.5 is skipped.
          int k = str5.indexOf(' ');
          if (k > 0)
          {
            str9 = str5.substring(0, k);
            str5 = str5.substring(k + 1);
          }
          else
          {
            continue;
          }
          k = str5.indexOf(' ');
          if (k > 0)
          {
            str10 = str5.substring(0, k);
            str5 = str5.substring(k + 1);
            // An unparsable coordinate becomes 0 instead of causing the line to be skipped.
            d1 = GeoFormat.parseDoubleOrZero(str10);
          }
          else
          {
            continue;
          }
          k = str5.indexOf(' ');
          if (k > 0)
          {
            str10 = str5.substring(0, k);
            str5 = str5.substring(k + 1);
            d2 = GeoFormat.parseDoubleOrZero(str10);
          }
          else
          {
            continue;
          }
          k = str5.indexOf(' ');
          if (k > 0)
          {
            str10 = str5.substring(0, k);
            str5 = str5.substring(k + 1);
            // A non-numeric time throws, and the outer catch turns the whole ping result into
            // Strings.get(210); waypoints and records from earlier lines keep their updates.
            l = Long.parseLong(str10);
          }
          else
          {
            continue;
          }
          // Everything after the fourth space, including any further spaces, is the message.
          String str11 = str5;
          
          Waypoint localWaypoint = null;
          Vector localVector = AppCore.getInstance().getWaypoints();
          // The shared waypoint list is locked so that lookup and insertion form one step with
          // respect to other code that locks the same list.
          synchronized (localVector)
          {
            Iterator localIterator = localVector.iterator();
            while (localIterator.hasNext())
            {
              Waypoint localWaypoint2 = (Waypoint)localIterator.next();
              // The loop does not break, so when several waypoints match, the last one in the list
              // is the one updated.
              if ((localWaypoint2.name.equals(str9)) && 
                (localWaypoint2.scope == localWaypointScope) && (localWaypoint2.kind.equals("USR"))) {
                localWaypoint = localWaypoint2;
              }
            }
            if (localWaypoint == null)
            {
              localWaypoint = new Waypoint();
              localWaypoint.kind = "USR";
              localWaypoint.scope = localWaypointScope;
              localWaypoint.name = str9;
              // A newly created user waypoint stores a link to that user's page in geonameId.
              localWaypoint.geonameId = ("https://www.livetrack.example/users/" + str9);
              localVector.add(localWaypoint);
            }
          }
          // Position and description are set outside the lock, on the same object that is already
          // in the shared list.
          localWaypoint.position.lat = d1;
          localWaypoint.position.lon = d2;
          localWaypoint.description = (GeoFormat.formatDateTime(l, false) + " " + Strings.get(708) + " " + str11);
          

          localWaypoint.resetCachedPoint();
          // Records are collected only when the caller passes a vector; sendUpdate passes null.
          if (paramVector != null)
          {
            PingRecord localPingRecord = new PingRecord(this);
            localPingRecord.user = localWaypoint;
            localPingRecord.message = str11;
            localPingRecord.time = l;
            paramVector.add(localPingRecord);
          }
        }
      }
    } catch (Exception localException) {
      Log.e(AppConfig.appName, "ping", localException);
      return Strings.get(210);
    }
    if (str1 != null)
    {
      // Text between {say} and {/say} in the status line is spoken and then becomes the status
      // itself, so ok {say}Hi{/say} yields Hi. A missing closing tag, or one placed before the
      // opening tag, leaves the line unchanged.
      int i = str1.indexOf("{say}");
      if (i >= 0)
      {
        int j = str1.indexOf("{/say}");
        if ((j >= 0) && (j > i))
        {
          str1 = str1.substring(i + "{say}".length(), j);
          if (!str1.isEmpty()) {
            TalkingInfoEngine.getInstance().speakText(str1, false, true, false);
          }
        }
      }
      // A not-authenticated marker returns the same text as missing credentials.
      if (str1.indexOf("<NOTAUTHENTICATED/>") >= 0) {
        str1 = Strings.get(206);
      }
      // Only the text after the last '>' is kept, so <ok/>Welcome becomes Welcome; a '>' at
      // position 0 is not stripped.
      i = str1.lastIndexOf('>');
      if (i > 0) {
        str1 = str1.substring(i + 1).trim();
      }
      str1 = str1.trim();
    }
    return str1;
  }
  
  /**
   * Reads the interval from the profile and starts the pinger thread at once, so the first
   * getInstance call begins automatic updates. Because countdownSec starts at 0, the first update
   * goes out after the first five-second sleep when the interval is positive.
   */
  LiveTracker()
  {
    this.interval = AppCore.getInstance().getUserProfile().getExtendedInt("liveTrackingInterval", 0);
    

    this.thread = new Thread(this);
    this.thread.setName("pinger");
    this.thread.start();
  }
  
  /**
   * Synchronized so that concurrent callers cannot create two trackers, each with its own thread.
   */
  public static synchronized LiveTracker getInstance()
  {
    if (instance == null) {
      instance = new LiveTracker();
    }
    return instance;
  }
  
  /**
   * Registers the context used for the SMS permission check; because the field is static, this
   * works before or after getInstance.
   */
  public static void setActivity(Activity paramActivity)
  {
    activity = paramActivity;
  }
  
  /**
   * Parses a display text the same way as LiveService.parse, so unknown text selects the combined
   * mode.
   */
  public void setService(String paramString)
  {
    this.service = LiveService.parse(paramString);
  }
  
  /**
   * Interrupts and waits for the pinger thread, ignoring any exception, then clears the singleton
   * so that the next getInstance starts a fresh thread.
   */
  public void stop()
  {
    try
    {
      if (this.thread != null)
      {
        this.thread.interrupt();
        this.thread.join();
      }
    } catch (Exception localException) {}
    instance = null;
  }
  
  public int getInterval()
  {
    return this.interval;
  }
  
  /**
   * Also restarts the countdown, so the next automatic update comes a full interval later;
   * setInterval(60) sends after twelve five-second sleeps.
   */
  public void setInterval(int paramInt)
  {
    this.interval = paramInt;
    this.countdownSec = paramInt;
  }
  
  @Override
  public void run()
  {
    // Loops while AppConfig.licenseChecked is false; each pass sleeps five seconds, and an
    // interrupt only cuts that sleep short.
    while (!AppConfig.licenseChecked) {
      try
      {
        Thread.sleep(5000L);
      }
      catch (InterruptedException localInterruptedException) {}
      // With interval 30 and the countdown at 5, the next pass drops it to 0, sends an update, and
      // refills it to 30.
      this.countdownSec -= 5;
      if ((this.countdownSec <= 0) && (this.interval > 0))
      {
        sendUpdate();
        this.countdownSec = this.interval;
      }
    }
  }
}
