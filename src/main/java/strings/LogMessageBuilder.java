package strings;

/**
 * Builds the text of a log or error message from its parts, in order.
 */
public final class LogMessageBuilder {
    private LogMessageBuilder() {
    }

    public static String build(String prefix, String value, String suffix) {
        return prefix + value + suffix;
    }
}
