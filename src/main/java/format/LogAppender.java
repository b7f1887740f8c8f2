package format;

/**
 * Appends a value between two separators to a log line.
 */
public final class LogAppender {
    private LogAppender() {
    }

    public static StringBuilder appendValue(long value, String before, String after, StringBuilder builder) {
        return builder.append(before).append(value).append(after);
    }
}
