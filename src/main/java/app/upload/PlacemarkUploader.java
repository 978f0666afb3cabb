/*
 * Posts a single waypoint as a URL-encoded form and reports whether the server confirmed it. The
 * body carries the stored user credentials, the encoded name, description and geoname id, the
 * kind, and precise coordinates, and it always marks the placemark as not public.
 */
package app.upload;

import app.core.AppCore;
import app.net.ProgressBar;
import app.places.search.Waypoint;
import app.geo.units.GeoFormat;

public class PlacemarkUploader {
   static final String placemarkUrl = "https://www.trackservice.example/" + "services/uploadPlacemarkFromAppV1.jsp";
   /**
    * This client has its own ProgressBar, so its progress is not shared with other uploads.
    */
   HttpClient2 client = new HttpClient2(new ProgressBar());

   public boolean uploadPlacemark(Waypoint waypoint) {
      String user = "usr=" + AppCore.getInstance().getUserProfile().getEncodedUserName();
      String password = "&pwd=" + AppCore.getInstance().getUserProfile().getEncodedPassword();
      String title = "&title=" + GeoFormat.urlEncode(waypoint.name);
      String description = "&description=" + GeoFormat.urlEncode(waypoint.description);
      String url = "&url=" + GeoFormat.urlEncode(waypoint.geonameId);
      String subType = "&placemarkSubType=" + waypoint.kind;
      String lat = "&lat=" + GeoFormat.formatPrecise(waypoint.position.lat);
      String lng = "&lng=" + GeoFormat.formatPrecise(waypoint.position.lon);
      String response = this.client.request(placemarkUrl, user + password + title + description + url + subType + lat + lng + "&isPublic=false");
      // Success requires "<SUCCESS/>" in the reply; an "ERROR: " string from request never
      // contains it, so failures give false.
      return response != null && response.indexOf("<SUCCESS/>") >= 0;
   }
}
