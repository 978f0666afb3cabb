/*
 * Keeps one static Vibrator and pulses it for 200 ms; calls made before setVibrator do nothing.
 */
package d.a.a.a.b.haptics;

import android.os.Vibrator;

public class VibrationHelper {

    static Vibrator vibrator;

    public static void vibrate() {
        if(vibrator != null)
            vibrator .vibrate(200);
    }

    public static void setVibrator(Vibrator vibrator) {
        VibrationHelper.vibrator = vibrator;
    }
}
