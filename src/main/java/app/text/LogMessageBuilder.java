package app.text;

import android.util.Log;

/**
 * Log lines of the editor and the layouter: started with a prefix, a value and the label of the
 * next value, ended with that value and logged.
 */
public final class LogMessageBuilder {
    private LogMessageBuilder() {
    }

    public static StringBuilder begin(String prefix, String next, long value) {
        return new StringBuilder(prefix).append(value).append(next);
    }

    public static StringBuilder start(String prefix, String next, long value) {
        return begin(prefix, next, value);
    }

    public static StringBuilder startWith(String prefix, String next, long value) {
        return begin(prefix, next, value);
    }

    public static StringBuilder startMessage(String prefix, String next, long value) {
        return begin(prefix, next, value);
    }

    public static StringBuilder buildMessage(String prefix, String next, long value) {
        return begin(prefix, next, value);
    }

    public static StringBuilder withLong(String prefix, String next, long value) {
        return begin(prefix, next, value);
    }

    public static StringBuilder build(String prefix, String next, long value) {
        return begin(prefix, next, value);
    }

    public static void appendAndLog(long value, String tag, StringBuilder builder) {
        Log.d(tag, builder.append(value).toString());
    }

    public static void logMessage(long value, String tag, StringBuilder builder) {
        appendAndLog(value, tag, builder);
    }
}
