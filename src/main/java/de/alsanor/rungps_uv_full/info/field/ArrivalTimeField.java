/*
 * Shows the clock time at which the route navigator expects arrival, found by adding its
 * remaining-seconds estimate to the current time.
 */
package de.alsanor.rungps_uv_full.info.field;

import app.core.AppCore;
import java.util.Calendar;

public class ArrivalTimeField extends TimeDataField {

    public ArrivalTimeField() {
        super("arrivalTime", 480);
    }

    @Override
    public String getValueText() {

        int remainingSeconds = AppCore.getInstance().getRouteNavigator().getEstimatedSeconds();
        // A negative estimate is treated as no estimate, so dashes are shown instead of a time.
        if (remainingSeconds < 0) {
            return "--:--:--";
        } else {
            Calendar c = Calendar.getInstance();
            c.add(Calendar.SECOND, remainingSeconds);
            // %tT prints hour, minute and second in 24-hour form, so 14:00:00 plus 5400 seconds
            // gives 15:30:00.
            return String.format("%tT", c);
        }
    }
}
