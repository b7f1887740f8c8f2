package text;

/**
 * Appends a value between two separators to a log line.
 */
public final class Appends {
    private Appends() {
    }

    public static StringBuilder appendBetween(long value, String before, String after, StringBuilder builder) {
        return builder.append(before).append(value).append(after);
    }
}
