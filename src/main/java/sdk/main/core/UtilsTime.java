/*
 * Wall-clock time in milliseconds, for request timestamps and session durations.
 */
package sdk.main.core;

public class UtilsTime {
    public static long currentTimestampMs() {
        return System.currentTimeMillis();
    }
}
