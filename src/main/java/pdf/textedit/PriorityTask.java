/*
 * A Runnable that reports its creation time in nanoseconds and a priority.
 */
package pdf.textedit;

public interface PriorityTask extends Runnable {
    long getCreatedNanos();

    int getPriority();
}
