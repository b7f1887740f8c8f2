package com.google.android.spw.fc.hssf.formula;

import android.util.Log;

/**
 * Logs a message followed by a number.
 */
public final class IntLogWriter {
    private IntLogWriter() {
    }

    public static void logIntMessage(int value, String message, String tag) {
        Log.d(tag, message + value);
    }
}
