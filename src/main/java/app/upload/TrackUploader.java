/*
 * Sends a recorded training to the destination chosen by UploadSite. For archive sites it stops
 * and saves the live track if needed, zips the training directory's files together with photos
 * taken during the training and media the user picked, and posts the ZIP as a multipart upload.
 * For OSM it exports GPX and posts that instead, and the remaining sites hand the track to their
 * own exporter singletons. The server reply or an error text is left in message for getMessage,
 * and cancel sets flags that are checked between steps.
 */
package app.upload;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import app.activity2.TrackPoint;
import app.activity2.TrainingProfile;
import app.core.AppCore;
import app.dropbox.DropboxExporter;
import app.fit.FitClient;
import app.gps.ActivityResultDispatcher;
import app.net.ProgressBar;
import app.settings.StoragePaths;
import app.settings2.UserProfile;
import app.fensanex.FensanexUploader;
import app.geo.units.Base64Codec;
import app.geo.units.GeoFormat;
import app.util.TextBuilder;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class TrackUploader {
   /**
    * Archive endpoint used only for GPSSPORT; the other archive site's address is fixed in
    * uploadArchive.
    */
   final String uploadUrl;
   /**
    * Static and set through setContext; buildArchive needs it to resolve media URIs when
    * includeMedia is on.
    */
   private static Context appContext;
   boolean cancelled;
   /**
    * Photo time window in milliseconds; endTime stays -1 when no window can be derived, and then
    * no file modification time can fall inside it.
    */
   long startTime;
   long endTime;
   /**
    * Stays -1 until a successful GPSSPORT reply carries a numeric id.
    */
   int uploadId;
   ImageCollector collector;
   ZipArchive zipArchive;
   ProgressBar progress;
   TrainingProfile track;
   UploadSite site;
   String message;
   boolean includePhotos;
   boolean includeMedia;

   /**
    * Every constant not named in its own case, OUTDOORACTIVE included, takes the archive path.
    */
   public boolean upload() {
      this.progress.setProgress(10);
      switch (this.site) {
         case GPSSPORT:
         case GPSIES:
         case OUTDOORACTIVE:
         default:
            return this.uploadArchive();
         case OSM:
            return this.uploadOsm();
         case FENSANEX:
            return FensanexUploader.getInstance().upload(this.track, this.progress);
         case GOOGLEFIT:
            return FitClient.getInstance().insertSession(this.track, this.progress);
         case DROPBOX:
            return DropboxExporter.getInstance().upload(this.track, this.progress);
      }
   }

   public boolean uploadArchive() {
      this.message = null;
      // The whole upload runs while holding the track's lock, so other code that synchronizes on
      // the same track waits until the upload finishes.
      synchronized(this.track) {
         // If the track being uploaded is the one currently recording, recording is stopped and
         // saved first, so the zipped files hold the final state.
         if(this.track == AppCore.getInstance().getTracker()) {
            this.track.stopTraining();
            this.track.saveTrainingXml((String) null);
            this.track.setNeedsSave(false);
         }

         this.progress.setProgress(5);
         if(this.site == UploadSite.GPSIES) {
            // For GPSIES a GPX file is written into the training directory before zipping, so
            // buildArchive picks it up.
            this.track.exportGpx(this.track.getTrainingDir() + File.separatorChar + "training.gpx");
         }

         this.progress.setProgress(10);
         String archivePath = this.buildArchive();
         if(archivePath == null) {
            this.message = "Failed to create ZIP archive for uploading";
            if(this.zipArchive != null) {
               this.message += ": " + this.zipArchive.getError();
            }

            return false;
         }

         this.progress.setProgress(30);
         if(this.cancelled) {
            return false;
         }

         // Reduces the training directory to its last path component, so "/data/trainings/run1/"
         // becomes "run1".
         String trainingName = this.track.getTrainingDir();
         if(trainingName.endsWith("" + File.separatorChar)) {
            trainingName = trainingName.substring(0, trainingName.length() - 1);
         }

         int lastSeparator = trainingName.lastIndexOf(File.separatorChar);
         if(lastSeparator > 0) {
            trainingName = trainingName.substring(lastSeparator + 1);
         }

         String password;
         if(this.site == UploadSite.GPSSPORT) {
            password = AppCore.getInstance().getUserProfile().password;
         } else {
            password = AppCore.getInstance().getUserProfile().gpsiesPassword;
         }

         // The archive name carries the Base64-encoded account password
         String encodedPassword = "";
         try {
            encodedPassword = Base64Codec.encode(password.getBytes("UTF-8"));
         } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
         }

         // For example "run1_" plus the encoded password plus ".zip".
         String archiveName = trainingName + "_" + encodedPassword + ".zip";
         if(this.cancelled) {
            return false;
         }

         String response;
         try {
            MultipartUploader uploader = new MultipartUploader(this.progress);
            uploader.timeout = 10000;
            HashMap params = new HashMap();
            if(this.site == UploadSite.GPSSPORT) {
               // GPSSPORT uses uploadFileLimited with the 10000 timeout set above, the zip content
               // type, field "formFile" and a size value of 512000 bytes.
               response = uploader.uploadFileLimited(archivePath, archiveName, params, this.uploadUrl, "application/zip", "formFile", null, null, 512000L);
            } else {
               response = uploader.uploadFile(archivePath, archiveName, params, "https://www.gpsies.com/upload.do?device=Run.GPS", "formFile", null, null);
            }

            this.message = response;
         } catch (Exception e) {
            this.message = "" + e.getMessage();
            return false;
         }

         if(response == null) {
            this.message = "UNKNOWN ERROR";
            return false;
         }

         this.message = response.trim();
         // After trimming, an accepted reply must start with SUCCESS or OK. Any other reply stays
         // in message as the failure text, and the archive is left on disk; it is deleted only on
         // success.
         if(!this.message.startsWith("SUCCESS") && !this.message.startsWith("OK")) {
            return false;
         }

         (new File(archivePath)).delete();
         if(this.site == UploadSite.GPSSPORT) {
            // A reply such as "SUCCESS id 4711" splits into three parts and sets uploadId to 4711.
            // Fewer parts, or a last part that is not a number, leaves uploadId unchanged.
            String[] parts = GeoFormat.splitString(this.message, ' ');
            if(parts.length >= 3) {
               try {
                  this.uploadId = Integer.parseInt(parts[parts.length - 1]);
               } catch (NumberFormatException e) {
               }
            }
         }

         return true;
      }
   }

   public TrackUploader(TrainingProfile track, ProgressBar progress, boolean includePhotos, boolean includeMedia, UploadSite site) {
      this.uploadUrl = "https://www.trackservice.example/" + "services/uploadTrainingArchiveV3.jsp";
      this.collector = new ImageCollector();
      this.cancelled = false;
      this.uploadId = -1;
      this.track = track;
      this.progress = progress;
      this.includePhotos = includePhotos;
      this.includeMedia = includeMedia;
      this.site = site;
      // The photo window runs from the track's start to the last point's timestamp.
      if(includePhotos) {
         this.startTime = track.startTime;
         this.endTime = -1L;
         Vector entries = track.getEntries();
         synchronized(entries) {
            if(entries.size() > 0) {
               this.endTime = ((TrackPoint)entries.elementAt(entries.size() - 1)).timestamp;
            }
         }

         // With no points, the manual duration is used instead, so 1800 seconds gives an endTime
         // of startTime plus 1,800,000.
         if(this.endTime == -1L && track.manualDurationSec != 0) {
            this.endTime = (long)track.manualDurationSec * 1000L + this.startTime;
         }
      }

   }

   public static void setContext(Context context) {
      appContext = context;
   }

   /**
    * Returns true only when the server sends a non-empty reply. If the GPX file was not produced,
    * or the upload was cancelled, it returns false with message still null.
    */
   private boolean uploadOsm() {
      boolean success = false;
      this.message = null;
      synchronized(this.track) {
         if(this.track == AppCore.getInstance().getTracker()) {
            this.track.stopTraining();
            this.track.saveTrainingXml((String) null);
            this.track.setNeedsSave(false);
         }

         this.progress.setProgress(10);
         if(!this.cancelled) {
            String gpxPath = this.track.getTrainingDir() + File.separatorChar + "training.gpx";
            this.track.exportGpx(gpxPath);
            this.progress.setProgress(30);
            if((new File(gpxPath)).exists() && !this.cancelled) {
               UserProfile profile = AppCore.getInstance().getUserProfile();
               String userName = profile.osmUserName;
               String password = profile.osmPassword;
               String response;

               try {
                  MultipartUploader uploader = new MultipartUploader(this.progress);
                  HashMap params = new HashMap();
                  params.put("public", "0");
                  String description = this.track.getName2();
                  // An empty or missing track name falls back to a fixed description.
                  params.put("description", description == null || description.length() == 0 ? "Run.GPS Track" : description);
                  String tags = this.track.sport + " " + this.track.description;
                  // Tags are the sport and the description joined by a space, with & ? / \ ' and "
                  // each replaced by a space.
                  params.put("tags", tags == null ? "" : tags.replace('&', ' ').replace('?', ' ').replace('/', ' ').replace('\\', ' ').replace('\'', ' ').replace('"', ' '));
                  response = uploader.uploadFile(gpxPath, "upload.gpx", params, "https://www.openstreetmap.org/api/0.6/gpx/create", "file", userName, password);
                  this.message = response;
               } catch (Exception e) {
                  this.message = e.getMessage();
                  return false;
               }

               if(response == null) {
                  this.message = "UNKNOWN ERROR";
               } else {
                  this.message = response.trim();
                  if(this.message.length() > 0) {
                     success = true;
                  }
               }
            }
         }

         return success;
      }
   }

   public String getMessage() {
      return this.message;
   }

   /**
    * Collects the training directory's top-level files, matching photos and chosen media into one
    * list and zips them to uploads/upload.zip under the data directory, using the same path on
    * every call. Returns that path, or null when addFiles reports failure.
    */
   public String buildArchive() {
      StringBuilder builder = new StringBuilder();
      TextBuilder.appendDataDir(builder);
      String uploadDir = TextBuilder.joinPath(builder, File.separatorChar, "uploads");
      new File(uploadDir).mkdirs();
      String zipPath = TextBuilder.joinPath(new StringBuilder().append(uploadDir), File.separatorChar, "upload.zip");
      String trainingDir = this.track.getTrainingDir();
      Vector files = new Vector();
      String[] names = new File(trainingDir).list();
      if(names != null) {
         for(String name : names) {
            if(this.cancelled) {
               break;
            }

            // Only plain files are taken; subdirectories of the training directory are left out.
            if(!new File(trainingDir, name).isDirectory()) {
               files.add(trainingDir + File.separatorChar + name);
            }
         }
      }

      if(this.includePhotos) {
         for(String dir : StoragePaths.getStorageRoots()) {
            // Each storage root gets a trailing separator here, which collectImages strips again.
            this.collector.collectImages(files, dir + File.separatorChar, this.startTime, this.endTime, true);
         }
      }

      // This is the collector's own map, so media timestamps are added next to the photo
      // timestamps and both are passed to ZipArchive.
      Map modifiedTimes = this.collector.modifiedTimes;
      if(this.includeMedia) {
         for(Uri uri : (List<Uri>) ActivityResultDispatcher.getInstance().getMediaUris()) {
            Context context = appContext;
            Cursor cursor = null;
            String path;
            try {
               // Each media URI is turned into a filesystem path through its "_data" column, using
               // the context set by setContext.
               cursor = context.getContentResolver().query(uri, new String[]{"_data"}, null, null, null);
               int column = cursor.getColumnIndexOrThrow("_data");
               cursor.moveToFirst();
               path = cursor.getString(column);
            } finally {
               if(cursor != null) {
                  cursor.close();
               }
            }

            if(path != null) {
               files.add(path);
               modifiedTimes.put(path, new File(path).lastModified());
            }
         }
      }

      this.zipArchive = new ZipArchive(zipPath);
      boolean created = this.zipArchive.addFiles(File.separator, files, false, modifiedTimes);
      // Resized copies were only needed for the archive
      for(String file : (Vector<String>) files) {
         // Resized copies are removed before the result is checked, so they are deleted whether or
         // not the ZIP was built.
         if(file.endsWith("_SSzRunGPS.jpg")) {
            new File(file).delete();
         }
      }

      if(!created) {
         return null;
      }

      return zipPath;
   }

   /**
    * Flags both this uploader and its collector. It also swaps in a fresh ProgressBar, so later
    * setProgress calls through this field no longer reach the bar given to the constructor.
    */
   public void cancel() {
      this.cancelled = true;
      this.collector.cancelled = true;
      this.progress = new ProgressBar();
   }

   public int getUploadId() {
      return this.uploadId;
   }
}
