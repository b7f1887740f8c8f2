/*
 * Shows or hides the popup's paste button and its divider together, using 0 for VISIBLE and 8 for
 * GONE, so hidden views take no space.
 */
package app.textedit

import android.view.View
import zalrorio.scan.pdf.scanner.free.R

class ToggleEditButtonsAction(val visible: Boolean) : Function1<View, Unit> {
    override fun invoke(view: View) {
        view.findViewById<View>(R.id.popup_paste).setVisibility(if (visible) 0 else 8)
        view.findViewById<View>(R.id.popup_paste_divider).setVisibility(if (visible) 0 else 8)
    }
}
