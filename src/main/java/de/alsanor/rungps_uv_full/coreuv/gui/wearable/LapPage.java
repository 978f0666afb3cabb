/*
 * Renders the running lap: the header shows the lap number, and the body shows lap time, distance,
 * average speed, average pace and average heart rate, all taken from one snapshot of the lap in
 * progress.
 */
package de.alsanor.rungps_uv_full.coreuv.gui.wearable;

import app.activity2.Lap;
import app.geo.units.DistanceUnit;
import app.geo.units.GeoFormat;
import app.util.TextBuilder;

public class LapPage extends WearPage {

    public LapPage() {

        name = "LAP";
    }

    @Override
    public void buildText() {

        // Finished laps plus one is the lap in progress, so with 3 recorded laps the header shows
        // 4.
        headerBuilder.append(rideData.getLaps().size() + 1);

        Lap currentLap = rideData.newSnapshot();

        long lapTime = currentLap.elapsedTime;

        textBuilder.append(GeoFormat.formatElapsed(lapTime));

        textBuilder.append('\n');

        textBuilder.append("DST ");
        textBuilder.append(GeoFormat.formatDistance(currentLap.distance / 1000.0));
        textBuilder.append(' ');
        textBuilder.append(distanceUnit);

        textBuilder.append('\n');

        double avgLapSpeed = currentLap.elapsedAverageSpeed();

        String avgGapSpeedString = TextBuilder.start("ØSPD ")
                .append(GeoFormat.formatDistanceOneDecimal(avgLapSpeed)).append(' ')
                .append(speedUnit).toString();

        textBuilder.append(avgGapSpeedString);
        textBuilder.append('\n');

        // Pace is minutes per distance unit, e.g. 60 / 12 gives 5; a zero speed leaves pace at 0.
        double lapPace = 0;
        if(avgLapSpeed != 0)
            lapPace = 60. / avgLapSpeed;

        // 5 minutes becomes 300000 ms for meters; otherwise the value is also divided by 0.621371,
        // giving about 482803 ms.
        long avgLapPaceMillis;
        if(GeoFormat.distanceUnit == DistanceUnit.METERS)
            avgLapPaceMillis =  (long)(lapPace * 60000.);
        else
            avgLapPaceMillis = (long)(lapPace * 60000. / 0.621371);

        String paceString = TextBuilder.start("ØPAC ")
                .append(GeoFormat.formatElapsed(avgLapPaceMillis)).toString();

        textBuilder.append(paceString);
        textBuilder.append('\n');

        String hr = "ØHR " + (int) Math.round(currentLap.avgHeartRate) + " bpm";

        textBuilder.append(hr);

        resultBuilder = new StringBuilder(textBuilder.toString());
    }
}
