package app.text;

import android.util.Log;

/**
 * Small string joins for the layout and editor logs, and zero-padded date parts.
 */
public final class StringHelper {
    private StringHelper() {
    }

    public static StringBuilder appendBetween(long value, String before, String after, StringBuilder builder) {
        return builder.append(before).append(value).append(after);
    }

    public static void appendAndLog(int value, String tag, StringBuilder builder) {
        Log.d(tag, builder.append(value).toString());
    }

    public static String join(String first, int a, String second, int b, String third) {
        return first + a + second + b + third;
    }

    /** The value after prefix, such as "0" + 7 for a month. */
    public static String withPrefix(int value, String prefix) {
        return prefix + value;
    }
}
