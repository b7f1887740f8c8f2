package zalrorio.scan.pdf.scanner.free.view

import android.animation.Animator
import ui.dialog3.ScanAnimationDialog

/**
 * A step the subscribing dialog posts for later; kind 2 ends the intro: from then on each
 * animation's end moves [dialog] to its next feature animation, starting with the first.
 */
class ViewActionRunnable(
    private val kind: Int,
    private val dialog: ScanAnimationDialog,
    private val listener: Animator.AnimatorListener
) : Runnable {
    override fun run() {
        when (kind) {
            2 -> {
                dialog.animationView?.addAnimatorListener(listener)
                dialog.playNextAnimation()
            }
        }
    }
}
