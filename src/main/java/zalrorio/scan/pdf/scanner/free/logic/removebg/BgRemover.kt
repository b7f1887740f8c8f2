package zalrorio.scan.pdf.scanner.free.logic.removebg

import java.lang.ref.WeakReference

/**
 * The removal tasks' listeners under the name the deferred actions read them by: the same map as
 * [ImageLoader.listeners], keyed by a task's request id.
 */
object BgRemover {
    val listeners: Map<String, WeakReference<ImageLoader.ImageLoadCallback>> get() = ImageLoader.listeners

    /** Told a removal task's result; null or an unknown result is a failure. */
    interface Listener {
        fun onResult(result: Any?)
    }
}
