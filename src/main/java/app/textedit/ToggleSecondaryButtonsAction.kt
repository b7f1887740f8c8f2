/*
 * Shows or hides the popup's secondary action button and its divider together; 0 is VISIBLE and 8
 * is GONE, so hidden views take no space.
 */
package app.textedit

import android.view.View
import zalrorio.scan.pdf.scanner.free.R

class ToggleSecondaryButtonsAction(val visible: Boolean) : Function1<View, Unit> {
    override fun invoke(view: View) {
        view.findViewById<View>(R.id.popup_secondary_action).setVisibility(if (visible) 0 else 8)
        view.findViewById<View>(R.id.popup_secondary_divider).setVisibility(if (visible) 0 else 8)
    }
}
