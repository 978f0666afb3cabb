/*
 * One heading reading and its timestamp, as queued by HeadingAverager.
 */
package app.filter;

class HeadingSample {
    long timestamp;
    double heading;
}
