package app.fragment

import android.view.View
import com.google.android.material.bottomsheet.BottomSheetBehavior

class SheetCallback(
    val behavior: BottomSheetBehavior<View>,
    val sheet: SharePdfPreviewBottomDialog
) : BottomSheetBehavior.BottomSheetCallback() {
    /**
     * This is the last offset passed to onSlide, and onStateChanged reads it to decide which way the sheet goes.
     */
    var slideOffset = 0f

    override fun onSlide(view: View, offset: Float) {
        slideOffset = offset
    }

    override fun onStateChanged(view: View, newState: Int) {
        // Only settling or collapsed states lead to a decision. Every other state is ignored.
        if (newState != BottomSheetBehavior.STATE_SETTLING &&
            newState != BottomSheetBehavior.STATE_COLLAPSED
        ) {
            return
        }
        // Snap fully open after an upward slide, otherwise hide the sheet and close the dialog
        if (slideOffset > 0f) {
            // The offset is pinned to 1 or -1 so that a repeated state callback repeats the same
            // choice.
            slideOffset = 1f
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
        } else {
            behavior.isHideable = true
            slideOffset = -1f
            behavior.state = BottomSheetBehavior.STATE_HIDDEN
            sheet.dismiss()
        }
    }
}
