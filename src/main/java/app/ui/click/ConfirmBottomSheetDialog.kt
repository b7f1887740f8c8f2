/*
 * Shows a bottom sheet with a title and continue and exit buttons. The title text depends on the
 * device language. bindViews gives both buttons click handlers throttled to 600 ms. The exit
 * button uses ClickActionHandler2 with type 0, which dismisses the sheet. Factory.create builds
 * the sheet and runs setup, so callers get a dialog ready to show.
 */
package app.ui.click

import android.app.Activity
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import app.compat.ViewUtils
import app.fileutil.LanguageUtil
import app.text.StringUtils
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.base.BaseAppBottomSheetDialog

class ConfirmBottomSheetDialog(val activity: Activity) : BaseAppBottomSheetDialog(activity, R.style.CustomBottomSheetDialog) {

    companion object {
        /**
         * ClickActionHandler2 maps action type 0 to dismissing this dialog.
         */
        const val TYPE_DEFAULT:Int=0
    }

    override fun getLayoutId(): Int =
        R.layout.dialog_app_setting_return

    override fun initViews() {
    }

    override fun bindViews() {
        // A missing view is skipped by the safe call rather than throwing.
        findViewById<View>(R.id.txt_continue)?.let {
            ViewUtils.setThrottledClickListener(it, 600L, ViewClickHandler(this, 0))
        }
        // Exit button
        findViewById<View>(R.id.txt_exit)?.let {
            ViewUtils.setThrottledClickListener(it, 600L, ClickActionHandler2(this,ConfirmBottomSheetDialog.TYPE_DEFAULT))
        }
        findViewById<AppCompatTextView>(R.id.titleText)?.let {
            // English uses the fixed string. Other languages take the free-return template and put
            // the app_setting_free text in place of "%s".
            val textResId = if (LanguageUtil.isEnglish(activity)) {
                context.getString(R.string.app_setting_return)
            } else {
                StringUtils.replace(context.getString(R.string.app_setting_free_return), "%s", context.getString(R.string.app_setting_free))
            }
            it.text=textResId
        }

    }

     object Factory {
        fun create(activity: Activity): ConfirmBottomSheetDialog {
            // setup runs before the dialog is returned.
            return ConfirmBottomSheetDialog(activity).apply {
                setup()
            }
        }
    }
}
