package app.dialog5

import android.app.Activity
import com.google.android.material.bottomsheet.BottomSheetDialog

/** A debug screen's bottom sheet, shown over [activity]; its action opens a file manager there. */
class DebugBottomSheet(val activity: Activity) : BottomSheetDialog(activity)
