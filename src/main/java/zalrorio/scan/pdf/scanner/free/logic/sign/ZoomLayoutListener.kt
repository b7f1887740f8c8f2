/*
 * Forwards ZoomLayout gesture events to the adapter's listener: start, finish and end all call
 * onAddSignature, cancel calls onCancel, and reset does nothing.
 */
package zalrorio.scan.pdf.scanner.free.logic.sign

import zalrorio.scan.pdf.scanner.free.view.zoomlayout.ZoomLayout

class ZoomLayoutListener(private val adapter: SignatureImageAdapter) :
    ZoomLayout.ZoomLayoutListener {
    override fun onZoomStarted() {
        adapter.listener.onAddSignature()
    }

    override fun onZoomReset() {
    }

    override fun onZoomFinished() {
        adapter.listener.onAddSignature()
    }

    override fun onZoomCancelled() {
        adapter.listener.onCancel()
    }

    override fun onZoomEnded() {
        adapter.listener.onAddSignature()
    }
}
