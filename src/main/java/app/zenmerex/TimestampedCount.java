/*
 * Immutable pair of a timestamp and a count, both fixed at construction.
 */
package app.zenmerex;

public final class TimestampedCount {
    public final long timestamp;
    public final int count;

    public TimestampedCount(final long timestamp, final int count) {
        this.timestamp = timestamp;
        this.count = count;
    }
}
