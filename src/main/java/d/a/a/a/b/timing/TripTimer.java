/*
 * Tracks a trip with a primary and a secondary timer channel, each pairing stopwatch A with
 * stopwatch B. startAll and stopAll drive both channels with the same timestamp. The difference
 * getters return A's elapsed minus B's at the given time, and resetSecondary zeroes the secondary
 * channel.
 */
package d.a.a.a.b.timing;

import android.support.v4.media.session.u;

public class TripTimer {
    TimerChannel primaryChannel = new TimerChannel();
    TimerChannel secondaryChannel = new TimerChannel();

    public boolean isSecondaryRunning()
    {
        return primaryChannel.stopwatchB.running;
    }

    public boolean isPrimaryRunning()
    {
        return primaryChannel.stopwatchA.running;
    }

    public long getSecondaryDifference(long time)
    {
        return secondaryChannel.stopwatchA.getElapsed(time) - secondaryChannel.stopwatchB.getElapsed(time);
    }

    public void resetSecondary(long time)
    {
        // The chained assignment clears stopwatch B's startTime and elapsed.
        secondaryChannel.stopwatchB.startTime =
                secondaryChannel.stopwatchB.elapsed =
                        secondaryChannel.stopwatchB.startTime = 0;
        secondaryChannel.stopwatchB.running = false;

        secondaryChannel.stopwatchA.startTime =
                secondaryChannel.stopwatchA.elapsed =
                        secondaryChannel.stopwatchA.startTime = 0;
        secondaryChannel.stopwatchA.running = false;

        // Restarts the secondary channel at time only while the primary runs, so both resume
        // together.
        if(primaryChannel.stopwatchA.running)
            secondaryChannel.start(time);
    }

    public void stopAll(long time)
    {
        primaryChannel.stopwatchA.stop(time);
        primaryChannel.stopwatchB.stop(time);
        secondaryChannel.stopwatchA.stop(time);
        secondaryChannel.stopwatchB.stop(time);
    }

    public long getPrimaryDifferenceNow()
    {
        // Calls u.Y() separately for each stopwatch.
        return primaryChannel.stopwatchA.getElapsed(u.Y()) - primaryChannel.stopwatchB.getElapsed(u.Y());
    }

    public long getPrimaryDifference(long time)
    {
        return primaryChannel.stopwatchA.getElapsed(time) - primaryChannel.stopwatchB.getElapsed(time);
    }

    /**
     * Stays 0 until the primary channel is first started.
     */
    public long getFirstStartTime()
    {
        return primaryChannel.stopwatchA.firstStartTime;
    }

    public void startAll(long time)
    {
        primaryChannel.start(time);
        secondaryChannel.start(time);
    }
}
