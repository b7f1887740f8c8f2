package com.google.android.spw.fc.hssf.formula;

import android.util.Log;

/**
 * Logs a message followed by the state value it reports.
 */
public final class FormulaDebugLog {
    private FormulaDebugLog() {
    }

    public static void logWithValue(int value, String message, String tag) {
        Log.d(tag, message + value);
    }
}
