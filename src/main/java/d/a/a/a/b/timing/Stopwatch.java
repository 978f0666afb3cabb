/*
 * Sums running time over start/stop intervals. elapsed holds the closed intervals; while running,
 * the open interval since startTime is added when read.
 */
package d.a.a.a.b.timing;

public class Stopwatch {
    boolean running = false;
    long elapsed;
    long startTime;
    long firstStartTime;

    public void stop(long mlsSinceOrigin)
    {
        // A second stop does nothing, so no interval is counted twice.
        if (!this.running) return;
        // accumulate the time of the running interval
        this.elapsed += mlsSinceOrigin - this.startTime;
        this.startTime = 0;
        this.running = false;
    }

    public long getElapsed(long mlsSinceOrigin)
    {
        if (!this.running) return this.elapsed;
        return this.elapsed + (mlsSinceOrigin - this.startTime);
    }
}
