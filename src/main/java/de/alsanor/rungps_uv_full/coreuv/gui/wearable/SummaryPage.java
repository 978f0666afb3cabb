/*
 * Renders the summary page: the header gets the elapsed stopwatch time, and the body lists total
 * distance, current and average speed, current and average pace, and current heart rate, with no
 * newline after the last line.
 */
package de.alsanor.rungps_uv_full.coreuv.gui.wearable;

import app.geo.units.DistanceUnit;
import app.geo.units.GeoFormat;
import app.util.TextBuilder;

public class SummaryPage extends WearPage {

    public SummaryPage() {

        name="SUM";
    }

    @Override
    public void buildText() {

        long time = rideData.getStopwatch().getPrimaryDifferenceNow();

        headerBuilder.append(GeoFormat.formatElapsed(time)).append(' ');

        textBuilder.append("DST ");
        // Distance is passed divided by 1000, e.g. 5230 becomes 5.23 before formatting.
        textBuilder.append(GeoFormat.formatDistance(rideData.distance / 1000.0));
        textBuilder.append(' ');
        textBuilder.append(distanceUnit);
        textBuilder.append('\n');

        String speedStr = "SPD " + GeoFormat.formatDistanceOneDecimal(sessionInfo.speed) + " " + speedUnit;
        textBuilder.append(speedStr);
        textBuilder.append('\n');

        speedStr = "ØSPD " + GeoFormat.formatDistanceOneDecimal(rideData.avgSpeedTotal) + " " + speedUnit;
        textBuilder.append(speedStr);
        textBuilder.append('\n');

        double currentPace = 0;
        // Pace is minutes per unit, e.g. speed 10 gives 6; a zero speed would divide by zero, so
        // pace stays 0.
        if(sessionInfo.speed != 0) currentPace = 60. / sessionInfo.speed;

        // Minutes become milliseconds: 6 gives 360000 for meters; for other units the result is
        // also divided by 0.621371.
        long paceMillis;
        if(GeoFormat.distanceUnit == DistanceUnit.METERS)
            paceMillis =  (long)(currentPace * 60000.);
        else
            paceMillis = (long)(currentPace * 60000. / 0.621371);

        String avgSpeedStr = TextBuilder.start("PAC ")
                .append(GeoFormat.formatElapsed(paceMillis)).toString();

        textBuilder.append(avgSpeedStr);
        textBuilder.append('\n');

        double avgPace = 0;
        // Average pace repeats the same conversion on the session's average speed and reuses
        // paceMillis.
        if(rideData.avgSpeedTotal != 0) avgPace = 60. / rideData.avgSpeedTotal;

        if(GeoFormat.distanceUnit == DistanceUnit.METERS)
            paceMillis =  (long)(avgPace * 60000.);
        else
            paceMillis = (long)(avgPace * 60000. / 0.621371);

        avgSpeedStr = TextBuilder.start("ØPAC ")
                .append(GeoFormat.formatElapsed(paceMillis)).toString();

        textBuilder.append(avgSpeedStr);
        textBuilder.append('\n');

        String heartRateStr = "HR " + sessionInfo.heartRate + " bpm";
        textBuilder.append(heartRateStr);

        resultBuilder = new StringBuilder(textBuilder.toString());
    }
}
