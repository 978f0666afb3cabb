/*
 * Renders the navigation page from the route navigator. When a route is loaded it may add a turn
 * line, then shows remaining distance and estimated remaining time; without a route it shows a
 * single placeholder line.
 */
package de.alsanor.rungps_uv_full.coreuv.gui.wearable;

import app.core.AppCore;
import app.geo.units.GeoFormat;
import app.map.navigation.RouteNavigator;
import app.map.navigation.RouteTrack;
import app.text.Strings;
import app.util.TextBuilder;

public class NavigationPage extends WearPage {

    public NavigationPage() {

        name = "NAV";
    }

    @Override
    public void buildText() {

        // The navigator comes from getRouteNavigator; with no route, only a placeholder line is shown.
        RouteNavigator navigator = AppCore.getInstance().getRouteNavigator();
        RouteTrack route = navigator.getRoute();
        if(route != null) {

            // Angle of the next turn from the current position and course; its sign picks the
            // direction text, and its size decides whether a turn line is shown at all.
            int angle = route.findTurnAhead(sessionInfo.position, sessionInfo.course);
            int dst = (int) route.getDistanceFromTurn(sessionInfo.position);

            if(RouteTrack.exceedsThreshold(angle, route.getTurnThreshold())) {

                String dir = Strings.getString(angle > 0 ? 759 : 760);

                String deg = "";
                // A sharp or straight classification replaces the empty qualifier; when both tests
                // hold, the straight text is the one kept.
                if(RouteTrack.isSharpTurn(angle))
                    deg = Strings.getString(761);

                if(RouteTrack.isStraight(angle))
                    deg = Strings.getString(762);

                // Builds the turn line from the distance to the turn and the qualifier, then joins
                // the direction text to it with a space.
                deg = TextBuilder.join(new StringBuilder().append(Strings.getString(765)).append(' ')
                        .append(GeoFormat.heightWhole(dst)).append(" ").append(altitudeUnit).append(" ").append(Strings.getString(763))
                        .append(' ').append(deg), " ", dir);

                textBuilder.append(deg).append('\n');
            }

            textBuilder.append("RDST ");
            textBuilder.append(GeoFormat.formatDistance(navigator.getRemainingTime()/1000.0) + " " + distanceUnit);
            textBuilder.append('\n');

            int remainingSeconds = AppCore.getInstance().getRouteNavigator().getEstimatedSeconds();
            textBuilder.append("RTIME ");
            textBuilder.append(GeoFormat.formatHms(remainingSeconds));
        }
        else {
            textBuilder.append(TextBuilder.start("-- ").append(Strings.getString(238)).append(" --\n").toString());
        }

        resultBuilder = new StringBuilder(textBuilder.toString());
    }
}
