/*
 * Smooths compass headings over a sliding time window. Each reading is wrapped into 0..360 and
 * stored, and readings a full window older than the new one are evicted. The rest are averaged on
 * either the 0..360 or the -180..180 scale, then wrapped back.
 */
package app.filter;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class HeadingAverager {
    /**
     * A positive window always keeps the newest sample, so the division below never sees zero
     * samples.
     */
    private long windowMillis;

    public HeadingAverager(int windowSeconds) {
        this.windowMillis = windowSeconds * 1000L;
    }

    /**
     * Adds or removes whole turns, e.g. -30 becomes 330 and 725 becomes 5.
     */
    private double normalizeAngle(double angle) {
        while (angle < 0.0d) {
            angle += 360.0d;
        }
        while (angle >= 360.0d) {
            angle -= 360.0d;
        }
        return angle;
    }

    public double addHeading(long time, double headingDegrees) {
        HeadingSample sample = new HeadingSample();
        sample.timestamp = time;
        sample.heading = normalizeAngle(headingDegrees);
        this.samples.add(sample);
        while (this.samples.size() > 0 && time - ((HeadingSample) this.samples.get(0)).timestamp >= this.windowMillis) {
            this.samples.remove(0);
        }
        double sum = 0;
        double sumNormalized = 0;
        int countLarge = 0;
        for (HeadingSample s : this.samples) {
            if (s.heading >= 90 && s.heading <= 270) {
                countLarge++;
            }
            sum += s.heading;
            // map headings above 180 into the range -180..0 so averages across north work
            double normalized = s.heading;
            if (normalized > 180) {
                normalized -= 360;
            }
            sumNormalized += normalized;
        }
        int n = this.samples.size();
        // mostly southern headings: the plain 0..360 average is safe
        boolean useRaw = countLarge > n / 2;
        double average;
        if (useRaw) {
            average = sum / n;
        } else {
            average = sumNormalized / n;
        }
        return normalizeAngle(average);
    }

    private List<HeadingSample> samples = new LinkedList<>();
}
