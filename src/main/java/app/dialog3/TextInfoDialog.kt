/*
 * Bottom sheet showing one informational message and a got-it button, with the message text chosen
 * by device language in initViews.
 */
package app.dialog3

import android.app.Activity
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import app.compat.ViewUtils
import app.fileutil.LanguageUtil
import app.ui.click.ClickActionHandler2
import zalrorio.scan.pdf.scanner.free.base.BaseAppBottomSheetDialog
import zalrorio.scan.pdf.scanner.free.R

class TextInfoDialog(
    val activity: Activity
) : BaseAppBottomSheetDialog(activity, R.style.BaseAppBottomSheetDialogTheme) {

    public override fun getLayoutId(): Int = R.layout.dialog_text_info

    public override fun onShow() {
    }

    public override fun initViews() {
    findViewById<View?>(R.id.text_info_got_it)?.let { ViewUtils.setOnSingleClickListener(it, 600L, ClickActionHandler2(this, 20)) }
    val textView = findViewById<AppCompatTextView?>(R.id.text_info_content)
    // English uses R.string.text_info_message. Other languages put R.string.app_display_name in place of "%s" in R.string.text_info_message_app.
    textView?.text = if (LanguageUtil.isEnglish(this.activity)) {
        this.context.getString(R.string.text_info_message)
    } else {
        val str = this.context.getString(R.string.text_info_message_app)
        val format = this.context.getString(R.string.app_display_name)
        // replace swaps every literal "%s" rather than formatting, so a template using "%1$s" or
        // lacking "%s" comes through unchanged, and two "%s" both get the app name.
        str.replace("%s", format)
    }
}


    companion object {
        const val DEFAULT_STATE: Int = 0
    }

}
