/*
 * Turns workout and navigation state into spoken announcements that go through a shared speech
 * queue. One lazily created instance loads its switches from the user profile, sets up the queue
 * and starts a background thread. About once per second that thread calls speakRouteInfo, either
 * after a number of elapsed half-minutes or after a distance step. Other callers push speech
 * directly: speakMessage and speakText for free text, checkLapProgress for new laps and
 * checkBatteryLevel for battery thresholds. Every setter writes its value back to the profile
 * under the key the constructor reads, and stop interrupts and joins the thread before clearing
 * the shared instance.
 */
package app.alert.monitor;

import android.support.v4.media.session.u;

import app.activity2.Lap;
import app.activity2.TrackPoint;
import app.activity2.TrainingProfile;
import app.config.AppConfig;
import app.core.AppCore;
import app.geo.units.DistanceUnit;
import app.geo.units.GeoFormat;
import d.a.a.a.b.haptics.VibrationHelper;
import app.map.navigation.RouteNavigator;
import app.map.navigation.RouteTrack;
import lib.trainer.framework.base.platform.battery.BatteryState;
import app.text.StringResources;
import app.settings2.UserProfile;
import app.speech.SpeechQueue;
import app.util.TextBuilder;

import java.util.Calendar;

public class TalkingInfoEngine implements Runnable {

   /**
    * Shared instance created by getInstance and set back to null by stop, so the next getInstance
    * call builds a fresh engine and a new thread.
    */
   static TalkingInfoEngine instance;
   /**
    * Background thread running this object's run loop; it stays null when the constructor finds no
    * user profile.
    */
   Thread engineThread;
   /**
    * Master switch: when false, the loop and speakRouteInfo stay silent, and speakText enqueues
    * only forced text.
    */
   boolean speakEnabled = false;
   boolean playSounds = false;
   boolean muteMusic = true;
   boolean summaryOnStop = false;
   /**
    * When true, speakRouteInfo speaks only while the primary stopwatch runs and the secondary does
    * not, unless a summary is asked for.
    */
   boolean onlyDuringTraining = false;
   boolean speakSpeed = true;
   boolean speakAverageSpeed = true;
   boolean speakPace = false;
   boolean speakAveragePace = false;
   boolean speakDirection = true;
   boolean speakDirectionOnlyOffRoute = true;
   boolean speakNaviRoute = true;
   boolean speakDistance = true;
   boolean speakAltitude = true;
   boolean speakCalories = true;
   boolean speakHeartRate = true;
   boolean speakHeartRateZone = true;
   boolean speakDistanceToWaypoint = true;
   boolean speakRemainingTime = true;
   boolean speakEstimatedDuration = true;
   boolean speakArrivalTime = true;
   boolean speakVirtualLead = true;
   boolean speakTime = true;
   boolean speakLap = true;
   /**
    * Percentage from 0 to 100; it is scaled to the queue's 0 to 255 range before use.
    */
   int speakerVolume = 100;
   boolean speakTimeOfDay = false;
   boolean speakGpsInfo = true;
   boolean speakSensorInfo = true;
   boolean speakBatteryWarning = true;
   boolean speakWikipediaArticles = false;
   boolean speakPlacemarks = true;

   /**
    * Positive values count half-minutes between timed announcements, so the default 6 means 180
    * seconds. Negative values make the loop speak every (minus value) distance units instead, and
    * 0 turns periodic speech off.
    */
   int speakIntervalHalfMinutes = 6;
   /**
    * Anchor for the time-based interval; the loop moves it forward in whole interval steps rather
    * than setting it to the current value.
    */
   long lastIntervalTime = 0;

   /**
    * Last distance mark, in whole converted distance units, at which the distance-based interval
    * spoke; it only ever moves in multiples of the step or is reset downward.
    */
   int lastDistanceStep = 0;

   /**
    * Together with lastSpokenText, this lets speakText drop a repeat of the same text within 10000
    * of these units.
    */
   long lastSpeakTime = 0;
   String lastSpokenText = "";

   SpeechQueue speechOutput;
   /**
    * Lap count already announced; checkLapProgress speaks only when the tracker reports more laps
    * than this.
    */
   int lastLapCount = 0;
   /**
    * Starts at 100 so that the first reading below any threshold counts as crossing it.
    */
   byte lastBatteryLevel = 100;

   public boolean getSpeakDistanceToWaypoint() {
      return this.speakDistanceToWaypoint;
   }

   public boolean getSpeakEstimatedDuration() {
      return this.speakEstimatedDuration;
   }

   public boolean getSpeakGpsInfo() {
      return this.speakGpsInfo;
   }

   public boolean getSpeakHeartRate() {
      return this.speakHeartRate;
   }

   public boolean getSpeakHeartRateZone() {
      return this.speakHeartRateZone;
   }

   public boolean getSpeakLap() {
      return this.speakLap;
   }

   public boolean getSpeakNaviRoute() {
      return this.speakNaviRoute;
   }

   public boolean getSpeakPace() {
      return this.speakPace;
   }

   public boolean getSpeakPlacemarks() {
      return this.speakPlacemarks;
   }

   public boolean getSpeakRemainingTime() {
      return this.speakRemainingTime;
   }

   public boolean getSpeakSensorInfo() {
      return this.speakSensorInfo;
   }

   public boolean getSpeakSpeed() {
      return this.speakSpeed;
   }

   public boolean getSpeakTime() {
      return this.speakTime;
   }

   public boolean getSpeakTimeOfDay() {
      return this.speakTimeOfDay;
   }

   public boolean getSpeakVirtualLead() {
      return this.speakVirtualLead;
   }

   public boolean getSpeakWikipediaArticles() {
      return this.speakWikipediaArticles;
   }

   public int getSpeakerVolume() {
      return this.speakerVolume;
   }

   public int getSpeakIntervalHalfMinutes() {
      return this.speakIntervalHalfMinutes;
   }

   public boolean getSummaryOnStop() {
      return this.summaryOnStop;
   }

   /**
    * Speaks right away and unforced, so it obeys speakEnabled and the duplicate filter in
    * speakText.
    */
   public void speakMessage(String text, boolean urgent) {
      this.speakText(text, urgent, true, false);
   }

   public void setSpeakDistanceToWaypoint(boolean newValue) {
      this.speakDistanceToWaypoint = newValue;
      // The first argument is an empty prefix; the flag is stored in the user profile under the
      // key given last, the same key the constructor reads.
      TextBuilder.storeBoolean("", this.speakDistanceToWaypoint, AppCore.getInstance().getUserProfile(), "speakDistanceToWaypoint");
   }

   public void setSpeakEstimatedDuration(boolean newValue) {
      this.speakEstimatedDuration = newValue;
      TextBuilder.storeBoolean("", this.speakEstimatedDuration, AppCore.getInstance().getUserProfile(), "speakEstimatedDuration");
   }

   public void setSpeakGpsInfo(boolean newValue) {
      this.speakGpsInfo = newValue;
      // The stored key spells GPS in capitals, unlike the field name; the constructor reads the
      // same capitalised key, so both must change together.
      TextBuilder.storeBoolean("", this.speakGpsInfo, AppCore.getInstance().getUserProfile(), "speakGPSInfo");
   }

   public void setSpeakHeartRate(boolean newValue) {
      this.speakHeartRate = newValue;
      TextBuilder.storeBoolean("", this.speakHeartRate, AppCore.getInstance().getUserProfile(), "speakHeartRate");
   }

   public void setSpeakHeartRateZone(boolean newValue) {
      this.speakHeartRateZone = newValue;
      TextBuilder.storeBoolean("", this.speakHeartRateZone, AppCore.getInstance().getUserProfile(), "speakHeartRateZone");
   }

   public void setSpeakLap(boolean newValue) {
      this.speakLap = newValue;
      TextBuilder.storeBoolean("", this.speakLap, AppCore.getInstance().getUserProfile(), "speakLap");
   }

   public void setSpeakNaviRoute(boolean newValue) {
      this.speakNaviRoute = newValue;
      TextBuilder.storeBoolean("", this.speakNaviRoute, AppCore.getInstance().getUserProfile(), "speakNaviRoute");
   }

   public void setSpeakPace(boolean newValue) {
      this.speakPace = newValue;
      TextBuilder.storeBoolean("", this.speakPace, AppCore.getInstance().getUserProfile(), "speakPace");
   }

   public void setSpeakPlacemarks(boolean newValue) {
      this.speakPlacemarks = newValue;
      TextBuilder.storeBoolean("", this.speakPlacemarks, AppCore.getInstance().getUserProfile(), "speakPlacemarks");
   }

   public void setSpeakRemainingTime(boolean newValue) {
      this.speakRemainingTime = newValue;
      TextBuilder.storeBoolean("", this.speakRemainingTime, AppCore.getInstance().getUserProfile(), "speakRemainingTime");
   }

   public void setSpeakSensorInfo(boolean newValue) {
      this.speakSensorInfo = newValue;
      TextBuilder.storeBoolean("", this.speakSensorInfo, AppCore.getInstance().getUserProfile(), "speakSensorInfo");
   }

   public void setSpeakSpeed(boolean newValue) {
      this.speakSpeed = newValue;
      TextBuilder.storeBoolean("", this.speakSpeed, AppCore.getInstance().getUserProfile(), "speakSpeed");
   }

   public void setSpeakTime(boolean newValue) {
      this.speakTime = newValue;
      TextBuilder.storeBoolean("", this.speakTime, AppCore.getInstance().getUserProfile(), "speakTime");
   }

   public void setSpeakTimeOfDay(boolean newValue) {
      this.speakTimeOfDay = newValue;
      TextBuilder.storeBoolean("", this.speakTimeOfDay, AppCore.getInstance().getUserProfile(), "speakTimeOfDay");
   }

   public void setSpeakVirtualLead(boolean newValue) {
      this.speakVirtualLead = newValue;
      TextBuilder.storeBoolean("", this.speakVirtualLead, AppCore.getInstance().getUserProfile(), "speakVirtualLead");
   }

   public void setSpeakWikipediaArticles(boolean newValue) {
      this.speakWikipediaArticles = newValue;
      TextBuilder.storeBoolean("", this.speakWikipediaArticles, AppCore.getInstance().getUserProfile(), "speakWikipediaArticles");
   }

   public void setSpeakerVolume(int newValue) {
      this.speakerVolume = newValue;
      AppCore.getInstance().getUserProfile().setExtendedParameter("speakerVolume", "" + newValue);
      // Maps 0..100 onto 0..255 with integer arithmetic, e.g. 50 gives 50 * 255 / 100 = 127.
      this.speechOutput.setVolume(this.speakerVolume * 255 / 100);
   }

   public void setSpeakIntervalHalfMinutes(int newValue) {
      this.speakIntervalHalfMinutes = newValue;
      // Stored as text in the profile; the constructor reads it back with getExtendedInt.
      AppCore.getInstance().getUserProfile().setExtendedParameter("speakEveryXHalfMinutes", "" + newValue);
   }

   public void setSummaryOnStop(boolean newValue) {
      this.summaryOnStop = newValue;
      TextBuilder.storeBoolean("", this.summaryOnStop, AppCore.getInstance().getUserProfile(), "summaryOnStop");
   }

   public TalkingInfoEngine() {
      // When no profile is available, every field keeps its initializer, the speech queue is never
      // set up and no thread is started, so speakText then skips enqueueing.
      UserProfile store = AppCore.getInstance().getUserProfile();
      if(store != null) {
         this.speakEnabled = store.getExtendedBoolean("speakEnabled", true);
         this.playSounds = store.getExtendedBoolean("playSounds", true);
         this.muteMusic = store.getExtendedBoolean("muteMusic", true);
         this.summaryOnStop = store.getExtendedBoolean("summaryOnStop", true);
         this.onlyDuringTraining = store.getExtendedBoolean("onlyDuringTraining", true);
         this.speakSpeed = store.getExtendedBoolean("speakSpeed", true);
         this.speakAverageSpeed = store.getExtendedBoolean("speakAverageSpeed", true);
         this.speakPace = store.getExtendedBoolean("speakPace", false);
         this.speakAveragePace = store.getExtendedBoolean("speakAveragePace", false);
         this.speakDirection = store.getExtendedBoolean("speakDirection", true);
         this.speakDirectionOnlyOffRoute = store.getExtendedBoolean("speakDirectionOnlyOffRoute", true);
         this.speakNaviRoute = store.getExtendedBoolean("speakNaviRoute", true);
         this.speakDistance = store.getExtendedBoolean("speakDistance", true);
         this.speakAltitude = store.getExtendedBoolean("speakAltitude", true);
         this.speakCalories = store.getExtendedBoolean("speakCalories", true);
         this.speakHeartRate = store.getExtendedBoolean("speakHeartRate", true);
         this.speakHeartRateZone = store.getExtendedBoolean("speakHeartRateZone", true);
         this.speakDistanceToWaypoint = store.getExtendedBoolean("speakDistanceToWaypoint", true);
         this.speakRemainingTime = store.getExtendedBoolean("speakRemainingTime", true);
         this.speakEstimatedDuration = store.getExtendedBoolean("speakEstimatedDuration", true);
         this.speakArrivalTime = store.getExtendedBoolean("speakArrivalTime", true);
         this.speakVirtualLead = store.getExtendedBoolean("speakVirtualLead", true);
         this.speakTime = store.getExtendedBoolean("speakTime", true);
         this.speakLap = store.getExtendedBoolean("speakLap", true);
         this.speakTimeOfDay = store.getExtendedBoolean("speakTimeOfDay", false);
         this.speakGpsInfo = store.getExtendedBoolean("speakGPSInfo", true);
         this.speakSensorInfo = store.getExtendedBoolean("speakSensorInfo", true);
         this.speakBatteryWarning = store.getExtendedBoolean("speakBatteryWarning", true);
         this.speakWikipediaArticles = store.getExtendedBoolean("speakWikipediaArticles", false);
         this.speakPlacemarks = store.getExtendedBoolean("speakPlacemarks", true);
         this.speakerVolume = store.getExtendedInt("speakerVolume", 100);
         // Starts the time-based interval from this moment, so the first timed announcement waits
         // one full interval.
         this.lastIntervalTime = u.Y();
         this.speakIntervalHalfMinutes = store.getExtendedInt("speakEveryXHalfMinutes", 6);
         // A stored negative value from -1 to -249 is multiplied by 1000, e.g. -5 becomes -5000;
         // values of -250 or lower, and all positive values, are kept as stored.
         if(this.speakIntervalHalfMinutes < 0 && this.speakIntervalHalfMinutes > -250) {
            this.speakIntervalHalfMinutes *= 1000;
         }

         // The queue must be ready before the thread starts, because run may call speakRouteInfo
         // and enqueue on it within a second.
         this.initEngine();
         this.engineThread = new Thread(this);
         this.engineThread.setName("talkingInformationEngine");
         this.engineThread.start();
      }
   }

   void speakBatteryAlert(boolean critical) {
      String text = "";
      // The bracketed marker is put in front of the text only when sounds are enabled; the queue
      // receives it as part of the text.
      if(this.playSounds) {
         text = "[ding] ";
      }

      // The middle resource is added only for a critical alert, so the two alert kinds share the
      // same opening and closing text.
      text = text + StringResources.get(396) + ": " + (critical?StringResources.get(778) + " ":"") + StringResources.get(390);
      // Goes through speakMessage, so a battery alert is also silenced when speech is off and
      // dropped if it repeats within the duplicate window.
      this.speakMessage(text, true);
   }

   public void speakLapSplit(TrainingProfile training) {
      // Vibration depends only on the app settings and happens even when speech or lap
      // announcements are turned off.
      if(AppCore.getInstance().getAppSettings().isVibrationEnabled()) {
         VibrationHelper.vibrate();
      }

      if(this.speakEnabled && this.speakLap) {
         int lapCount = training.getLaps().size();
         // Nothing is spoken before the first lap exists, because the duration is read from the
         // last entry of the lap list.
         if(lapCount > 0) {
            Lap lastLap = (Lap)training.getLaps().elementAt(lapCount - 1);
            // The spoken number is lapCount + 1, e.g. after 2 finished laps it announces lap 3,
            // followed by the duration of the lap just finished.
            String text = StringResources.get(61) + " " + (lapCount + 1) + ", " + StringResources.get(371);
            this.speechOutput.enqueueDuration(text, "", lastLap.duration, true);
         }
      }
   }

   /**
    * Queues one separate utterance per enabled item instead of a single sentence. With summary
    * set, the items tied to live position or navigation are left out: time of day, waypoint
    * distance, remaining and estimated time, arrival, virtual lead, speed and pace. The
    * immediately flag is passed unchanged to every enqueue call.
    */
   public void speakRouteInfo(boolean summary, boolean immediately) {
      if(this.speakEnabled) {
         TrainingProfile training = AppCore.getInstance().getTracker();
         if(training != null) {
            TrackPoint point = training.getCurrentPoint();
            String distanceUnit = GeoFormat.distanceUnitSymbol();
            String altitudeUnit = GeoFormat.heightUnitSymbol();
            // Upper-cases the unit symbol and drops the slash so it reads as one word, e.g. "km/h"
            // becomes "KMH".
            String speedUnit = GeoFormat.speedUnitSymbol().toUpperCase().replace("/", "");
            // Counts as active only while the primary stopwatch runs and the secondary one does
            // not.
            boolean active = training.getStopwatch().isPrimaryRunning() && !training.getStopwatch().isSecondaryRunning();
            // Three ways through: an active training, the "only during training" option turned
            // off, or a summary request.
            if(active || !this.onlyDuringTraining || summary) {
               if(this.speakTime) {
                  long elapsed = training.getStopwatch().getPrimaryDifferenceNow();
                  // A zero elapsed time, for example before the stopwatch has started, is not
                  // spoken.
                  if(elapsed > 0L) {
                     this.speechOutput.enqueueDuration(StringResources.get(248), "", elapsed, immediately);
                  }
               }

               if(this.speakTimeOfDay && !summary) {
                  this.speechOutput.enqueueTime(StringResources.get(327), Calendar.getInstance(), immediately);
               }

               if(this.speakDistance && point != null && training.distance > 0.0D) {
                  // The tracker distance is divided by 1000 before formatting and is spoken with
                  // the distance unit symbol.
                  String distanceText = StringResources.get(22) + " " + GeoFormat.formatDistance(training.distance / 1000.0D);
                  this.speechOutput.enqueue(distanceText + " " + distanceUnit, immediately, false);
               }

               if(this.speakDistanceToWaypoint && point != null && !summary) {
                  RouteNavigator navigator = AppCore.getInstance().getRouteNavigator();
                  // Waypoint distance is spoken only while a route is loaded on the navigator.
                  if(navigator.getRoute() != null) {
                     String waypointText = StringResources.get(326) + " " + GeoFormat.formatDistance(navigator.getRemainingTime() / 1000.0D) + " " + distanceUnit;
                     this.speechOutput.enqueue(waypointText, immediately, false);
                  }
               }

               if(this.speakRemainingTime && point != null && !summary) {
                  RouteNavigator navigator = AppCore.getInstance().getRouteNavigator();
                  if(navigator.getRoute() != null) {
                     int remainingSeconds = navigator.getEstimatedSeconds();
                     // Only a positive estimate is spoken; it is given in seconds and turned into
                     // milliseconds for enqueueDuration.
                     if(remainingSeconds > 0) {
                        this.speechOutput.enqueueDuration(StringResources.get(479), "", (long)remainingSeconds * 1000L, immediately);
                     }
                  }
               }

               if(this.speakEstimatedDuration && point != null && !summary) {
                  RouteNavigator navigator = AppCore.getInstance().getRouteNavigator();
                  // Unlike the blocks above, this block and the next one do not check for a loaded
                  // route and rely only on a positive estimate.
                  int totalSeconds = navigator.getEstimatedSeconds();
                  if(totalSeconds > 0) {
                     // Adds the elapsed stopwatch seconds to the remaining estimate, e.g. 600 s
                     // remaining after 1500 s elapsed is spoken as 2100 s in total.
                     totalSeconds += (int)(AppCore.getInstance().getTracker().getStopwatch().getPrimaryDifferenceNow() / 1000L);
                     this.speechOutput.enqueueDuration(StringResources.get(481), "", (long)totalSeconds * 1000L, immediately);
                  }
               }

               if(this.speakArrivalTime && point != null && !summary) {
                  RouteNavigator navigator = AppCore.getInstance().getRouteNavigator();
                  int remainingSeconds = navigator.getEstimatedSeconds();
                  if(remainingSeconds > 0) {
                     Calendar arrival = Calendar.getInstance();
                     // Calendar field 13 is Calendar.SECOND, so the spoken arrival is the current
                     // clock time plus the remaining seconds.
                     arrival.add(13, remainingSeconds);
                     this.speechOutput.enqueueTime(StringResources.get(480), arrival, immediately);
                  }
               }

               if(this.speakVirtualLead && point != null && !summary) {
                  RouteNavigator navigator = AppCore.getInstance().getRouteNavigator();
                  RouteTrack route = navigator.getRoute();
                  if(route != null) {
                     int leadSeconds = route.getLastTurnIndex();
                     // Integer.MIN_VALUE means there is no value to speak. Otherwise the sign
                     // selects one of two direction words and the magnitude is spoken as seconds.
                     if(leadSeconds != -2147483648) {
                        String direction = StringResources.get(leadSeconds > 0?766:767);
                        this.speechOutput.enqueueDuration(StringResources.get(483), direction, (long)Math.abs(leadSeconds) * 1000L, immediately);
                     }
                  }
               }

               if(this.speakAltitude && point != null) {
                  double altitude = training.getCurrentPoint().position.alt;
                  // An altitude of exactly 0 is treated as unknown and is not spoken.
                  if(altitude != 0.0D) {
                     String altitudeText = StringResources.get(25) + " " + GeoFormat.heightWhole(altitude);
                     this.speechOutput.enqueue(altitudeText + " " + altitudeUnit, immediately, false);
                  }
               }

               // Speed is spoken only when it is above zero, with one decimal place.
               if(this.speakSpeed && point != null && !summary && point.speed > 0.0D) {
                  String speedText = StringResources.get(63) + " " + GeoFormat.formatDistanceOneDecimal(point.speed);
                  this.speechOutput.enqueue(speedText + " " + speedUnit, immediately, false);
               }

               // Uses the training average, not the current point, so it is also spoken in a
               // summary and does not need a point.
               if(this.speakAverageSpeed && training.avgSpeedActive > 0.0D) {
                  String averageSpeedText = GeoFormat.formatDistanceOneDecimal(training.avgSpeedActive) + " " + speedUnit;
                  this.speechOutput.enqueue(StringResources.get(776) + " " + averageSpeedText, immediately, false);
               }

               if(this.speakPace && point != null && !summary) {
                  double speed = point.speed;
                  if(speed > 0.0D) {
                     // Pace in milliseconds is 3,600,000 / speed, e.g. speed 12 gives 300000 ms,
                     // spoken as five minutes.
                     double pace = 60.0D / speed * 60000.0D;
                     if(GeoFormat.distanceUnit != DistanceUnit.METERS) {
                        // For any unit other than meters the pace is divided by 0.621371, e.g.
                        // 300000 becomes about 482805 ms.
                        pace /= 0.621371D;
                     }

                     this.speechOutput.enqueueDuration(StringResources.get(330), "", (long)pace, immediately);
                  }
               }

               if(this.speakAveragePace && training.avgSpeedActive > 0.0D) {
                  // Same formula as the current pace, but fed with the active average speed, so it
                  // is also spoken in a summary.
                  double averagePace = 60.0D / training.avgSpeedActive * 60000.0D;
                  if(GeoFormat.distanceUnit != DistanceUnit.METERS) {
                     averagePace /= 0.621371D;
                  }

                  this.speechOutput.enqueueDuration(StringResources.get(777), "", (long)averagePace, immediately);
               }

               if(this.speakCalories && point != null && training.getCalories() > 0.0D) {
                  // The calories value is cast to int and then divided by 1000 as an integer, so
                  // the fraction is dropped, e.g. 45678 gives 45.
                  String caloriesText = TextBuilder.newBuilder("").append((int)training.getCalories() / 1000).append(" ").append(StringResources.get(196)).toString();
                  this.speechOutput.enqueue(caloriesText, immediately, false);
               }

               // Heart rate is spoken only when the current point reports a positive value, with
               // the fixed suffix "BPM".
               if(this.speakHeartRate && point != null && point.heartRate > 0) {
                  String heartRateText = StringResources.get(641) + " " + point.heartRate + " BPM";
                  this.speechOutput.enqueue(heartRateText, immediately, false);
               }

            }
         }
      }
   }

   /**
    * force bypasses both the master switch and the duplicate filter. The text and time are
    * recorded before the null check on the queue, so a skipped text still counts for the duplicate
    * filter.
    */
   public void speakText(String text, boolean urgent, boolean immediately, boolean force) {
      if(this.speakEnabled || force) {
         // the same text is not repeated within ten seconds unless forced
         if(!force && text.equals(this.lastSpokenText) && u.Y() - this.lastSpeakTime < 10000L) {
            return;
         }

         // Only texts that get past the filter update the record, so a suppressed repeat does not
         // extend the window.
         this.lastSpokenText = text;
         this.lastSpeakTime = u.Y();
         if(this.speechOutput != null) {
            this.speechOutput.enqueue(text, immediately, urgent);
         }
      }

   }

   public void setSpeakEnabled(boolean newValue) {
      this.speakEnabled = newValue;
      TextBuilder.storeBoolean("", this.speakEnabled, AppCore.getInstance().getUserProfile(), "speakEnabled");
   }

   public void setMuteMusic(boolean newValue) {
      this.muteMusic = newValue;
      TextBuilder.storeBoolean("", this.muteMusic, AppCore.getInstance().getUserProfile(), "muteMusic");
   }

   public void setOnlyDuringTraining(boolean newValue) {
      this.onlyDuringTraining = newValue;
      TextBuilder.storeBoolean("", this.onlyDuringTraining, AppCore.getInstance().getUserProfile(), "onlyDuringTraining");
   }

   public void setPlaySounds(boolean newValue) {
      this.playSounds = newValue;
      TextBuilder.storeBoolean("", this.playSounds, AppCore.getInstance().getUserProfile(), "playSounds");
   }

   public void setSpeakAltitude(boolean newValue) {
      this.speakAltitude = newValue;
      TextBuilder.storeBoolean("", this.speakAltitude, AppCore.getInstance().getUserProfile(), "speakAltitude");
   }

   public void setSpeakArrivalTime(boolean newValue) {
      this.speakArrivalTime = newValue;
      TextBuilder.storeBoolean("", this.speakArrivalTime, AppCore.getInstance().getUserProfile(), "speakArrivalTime");
   }

   public void setSpeakAveragePace(boolean newValue) {
      this.speakAveragePace = newValue;
      TextBuilder.storeBoolean("", this.speakAveragePace, AppCore.getInstance().getUserProfile(), "speakAveragePace");
   }

   public void checkLapProgress() {
      TrainingProfile training = AppCore.getInstance().getTracker();
      if(training != null) {
         // Reads the tracker's lapCount field, while speakLapSplit reads the size of the lap list;
         // the two are used for different things.
         int lapCount = training.lapCount;
         // The counter only rises here, so a tracker whose lap count drops below it stays silent
         // until it climbs past the old value again.
         if(lapCount > this.lastLapCount) {
            this.lastLapCount = lapCount;
            this.speakLapSplit(training);
         }
      }
   }

   public void setSpeakAverageSpeed(boolean newValue) {
      this.speakAverageSpeed = newValue;
      TextBuilder.storeBoolean("", this.speakAverageSpeed, AppCore.getInstance().getUserProfile(), "speakAverageSpeed");
   }

   public void checkBatteryLevel() {
      // A level of 0 is skipped entirely, so it neither triggers an alert nor changes the stored
      // last level.
      byte level = (byte)BatteryState.level;
      if(level != 0) {
         // An alert fires only when the level crosses a threshold downward since the last reading.
         // Crossing 5, 10 or 15 gives the critical form, e.g. 16 then 14 crosses 15. Crossing 20
         // or 30 gives the normal form, e.g. 31 then 29.
         if(level < 5 && this.lastBatteryLevel >= 5 || level < 10 && this.lastBatteryLevel >= 10 || level < 15 && this.lastBatteryLevel >= 15) {
            this.speakBatteryAlert(true);
         } else if(level < 20 && this.lastBatteryLevel >= 20 || level < 30 && this.lastBatteryLevel >= 30) {
            this.speakBatteryAlert(false);
         }

         // Storing every non-zero reading means a level rising back over a threshold can trigger
         // the alert again on the next drop.
         this.lastBatteryLevel = level;
      }
   }

   public void setSpeakBatteryWarning(boolean newValue) {
      this.speakBatteryWarning = newValue;
      TextBuilder.storeBoolean("", this.speakBatteryWarning, AppCore.getInstance().getUserProfile(), "speakBatteryWarning");
   }

   public void setSpeakCalories(boolean newValue) {
      this.speakCalories = newValue;
      TextBuilder.storeBoolean("", this.speakCalories, AppCore.getInstance().getUserProfile(), "speakCalories");
   }

   public void initEngine() {
      // Uses the queue's shared instance, setting its language from the app settings and its
      // volume from the saved percentage before starting it.
      this.speechOutput = SpeechQueue.getInstance();
      this.speechOutput.setLanguage(AppCore.getInstance().getAppSettings().getVoiceLanguage());
      this.speechOutput.setVolume(this.speakerVolume * 255 / 100);
      this.speechOutput.start();
   }

   public boolean isSpeechBusy() {
      return this.speechOutput.hasPending();
   }

   public void setSpeakDirection(boolean newValue) {
      this.speakDirection = newValue;
      TextBuilder.storeBoolean("", this.speakDirection, AppCore.getInstance().getUserProfile(), "speakDirection");
   }

   public void setSpeakDirectionOnlyOffRoute(boolean newValue) {
      this.speakDirectionOnlyOffRoute = newValue;
      TextBuilder.storeBoolean("", this.speakDirectionOnlyOffRoute, AppCore.getInstance().getUserProfile(), "speakDirectionOnlyOffRoute");
   }

   public void resetIntervalTimer() {
      // Restarts the timed interval from this moment, so the next timed announcement comes one
      // full interval later.
      this.lastIntervalTime = u.Y();
   }

   public void setSpeakDistance(boolean newValue) {
      this.speakDistance = newValue;
      TextBuilder.storeBoolean("", this.speakDistance, AppCore.getInstance().getUserProfile(), "speakDistance");
   }

   public void stop() {
      if(this.engineThread != null) {
         // The interrupt only wakes the sleep in run; that exception is caught there and the loop
         // goes on to its checks.
         this.engineThread.interrupt();

         try {
            // Blocks the caller until run returns; run returns only once AppConfig.licenseChecked
            // is true or the loop condition fails.
            this.engineThread.join();
         } catch (InterruptedException e) {
            e.printStackTrace();
         }
      }

      // Cleared even when there was no thread, so getInstance afterwards always builds a new
      // engine.
      instance = null;
   }

   public String formatTime(long millis) {
      return this.speechOutput.formatDuration(millis);
   }

   public boolean getSpeakEnabled() {
      return this.speakEnabled;
   }

   public boolean getMuteMusic() {
      return this.muteMusic;
   }

   public boolean getOnlyDuringTraining() {
      return this.onlyDuringTraining;
   }

   public boolean getPlaySounds() {
      return this.playSounds;
   }

   public boolean getSpeakAltitude() {
      return this.speakAltitude;
   }

   public boolean getSpeakArrivalTime() {
      return this.speakArrivalTime;
   }

   public boolean getSpeakAveragePace() {
      return this.speakAveragePace;
   }

   public boolean getSpeakAverageSpeed() {
      return this.speakAverageSpeed;
   }

   public boolean getSpeakBatteryWarning() {
      return this.speakBatteryWarning;
   }

   public boolean getSpeakCalories() {
      return this.speakCalories;
   }

   public boolean getSpeakDirection() {
      return this.speakDirection;
   }

   public boolean getSpeakDirectionOnlyOffRoute() {
      return this.speakDirectionOnlyOffRoute;
   }

   public boolean getSpeakDistance() {
      return this.speakDistance;
   }

   /**
    * Synchronized so that two threads calling at once cannot each build an engine and start two
    * speech threads.
    */
   public static synchronized TalkingInfoEngine getInstance() {
      if (instance == null) {
         instance = new TalkingInfoEngine();
      }
      return instance;
   }

   @Override
   public void run() {
      // The loop runs only while AppConfig.licenseChecked is false. It sleeps about one second per
      // pass and returns as soon as the flag becomes true.
      while(!AppConfig.licenseChecked) {
         try {
            Thread.sleep(1000L);
         } catch (InterruptedException e) {
            ;
         }

         if(AppConfig.licenseChecked) {
            return;
         }

         if(this.speakEnabled) {
            int interval = this.speakIntervalHalfMinutes;
            // An interval of 0 skips all periodic speech but keeps the loop polling once per
            // second.
            if(interval == 0) {
               continue;
            }

            if(interval < 0) {
               // a negative interval means: speak every N distance units
               int distanceStep = -interval;
               // This assumes the tracker exists; any exception here is not caught and ends the
               // thread.
               double distance = AppCore.getInstance().getTracker().distance;
               double unitFactor;
               if(GeoFormat.distanceUnit != DistanceUnit.METERS) {
                  unitFactor = 0.621371D;
               } else {
                  unitFactor = 1.0D;
               }

               // Non-meter units scale the distance by 0.621371 before cutting it to a whole
               // number, e.g. 2350 becomes 1460.
               int currentDistance = (int)(distance * unitFactor);
               int sinceLastStep = currentDistance - this.lastDistanceStep;
               // If the distance has dropped below the last mark, for example after a new
               // training, the mark is moved down to the current value.
               if(sinceLastStep < 0) {
                  this.lastDistanceStep = currentDistance;
               }

               // A tolerance of 5 units lets the announcement fire slightly early, e.g. a step of
               // 1000 fires from 995 units past the last mark.
               if(sinceLastStep + 5 >= distanceStep) {
                  try {
                     // Exceptions from building the announcement are swallowed so that one failure
                     // does not stop the loop.
                     this.speakRouteInfo(false, false);
                  } catch (Exception e) {
                     ;
                  }

                  // The distance is read again after speaking because the tracker may have moved
                  // during speakRouteInfo.
                  double newDistance = AppCore.getInstance().getTracker().distance;
                  if(GeoFormat.distanceUnit != DistanceUnit.METERS) {
                     unitFactor = 0.621371D;
                  } else {
                     unitFactor = 1.0D;
                  }

                  currentDistance = (int)(newDistance * unitFactor);

                  // Moves the mark forward in whole steps while a full step still fits below the
                  // current distance, e.g. step 1000 and distance 2350 move the mark from 0 to
                  // 2000.
                  while(this.lastDistanceStep + distanceStep < currentDistance) {
                     this.lastDistanceStep += distanceStep;
                  }
               }
            } else {
               int elapsedSeconds = (int)((u.Y() - this.lastIntervalTime) / 1000L);
               // Half-minutes to seconds, e.g. the default 6 gives 180 s.
               int intervalSeconds = this.speakIntervalHalfMinutes * 30;
               if(elapsedSeconds >= intervalSeconds) {
                  long now = u.Y();
                  long intervalMillis = (long)intervalSeconds * 1000L;

                  // Moves the anchor forward in whole intervals instead of setting it to now, so
                  // the cadence stays on a fixed grid. For example, anchor 0, now 400000 and an
                  // interval of 180000 move the anchor to 360000.
                  while(this.lastIntervalTime < now - intervalMillis) {
                     this.lastIntervalTime += intervalMillis;
                  }

                  try {
                     // Called after the anchor has moved, so an exception here is swallowed
                     // without repeating the announcement on the next pass.
                     this.speakRouteInfo(false, false);
                  } catch (Exception e) {
                     ;
                  }
               }
            }
         }
      }

   }

}
