package app.anim

import zalrorio.scan.pdf.scanner.free.logic.ca.DocTypeDemoView

/** Work posted on a demo view, chosen by [kind]: 6 fades the document type demo's animation in. */
class DemoAnimTask(private val target: Any, private val kind: Int) : Runnable {

    override fun run() {
        when (kind) {
            6 -> (target as DocTypeDemoView).animView?.let {
                it.alpha = 0f
                it.animate().alpha(1f).setDuration(300L).start()
            }
        }
    }
}
