/*
 * Shows a one-off hint popup as soon as the object is constructed, with no method to call
 * afterwards. The message embeds an underlined, colored span and is parsed as HTML, using the raw
 * markup as text if parsing throws. The dispatcher gets true when the popup is shown and false on
 * dismissal, whether by tapping the message, an outside touch or the timer.
 */
package app.capture.cut

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.text.Html
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.appcompat.widget.AppCompatTextView
import app.bridge2.ErrorLogger
import app.compat.HtmlApi24
import app.dispatch3.CallbackDispatcher
import app.ui.click.postDelayedAction
import app.compat.setClickAction
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.utils.isRtl

class HintPopup(
    val context: Context,
    val anchorView: View,
    val lis: CallbackDispatcher,
) {

    init {
        val v = LayoutInflater.from(context).inflate(R.layout.pw_layout_auto_crop_hint, null, false)
        val popup = PopupWindow(v, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        val allText = context.getString(R.string.your_pdf_can_be_more_clear,
            "<u><font color = '#1977F8'>${context.getString(R.string.enable_it)}</font></u>")
        val tvAllModes = v.findViewById<AppCompatTextView>(R.id.tvMsg)
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                tvAllModes.text = HtmlApi24.fromHtml(allText)
            } else {
                @Suppress("DEPRECATION")
                tvAllModes.text = Html.fromHtml(allText)
            }
        } catch (e: Exception) {
            tvAllModes.text = allText
            ErrorLogger.log("sgaxccgerh", e)
        }
        tvAllModes.setClickAction {
            popup.dismiss()
        }
        popup.isOutsideTouchable  = true
        popup.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Placed at bottom-end, mirrored to bottom-start in right-to-left layouts, with no offset.
        popup.showAtLocation(anchorView, if (context.isRtl()) Gravity.BOTTOM or Gravity.START else Gravity.BOTTOM or Gravity.END, 0, 0)
        // Auto-dismisses 600 ms after posting unless closed earlier.
        v.postDelayedAction(600L) {
            popup.dismiss()
        }
        lis.onResult(true)
        // Set after showing; dismissal comes only from later events, so the false callback still
        // fires.
        popup.setOnDismissListener(PopupWindow.OnDismissListener {
            lis.onResult(false)
        })
    }
}
