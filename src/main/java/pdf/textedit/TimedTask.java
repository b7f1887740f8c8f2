/*
 * Base for editor tasks that stamps each instance with the elapsed-realtime clock, in nanoseconds,
 * when it is built.
 */
package pdf.textedit;

import android.os.SystemClock;

public abstract class TimedTask implements PriorityTask, texteditor.TextEditorTask {
    public final long startNanos = SystemClock.elapsedRealtimeNanos();

    public TimedTask() {
    }

    @Override
    public final long getCreatedNanos() {
        return this.startNanos;
    }
}
