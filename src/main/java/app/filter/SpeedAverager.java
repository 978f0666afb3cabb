/*
 * Keeps a sliding time-window mean of speeds using a running sum that is adjusted on each add and
 * eviction rather than re-summed. The retained samples also give the oldest speed and the
 * oldest-to-newest time span.
 */
package app.filter;

import java.util.LinkedList;
import java.util.List;

public class SpeedAverager {
    private long windowMillis;

    public SpeedAverager(int windowSeconds) {
        this.windowMillis = windowSeconds * 1000L;
    }

    public double addSpeed(long time, double speed) {
        double average;
        double total;
        SpeedSample speedSample = new SpeedSample();
        speedSample.timestamp = time;
        speedSample.speed = speed;
        this.samples.add(speedSample);
        this.sum += speed;
        // For example, with a 10 s window and speeds 4, 6, 8 at 0, 5000 and 10000 ms, the third
        // add evicts the first, leaving sum 14 over 2 samples and mean 7.
        while (this.samples.size() > 0 && time - ((SpeedSample) this.samples.get(0)).timestamp >= this.windowMillis) {
            SpeedSample sampleToRemove = (SpeedSample) this.samples.get(0);
            this.samples.remove(0);
            this.sum -= sampleToRemove.speed;
        }
        if (this.samples.size() == 1) {
            // With one sample left the sum is set to exactly its speed, discarding rounding
            // carried from earlier adds and subtracts.
            this.sum = ((SpeedSample) this.samples.get(0)).speed;
        }
        if (this.samples.size() == 0) {
            average = 0.0d;
        } else {
            total = this.sum;
            double size = (double) this.samples.size();
            average = total / size;
        }
        return average;
    }

    public double getOldestSpeed() {
        if (this.samples.isEmpty()) {
            return 0.0d;
        }
        return ((SpeedSample) this.samples.get(0)).speed;
    }

    /**
     * Newest minus oldest timestamp, e.g. 5000 and 10000 ms give 5000; the result is 0 with fewer
     * than two samples.
     */
    public long getTimeSpan() {
        if (this.samples.size() < 2) {
            return 0;
        }
        List list = this.samples;
        long lastTimestamp = ((SpeedSample) list.get(list.size() - 1)).timestamp;
        List sampleList = this.samples;
        long millis = lastTimestamp - ((SpeedSample) sampleList.get(0)).timestamp;
        return millis;
    }

    private double sum;
    private List samples = new LinkedList();
}
