/*
 * One speed reading and its timestamp, as queued by SpeedAverager.
 */
package app.filter;

class SpeedSample {
    long timestamp;
    double speed;
}
