package debuglog;

import android.util.Log;

/**
 * Debug log lines of the Word view and the camera.
 */
public final class DebugLog {
    private static final String TAG = "DebugLog";

    private DebugLog() {
    }

    public static void appendAndLog(int value, String tag, StringBuilder builder) {
        Log.d(tag, builder.append(value).toString());
    }

    public static void debug(String message) {
        Log.d(TAG, message);
    }
}
