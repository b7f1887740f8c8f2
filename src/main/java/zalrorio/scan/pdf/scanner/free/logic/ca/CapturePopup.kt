package zalrorio.scan.pdf.scanner.free.logic.ca

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import zalrorio.scan.pdf.scanner.free.R

/**
 * The camera's auto option popup: shown under [anchor], [offsetY] below it; [dismissListener]
 * hears when it closes.
 */
class CapturePopup(context: Context, anchor: View, offsetY: Int, dismissListener: PopupWindow.OnDismissListener) {
    val popup = PopupWindow(
        TextView(context).apply { setText(R.string.text_auto) },
        ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.WRAP_CONTENT,
        true
    )

    init {
        popup.setOnDismissListener(dismissListener)
        popup.showAsDropDown(anchor, 0, offsetY)
    }
}
