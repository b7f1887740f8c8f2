package sheets

import android.view.View
import com.google.android.material.bottomsheet.BottomSheetBehavior

/**
 * A posted step of a bottom sheet: kind 1 moves [sheet] to expanded when [expand] is set, else
 * hides it.
 */
class HideSheetRunnable(private val sheet: View, private val expand: Boolean, private val kind: Int) : Runnable {
    override fun run() {
        if (kind == 1) {
            BottomSheetBehavior.from(sheet).state =
                if (expand) BottomSheetBehavior.STATE_EXPANDED else BottomSheetBehavior.STATE_HIDDEN
        }
    }
}
