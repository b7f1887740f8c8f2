package app.tasks

import ui.dialog3.ScanAnimationDialog

/**
 * One deferred step chosen by [kind]; [host] is the screen and [target] the object it acts on.
 * Kind 10: the subscribing animation dialog hands over to its caller's callback (run once, when
 * the dialog first gets going).
 */
class DispatchRunnable(private val kind: Int, private val host: Any?, private val target: Any?) : Runnable {

    override fun run() {
        when (kind) {
            10 -> (target as ScanAnimationDialog).callback?.onAction()
            else -> throw IllegalArgumentException("DispatchRunnable: no action for kind $kind")
        }
    }
}
