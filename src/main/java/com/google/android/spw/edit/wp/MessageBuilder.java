package com.google.android.spw.edit.wp;

/**
 * Starts a log line with a number between a prefix and a suffix.
 */
public final class MessageBuilder {
    private MessageBuilder() {
    }

    public static StringBuilder withInt(int value, String prefix, String suffix) {
        return new StringBuilder(prefix).append(value).append(suffix);
    }
}
