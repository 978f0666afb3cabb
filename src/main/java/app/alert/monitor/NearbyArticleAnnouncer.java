/*
 * Speaks a short description of the nearby Wikipedia article that PlaceSearch ranks nearest to the
 * GPS position. A fresh lookup is started only when the search's last update is over 10000 old and
 * the position has moved more than 25 since the last lookup. The last spoken id and a history of
 * the four newest ids stop the same article from being repeated. Callers share one instance
 * through getInstance, and announceArticle is synchronized.
 */
package app.alert.monitor;

import android.support.v4.media.session.u;

import app.core.AppCore;
import app.geo.units.GeoFormat;
import app.location.model.GeoPoint;
import app.net.ProgressBar;
import app.places.search.PlaceSearch;
import app.text.StringResources;
import app.upload.Place;

import java.util.Vector;

public class NearbyArticleAnnouncer {

	// Singleton instance
	static NearbyArticleAnnouncer instance;

	// State variables
	private Vector recentTitles = new Vector();
	private long lastCheckMillis = 0;
	private String lastTitle;
	private GeoPoint lastLocation = new GeoPoint();
	private PlaceSearch articleLookup = new PlaceSearch(new ProgressBar());

	public synchronized void announceArticle() {
		TalkingInfoEngine settings = TalkingInfoEngine.getInstance();
		if (!settings.speakEnabled || !settings.speakWikipediaArticles) return;
		long now = u.Y();
		// lastCheckMillis changes only when something is spoken, so this 30000 gap spaces out
		// announcements rather than checks.
		if (now - lastCheckMillis < 30000L) return;
		GeoPoint loc = AppCore.getInstance().getGpsProvider().getLastPosition();
		if (now - PlaceSearch.getLastUpdateTime() > 10000L) {
			if (loc.distanceTo(lastLocation) > 25.0) {
				String locale = AppCore.getInstance().getUserProfile().getExtendedString("wikipediaLanguage", null);
				// An unset preference, or one shorter than two characters, falls back to the app's
				// text language.
				if ((locale==null) || (locale.length() < 2)) 
					locale = AppCore.getInstance().getAppSettings().getTextLanguage();
				articleLookup.findNearbyWikipedia(loc, locale);
				// lastLocation moves only when a lookup is issued, so the 25 threshold is measured
				// from the point of the last lookup.
				lastLocation = loc;
			}
		}
		Place article = PlaceSearch.nearestTo(loc);
		if (article != null) {
			int rank = article.getRank();
			String referenceURL = article.id;
			if ((referenceURL != null) && (!referenceURL.equals(lastTitle))) {
				if (!recentTitles.contains(article.id)) {
					recentTitles.add(article.id);
					// Adding a fifth id drops the oldest, so at most four recent ids block a
					// repeat.
					if (recentTitles.size() > 4)
						recentTitles.remove(0);
					lastTitle = article.id;
					String text = StringResources.get(550); 
					text += ": \"" + article.name + "\", " + GeoFormat.formatDistance(article.distance / 1000.0) + " " + GeoFormat.distanceUnitSymbol() + " " + StringResources.get(512);
					// A rank of 0 leaves the rank phrase out.
					if (rank != 0) text += ", " + StringResources.get(783) + " " + rank;
					text += " . " + article.description;
					text = text.replace("''", "\"");
					settings.speakText(text, false, true, false);
					lastCheckMillis = now;
				}
			}
		}
	}

    public static synchronized NearbyArticleAnnouncer getInstance() {
        if (instance == null) 
            instance = new NearbyArticleAnnouncer();
        return instance;
    }

}
