/*
 * Applies the same check as the primary handler: each visibility callback reports editing as
 * active only when the manager view is VISIBLE and either of its two toolbars is VISIBLE.
 */
package zalrorio.scan.pdf.scanner.free.wps.edit

import android.view.View

class SecondaryToolbarVisibilityHandler(private val view: WPSTextEditManagerView) :
    WPSTextEditManagerView.VisibilityListener {
    override fun onVisibilityChanged(visible: Boolean) {
        val activeToolbar = when {
            view.primaryToolbar?.visibility == View.VISIBLE -> view.primaryToolbar
            view.secondaryToolbar?.visibility == View.VISIBLE -> view.secondaryToolbar
            else -> null
        }
        view.fontChangeListener?.onEditingChanged(view.visibility == View.VISIBLE && activeToolbar != null)
    }
}
