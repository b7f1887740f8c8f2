package com.google.android.spw.edit.wp;

/**
 * Starts the log lines of the layout leaves and the PDF canvas.
 */
public final class Strings {
    private Strings() {
    }

    /** prefix, value, suffix. */
    public static StringBuilder builder(int value, String prefix, String suffix) {
        return new StringBuilder(prefix).append(value).append(suffix);
    }

    /** The parts in the order given. */
    public static StringBuilder builderOf(String first, float a, String second, float b, String third) {
        return new StringBuilder(first).append(a).append(second).append(b).append(third);
    }
}
