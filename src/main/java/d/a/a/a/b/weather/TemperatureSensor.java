/*
 * Holds one lazily created, shared temperature value that callers set and read.
 */
package d.a.a.a.b.weather;

public class TemperatureSensor {
    /**
     * Starts at 0 until setTemperature is called.
     */
    float temperature;

    public float getTemperature() {
        return temperature;
    }

    public void setTemperature(float t) {
        this.temperature = t;
    }

    public void computeDewPoint(float value) {
        double s = temperature;
        double r = temperature;
        double t = 17.62 * s / (r + 243.12);
        t = Math.exp(t);
    }

    static TemperatureSensor instance;

    /**
     * Creates the instance on the first call; later calls return the same object.
     */
    public static TemperatureSensor getInstance() {
        if(instance == null)
            instance = new TemperatureSensor();
        return instance;
    }
}
