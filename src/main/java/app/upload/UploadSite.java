/*
 * Destinations a track can be sent to; TrackUploader.upload switches on these.
 */
package app.upload;

public enum UploadSite {
   GPSSPORT,
   GPSIES,
   OSM,
   OUTDOORACTIVE,
   FENSANEX,
   GOOGLEFIT,
   DROPBOX
}
