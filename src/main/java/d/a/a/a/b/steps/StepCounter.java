/*
 * Counts steps as large turns in a smoothed heading. Each reading passes through a HeadingAverager
 * over 8 samples. A step is counted when the smoothed heading has moved more than 100 degrees from
 * the heading saved at the last step, at most once every 5 seconds. One shared instance holds the
 * count, and getDistance multiplies it by the step length.
 */
package d.a.a.a.b.steps;

import app.filter.HeadingAverager;

public class StepCounter {
    int steps = 0;
    double stepLength = 25.0;
    double lastAngle = Double.MAX_VALUE;
    HeadingAverager angleFilter = new HeadingAverager(8);
    long lastStepTime = 0;

    private static StepCounter instance = new StepCounter();

    public static StepCounter getInstance() {
        return instance;
    }

    private StepCounter() {

    }

    public boolean detectStep(double angle) {
        int oldSteps = this.steps;
        this.updateStepCount(angle);
        return this.steps > oldSteps;
    }

    public double getDistance(double angle) {
        this.updateStepCount(angle);
        return this.stepLength * this.steps;
    }

    public int updateStepCount(double angle) {
        double filteredAngle = this.angleFilter.addHeading(System.currentTimeMillis(), angle);

        if (lastAngle == Double.MAX_VALUE)
            lastAngle = filteredAngle;

        // shortest angular distance between the two headings
        double diff = Math.abs(lastAngle - filteredAngle);
        // Folds the gap into 0..180, so 350 against 10 gives 340, which becomes 20.
        if (diff > 180) diff = 360 - diff;
        if (diff > 100.0) {
            if ((System.currentTimeMillis() - lastStepTime) > 5000L) {
                this.steps++;
                lastAngle = filteredAngle;
                lastStepTime = System.currentTimeMillis();
            }
        }

        return this.steps;
    }

    public void setStepLength(double stepLength) {
        this.stepLength = stepLength;
    }
}
