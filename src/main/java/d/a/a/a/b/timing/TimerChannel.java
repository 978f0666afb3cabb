/*
 * Pairs two stopwatches. start resumes only stopwatchA, and records firstStartTime on the first
 * start while that field is still 0.
 */
package d.a.a.a.b.timing;

public class TimerChannel {
    Stopwatch stopwatchA = new Stopwatch();
    Stopwatch stopwatchB = new Stopwatch();

    public void start(long time)
    {
        if(!this.stopwatchA.running)
        {
            this.stopwatchA.startTime = time;
            if (this.stopwatchA.firstStartTime == 0)
            {
                this.stopwatchA.firstStartTime = time;
            }
            this.stopwatchA.running = true;
        }
    }
}
