package app.text;

import android.util.Log;

/**
 * Appends value pairs to the editor's and PDF canvas's log lines.
 */
public final class BuilderUtil {
    private BuilderUtil() {
    }

    /** a, separator, b, suffix. */
    public static StringBuilder appendPair(StringBuilder builder, Object a, String separator, Object b, String suffix) {
        return builder.append(a).append(separator).append(b).append(suffix);
    }

    public static StringBuilder concat(String first, String a, String second, String b, String third) {
        return new StringBuilder(first).append(a).append(second).append(b).append(third);
    }

    /** Logs message and value as a warning under tag. */
    public static void logWarning(int value, String message, String tag) {
        Log.w(tag, message + value);
    }

    public static void appendValueAndLog(long value, String suffix, String tag, StringBuilder builder) {
        Log.d(tag, builder.append(value).append(suffix).toString());
    }
}
