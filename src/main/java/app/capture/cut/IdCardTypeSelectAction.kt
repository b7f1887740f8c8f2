package app.capture.cut

import android.view.ViewGroup
import zalrorio.scan.pdf.scanner.free.logic.ca.IDCardTypeView

// Selects an ID-card type and notifies the listener if the selection changed.
// The clicked view passed in is not used.
class IdCardTypeSelectAction(
    private val typeView: IDCardTypeView,
    private val typeIndex: Int,
) : (ViewGroup) -> Unit {
    override operator fun invoke(arg: ViewGroup) {
        val view = typeView
        // Tapping the type already selected does nothing, so the listener fires only on a real
        // change.
        if (view.selectedIndex != typeIndex) {
            view.selectedIndex = typeIndex
            view.updateSelection()
            val listener = view.listener
            if (listener != null) {
                // The listener gets the type value at the new index, not the index itself.
                listener.onCardTypeSelected((view.getTypeValues()[view.selectedIndex] as Int))
            }
        }
    }
}
