/*
 * Shows a bottom sheet for a missing network and logs ocr_nonet_show each time its views are set
 * up. Back presses and outside taps do not close it. Its title, confirm and cancel views get click
 * handlers built with codes 7, 8 and 11. When fullScreen is false, it switches to the light sheet
 * background and text colors. Either way, the title's marked phrase is colored and underlined.
 */
package app.ocr

import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.UnderlineSpan
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import app.analytics.AnalyticsTracker
import app.bridge2.ErrorLogger
import app.compat.ViewUtils
import app.filter.ViewClickHandler
import app.tools.click.ViewActionHandler
import app.tools.click.ViewActionHandler2
import ocr.BaseOcrActivity
import zalrorio.scan.pdf.scanner.free.base.BaseAppBottomSheetDialog
import zalrorio.scan.pdf.scanner.free.R

class NoNetworkDialog(val host: BaseOcrActivity,
                      val fullScreen: Boolean,
                      val actionListener: BaseOcrActivity.ActionListener?
): BaseAppBottomSheetDialog(host, R.style.BaseStyle) {

    override fun getLayoutResId()= R.layout.general_nonet
    override fun loadLanguages() {

    }

    override fun initViews() {
        AnalyticsTracker.logAction("ocr_nonet", "ocr_nonet_show")

        setCancelable(false)
        setCanceledOnTouchOutside(false)

        val tvTitle = findViewById<AppCompatTextView>(R.id.tv_title)
        val tvCancel = findViewById<AppCompatTextView>(R.id.tv_cancel)

        if(!fullScreen) {
            findViewById<View>(R.id.bottom_sheet)?.setBackgroundResource(R.drawable.scan_base_bottom_sheet_bg)
            findViewById<AppCompatTextView>(R.id.tv_tips)?.setTextColor(host.getColor(R.color.ptb_theme))
            tvCancel?.setTextColor(host.getColor(R.color.base_text))
            tvTitle?.setTextColor(host.getColor(R.color.base_text))
        }

        tvTitle?.let {
            try {
                val text = host.resources.getString(R.string.ocr_no_network_tip)
                // The tip string marks its highlight with <b> and </b>. Removing the 3-character
                // <b> moves the closing tag back by 3, so the span runs from begin to end-3. In
                // "No <b>net</b>", begin is 3 and end is 9, giving 3..6, which covers net in "No
                // net".
                val begin= text.indexOf("<b>")
                val end= text.indexOf("</b>")
                val color=if(fullScreen) Color.WHITE else host.getColor(R.color.base_blue)
                val builder = SpannableString(text.replace("<b>", "").replace("</b>",""))
                builder.setSpan(ForegroundColorSpan(color), begin, end-3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                builder.setSpan(UnderlineSpan(), begin, end-3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                it.text=builder
            }catch (e:Exception){
                ErrorLogger.log("pcaftat",e)
                it.text = host.getString(R.string.ocr_no_network_tip)
            }
        }
        tvTitle?.let {
            ViewUtils.setSafeClickListener(it, 600L, ViewActionHandler2(this, 7))
        }
        findViewById<AppCompatTextView>(R.id.tv_confirm)?.let {
            ViewUtils.setSafeClickListener(it, 600L, ViewActionHandler(this, 8))
        }
        tvCancel?.let {
            ViewUtils.setSafeClickListener(it, 600L, ViewClickHandler(this, 11))
        }
    }

    companion object {
        const val DEFAULT_ID = 0
    }
}
