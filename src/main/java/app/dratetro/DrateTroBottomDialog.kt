package app.dratetro

import android.content.Context
import com.google.android.material.bottomsheet.BottomSheetDialog

/** A bottom sheet whose button tells [listener] it was clicked, then closes the sheet. */
class DrateTroBottomDialog(context: Context, val listener: Listener?) : BottomSheetDialog(context) {

    /** Hears the sheet's button. */
    fun interface Listener {
        fun onClicked()
    }
}
