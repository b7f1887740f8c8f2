package posting

import app.dratetro.FileCounts
import kotlin.jvm.internal.Ref

/**
 * A step posted for a PDF to Word conversion's callback [target], chosen by [kind]: 6 tells it that
 * unpacking starts; 15 that a running conversion is being stopped, with the passes waited so far
 * ([payload]).
 */
class PostRunnable(private val kind: Int, private val target: Any, private val payload: Any?) : Runnable {
    override fun run() {
        val callback = target as FileCounts.ConvertCallback
        when (kind) {
            6 -> callback.onUnpackStart()
            15 -> callback.onWaitStop((payload as Ref.IntRef).element)
        }
    }
}
