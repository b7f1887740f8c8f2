package texteditor;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Runs queued text editing tasks one after another on one worker thread. The worker sleeps on
 * {@link #lock} while the queue is empty and ends when {@link #running} is cleared.
 */
public class TextEditorExecutor {
    public static final ConcurrentLinkedQueue<TextEditorTask> taskQueue = new ConcurrentLinkedQueue<>();
    public static final Object lock = new Object();
    public static volatile boolean workerStarted;

    public volatile boolean paused;
    public volatile boolean running;
    public final Handler handler = new Handler(Looper.getMainLooper());

    public synchronized void start() {
        if (workerStarted) {
            return;
        }
        workerStarted = true;
        running = true;
        Thread worker = new Thread(() -> {
            while (running) {
                TextEditorTask task = taskQueue.poll();
                if (task != null) {
                    task.run();
                    continue;
                }
                synchronized (lock) {
                    try {
                        lock.wait(500);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }, "TextEditorExecutor");
        worker.setDaemon(true);
        worker.start();
    }
}
