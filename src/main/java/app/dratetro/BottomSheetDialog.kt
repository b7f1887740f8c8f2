package app.dratetro

import android.content.Context

/** A bottom sheet that asks to confirm or cancel; [Listener] is told which. */
open class BottomSheetDialog(context: Context) :
    com.google.android.material.bottomsheet.BottomSheetDialog(context) {

    /** Told whether the sheet was confirmed or cancelled. */
    interface Listener {
        fun onConfirm()
        fun onCancel()
    }
}
