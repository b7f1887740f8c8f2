package callbacks;

import com.google.android.gms.tasks.OnCanceledListener;

/**
 * Holds the listener to tell when a task is cancelled; {@link #lock} guards it, so the listener is
 * read and called under that lock.
 */
public final class CanceledListenerHolder {
    public final Object lock = new Object();
    public OnCanceledListener listener;
}
