package logging;

import android.util.Log;

/**
 * Ends a log line with a number and logs it.
 */
public final class LogWriter {
    private LogWriter() {
    }

    public static void appendLogMessage(int value, String tag, StringBuilder builder) {
        Log.d(tag, builder.append(value).toString());
    }
}
