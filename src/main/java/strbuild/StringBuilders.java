package strbuild;

/**
 * Starts a log line with a value between a prefix and the label of the next value.
 */
public final class StringBuilders {
    private StringBuilders() {
    }

    public static StringBuilder newBuilder(String prefix, String next, long value) {
        return new StringBuilder(prefix).append(value).append(next);
    }
}
