package ui.dialog3

import android.app.Activity
import zalrorio.scan.pdf.scanner.free.base.BaseAppBottomSheetDialog

/**
 * A subscription sheet with an icon button; a tap on the icon goes to [actionListener].
 */
abstract class IconActionDialog(activity: Activity, theme: Int = 0) : BaseAppBottomSheetDialog(activity, theme) {

    var actionListener: ActionListener? = null

    fun interface ActionListener {
        fun onIconClick()
    }
}
