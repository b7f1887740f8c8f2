package com.google.android.spw.edit.wp;

import android.util.Log;

/**
 * Builds the editor's and layouter's log lines: a prefix, a number and a suffix, to which the
 * caller appends the rest.
 */
public final class LogFormatter {
    private LogFormatter() {
    }

    public static StringBuilder start(int value, String prefix, String suffix) {
        return new StringBuilder(prefix).append(value).append(suffix);
    }

    public static StringBuilder format(int value, String prefix, String suffix) {
        return start(value, prefix, suffix);
    }

    public static StringBuilder formatParagraph(int index, String prefix, String suffix) {
        return start(index, prefix, suffix);
    }

    /** Ends the line with the value and logs it under tag. */
    public static void appendAndLog(StringBuilder builder, Object value, String tag) {
        Log.d(tag, builder.append(value).toString());
    }

    public static void appendFlagAndLog(StringBuilder builder, boolean flag, String tag) {
        appendAndLog(builder, flag, tag);
    }

    /** The four parts in order, appended to builder, as one path. */
    public static String joinPath(String dir, String separator, String name, String extension, StringBuilder builder) {
        return builder.append(dir).append(separator).append(name).append(extension).toString();
    }
}
