/*
 * Builds and immediately shows a small non-focusable option popup for a signature. Everything
 * happens in init: the layout is inflated and sized from dimension resources, its preview icon is
 * wired, and the edit icon is hidden. One of two check-styled buttons is then chosen by
 * isResizeMode before the window is placed at the given coordinates. popupWindow is kept so the
 * popup can be reached after construction.
 */
package logic.sign.ui

import app.ui.actions.ViewActionHandler
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.PopupWindow
import androidx.appcompat.widget.AppCompatImageView
import app.compat.ViewUtils
import zalrorio.scan.pdf.scanner.free.R

class SignOptionPopup(val context: Context, val anchorView: View, integers: Array<Int>, val listener: PopupDismissListener, isResizeMode: Boolean) {

    var popupWindow: PopupWindow? = null

    interface PopupDismissListener {
        fun onDismiss()
    }

    init {
        val inflater = LayoutInflater.from(context)
        val contentView = inflater.inflate(R.layout.sign_option_layout, null, false)

        val width = context.resources.getDimension(R.dimen.sign_option_width).toInt()
        val height = context.resources.getDimension(R.dimen.sign_option_height).toInt()

        popupWindow = PopupWindow(contentView, width, height, false)

        contentView.findViewById<View>(R.id.sign_preview_ic).apply {

            ViewUtils.setClickAction(this, ViewActionHandler(this@SignOptionPopup, 11))
               visibility=View.VISIBLE
        }

     contentView.findViewById<View>(R.id.edit_signature_ic).visibility= View.GONE
        contentView.findViewById<AppCompatImageView>(R.id.resizeSignatureBttn_resize).also {
            it?.setImageResource(R.drawable.ic_sign_option_check)
            // Exactly one of the resize and reset buttons is visible: resize in resize mode, reset
            // otherwise.
            it?.visibility = if (isResizeMode) View.VISIBLE else View.GONE
        }
        contentView.findViewById<AppCompatImageView>(R.id.resizeSignatureBttn_reset).also {
            it?.setImageResource(R.drawable.ic_sign_option_check)
            it?.visibility = if (isResizeMode) View.GONE else View.VISIBLE
        }
        contentView.findViewById<AppCompatImageView>(R.id.deleteSignatureBttn)

        popupWindow?.isOutsideTouchable = false
        popupWindow?.isFocusable = false
        popupWindow?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // integers must hold at least two entries, read as x and y, and with NO_GRAVITY they are
        // offsets from the top-left of the anchor's window.
        popupWindow?.showAtLocation(anchorView, Gravity.NO_GRAVITY, integers[0], integers[1])
        popupWindow?.update()
    }


}
