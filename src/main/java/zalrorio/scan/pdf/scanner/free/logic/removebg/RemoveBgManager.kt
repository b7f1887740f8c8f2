package zalrorio.scan.pdf.scanner.free.logic.removebg

import java.lang.ref.WeakReference

/**
 * The erase screens waiting on a removal task, under the name the task runners read them by: the
 * same map as [ImageLoader.listeners], keyed by a task's request id ([HandWritingTask.key]).
 */
object RemoveBgManager {
    val callbacks: Map<String, WeakReference<ImageLoader.ImageLoadCallback>> get() = ImageLoader.listeners

    /** Told a task's result; null when the task gave none. */
    interface Callback {
        fun onResult(result: Any?)
    }
}
