package ui.dialog3

import android.app.Activity
import zalrorio.scan.pdf.scanner.free.base.BaseAppBottomSheetDialog

/**
 * A recall offer sheet; [recallSource] names the screen it was offered from, for the click
 * events.
 */
abstract class BaseHolder(activity: Activity, theme: Int = 0) : BaseAppBottomSheetDialog(activity, theme) {

    var recallSource: String = ""
}
