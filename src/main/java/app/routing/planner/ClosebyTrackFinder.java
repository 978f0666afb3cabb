/*
 * Queries one of three remote track sites, chosen by UploadSite, for tracks near a center point.
 * It parses the XML answer into Place objects and returns them sorted by PlaceDistanceComparator.
 * Progress is reported in fixed steps of 10, 60, 70, 95 and 100 through the reporter given to the
 * constructor, which also feeds the HTTP client. cancel sets a flag that is checked after the
 * download and for each track. Failures return null and leave a message for getErrorMessage, while
 * a sport with no name for the site returns an empty list.
 */
package app.routing.planner;

import android.support.v4.media.session.u;

import app.activity.ActivityTypes;
import app.core.AppCore;
import app.geo.units.GeoFormat;
import app.location.model.GeoPoint;
import app.net.ProgressBar;
import app.net.ProgressListener;
import app.text.Strings;
import app.upload.HttpClient2;
import app.upload.Place;
import app.upload.PlaceDistanceComparator;
import app.upload.UploadSite;
import app.xml.XmlElement;

import java.io.StringReader;
import java.util.Collections;
import java.util.Map;
import java.util.Vector;

public class ClosebyTrackFinder
{
	/**
	 * Base URL for the GPSSPORT site; lat, lng and sport are appended, and the result count is
	 * already capped at 100.
	 */
	static final String closebyBaseUrl = "https://www.routeservice.example/" + "services/findClosebyRoutes.jsp?max=100&";
	String errorMessage;
	ProgressListener progressReporter;
	HttpClient2 httpClient = null;
	boolean cancelled = false;
	
	public Vector findClosebyTracks(GeoPoint center, String outdoorActiveSport, UploadSite page)
	{
	
		String uri;
		Vector resultSet = new Vector();
		if(page == UploadSite.GPSSPORT)
		{
			uri= closebyBaseUrl + 
				"lat=" + GeoFormat.formatPrecise(center.lat) +
				"&lng=" + GeoFormat.formatPrecise(center.lon) +
				"&sport=" + GeoFormat.urlEncode(outdoorActiveSport);
		}
		else
		{
			ActivityTypes ainst = AppCore.getInstance().getActivityTypes();
			// OUTDOORACTIVE uses the type's tour name and the other non-GPSSPORT site uses its
			// short name; a null name means the sport has no mapping there, so an empty list is
			// returned instead of null.
			String modelName = (page == UploadSite.OUTDOORACTIVE)
				? ainst.tourName(outdoorActiveSport)
				: ainst.shortName(outdoorActiveSport);
			if(modelName == null) return resultSet;
			
			if(page == UploadSite.OUTDOORACTIVE)
			{
				uri= "http://www." + "outdooractive" + ".com/api/project/api-dev-oa/nearby/tour" +
				
					"?sortby=distance&radius=100000&limit=100" +
					"&key=YOUR_OUTDOORACTIVE_API_KEY" +
					"&location=" + GeoFormat.formatPrecise(center.lat) + "," + GeoFormat.formatPrecise(center.lon) +
					"&sport=" + GeoFormat.urlEncode(modelName);
			}
			else
			{
				uri= "http://www." + "gpsies" + ".com/api.do" +
				
					"?key=YOUR_GPSIES_API_KEY&filetype=kml&gpsiesXml=searchByCoords" +
					"&perimeter=80&limit=100&device=YOUR_APP_NAME" +
					"&lat=" + GeoFormat.formatPrecise(center.lat) +
					"&lon=" + GeoFormat.formatPrecise(center.lon) +
					"&trackTypes=" + GeoFormat.urlEncode(modelName);
			}
		}
		
		progressReporter.setProgress(10);
        
		// Without a client the result is an empty list, not an error.
		if(httpClient == null) return resultSet;
        String answer;
		if(page == UploadSite.OUTDOORACTIVE)
		{
			// OUTDOORACTIVE goes through request with a null body; the other sites go through get.
			answer = httpClient.request(uri, null);
		}
		else answer = httpClient.get(uri);
		progressReporter.setProgress(60);
		
		// Client errors come back as text prefixed "ERROR:"; the six-character prefix is cut off
		// before the rest is added to the localized message.
		if(answer.startsWith("ERROR:"))
		{
			errorMessage = Strings.getString(508) + ": " + answer.substring(6);
			progressReporter.setProgress(100);
			return null;
		}
		// A cancel during the download returns null here without setting an error message.
		if(cancelled) return null;
		
		XmlElement xml = new XmlElement();
		// Renaming that root tag to trackList and removing empty CDATA sections prepare the text
		// for the parse below.
		answer = answer.replace("gpsies>", "trackList>");
		answer = answer.replace("<![CDATA[]]>",  "");
		StringReader reader = new StringReader(answer);
		try
		{
			xml.parse(reader, 1);
		}
		catch (Exception e)
		{
			errorMessage = Strings.getString(508) + ": " + e.getMessage();
			progressReporter.setProgress(100);
			return null;
		}
		progressReporter.setProgress(70);
		
		try
		{
			XmlElement tracksElement = xml.getChild("tracks");
	    	if(tracksElement != null)
	    	{
				Vector<XmlElement> listTrack = tracksElement.getChildren();
		    	for(XmlElement xmlTrack : listTrack)
		    	{
		    		// A cancel stops the loop, but the partial list is still sorted and returned.
		    		if(cancelled) break;
					// Only children named track are read; other children are skipped.
					if(!xmlTrack.getName().equals("track")) continue;
					Map<String,String> attributes = xmlTrack.getAttributes();
					
					Place place = new Place();
					place.name = u.X(attributes, "title");
					place.description = u.X(attributes, "description");
					// The download link serves as the place id.
					place.id = u.X(attributes, "downloadLink");
					place.position.lat = u.L(attributes, "startPointLat");
					place.position.lon = u.L(attributes, "startPointLon");
					place.lengthMeters = u.L(attributes, "trackLengthM");
			        // distance holds u.a of the search center and the track's start point.
			        place.distance = u.a(center.lat, center.lon, place.position.lat, place.position.lon);
					
					resultSet.add(place);
		    	}
		    }
		}
		catch(Exception e)
		{
			errorMessage = Strings.getString(508) + ": " + e.getMessage();
			progressReporter.setProgress(100);
			return null;
		}
		reader.close();
		progressReporter.setProgress(95);
		
		Collections.sort(resultSet, new PlaceDistanceComparator());
		
		progressReporter.setProgress(100);
		return resultSet;
	}
	
	public ClosebyTrackFinder(ProgressBar progressBar)
	{
		progressReporter = progressBar;
		httpClient = new HttpClient2(progressBar);
	}
	
	public void cancel()
	{
		cancelled = true;
		// A fresh ProgressBar keeps later progress calls here away from the original bar, though
		// the HTTP client still holds that original.
		progressReporter = new ProgressBar();
	}
	
	public String getErrorMessage()
	{
		return errorMessage;
	}


}
