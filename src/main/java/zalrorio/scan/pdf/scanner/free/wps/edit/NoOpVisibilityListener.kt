/*
 * Implements the visibility listener with a callback that does nothing.
 */
package zalrorio.scan.pdf.scanner.free.wps.edit

class NoOpVisibilityListener : WPSTextEditManagerView.VisibilityListener {
    override fun onVisibilityChanged(visible: Boolean) {}
}
