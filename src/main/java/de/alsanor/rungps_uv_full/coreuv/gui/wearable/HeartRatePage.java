/*
 * Renders the heart-rate page from the tracker and session point loaded by refresh: current zone
 * name, average heart rate, percent of maximum, cadence, average cadence and calories, one per
 * line.
 */
package de.alsanor.rungps_uv_full.coreuv.gui.wearable;

import app.core.AppCore;
import app.util.TextBuilder;

public class HeartRatePage extends WearPage {

    public HeartRatePage() {

        name = "HR";
    }

    @Override
    public void buildText() {

        // The header shows the heart rate followed by " bpm".
        TextBuilder.appendValue(new StringBuilder(), sessionInfo.heartRate, " bpm", headerBuilder);

        textBuilder.append(rideData.getHeartRateZones().getCurrentZoneName());
        textBuilder.append('\n');


        textBuilder.append("ØHR ");
        TextBuilder.appendValue(new StringBuilder(), (int) Math.round(rideData.avgHeartRate), " bpm", textBuilder);

        textBuilder.append('\n');

        int hr = AppCore.getInstance().getHeartRateProvider().getHeartRate();

        int hrMax = rideData.getHeartRateZones().getMaximumHeartRate();

        // Stays 0 when no maximum is set, which avoids a division by zero; otherwise it is an
        // integer percent, e.g. 150 * 100 / 190 = 78.
        int percentHRMax = 0;
        if(hrMax != 0)
            percentHRMax = hr * 100  / hrMax;

        textBuilder.append("%HRMax ").append(percentHRMax).append('%');

        textBuilder.append('\n');

        textBuilder.append("CAD ");
        // Cadence is kept in tenths, and integer division drops the fraction, so 855 shows as 85.
        textBuilder.append(sessionInfo.cadenceTenths / 10);

        textBuilder.append('\n');

        textBuilder.append("ØCAD ");
        textBuilder.append((int) Math.round(rideData.avgCadence));
        textBuilder.append('\n');

        int kcal = (int) Math.round(rideData.getCalories() / 1000.0);

        textBuilder.append(kcal).append(" kcal");

        resultBuilder = new StringBuilder(textBuilder.toString());
    }
}
