/*
 * Bottom sheet shown after feedback succeeds: it supplies its layout, logs a satisfaction event
 * tagged by the stored satisfy type, and in bindViews wires its buttons, an optional dismiss
 * listener and its texts. The close icon uses ClickActionHandler kind 0, which dismisses this
 * dialog, and both buttons are throttled to 600 ms.
 */
package app.ui.click

import android.content.DialogInterface
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import app.base2.BaseAppActivity
import app.compat.ViewUtils
import app.fileutil.LanguageUtil
import lang.DeviceType
import app.view.util.MiscDispatcher
import zalrorio.scan.pdf.scanner.free.base.BaseAppBottomSheetDialog
import zalrorio.scan.pdf.scanner.free.feedback.FeedbackManager
import zalrorio.scan.pdf.scanner.free.R

class FeedbackBottomSheetDialog(
    private val owner: BaseAppActivity,
    private val dismissListener: DialogInterface.OnDismissListener?
) : BaseAppBottomSheetDialog(owner, R.style.BaseAppBottomSheetDialogTheme) {

    override fun getLayoutId(): Int {
        return R.layout.dialog_feedback_success
    }

    override fun logSatisfaction() {
        // Satisfy type 1 maps to "A", 6 to "B" and any other value to "C", which is passed with
        // the event prefix.
        val satisfyType = FeedbackManager.getInstance(context).getSatisfyType()
        MiscDispatcher.logNamedEvent(
            "ask_feedback_success_",
            when (satisfyType) {
                1 -> "A"
                6 -> "B"
                else -> "C"
            },
            "log",
            "satisfy_ask"
        )
    }

    override fun bindViews() {
        findViewById<View>(R.id.feedback_success_ok)?.let { view ->
            ViewUtils.setThrottledClickListener(view, 600L, ClickActionListener(this, 0))
        }

        findViewById<View>(R.id.dialog_iv_close)?.let { view ->
            ViewUtils.setThrottledClickListener(view, 600L, ClickActionHandler(this, 0))
        }

        // The dismiss listener is registered only when one was supplied.
        dismissListener?.let { listener ->
            setOnDismissListener(listener)
        }

        val ctx = owner
        findViewById<AppCompatTextView>(R.id.feedback_success_title)?.text = ctx.getString(R.string.feedback_success_title)

        // English uses its own content string. Other languages take the generic string with every
        // literal "%s" replaced by the app display name.
        findViewById<AppCompatTextView>(R.id.text_info_content)?.text =
            if (LanguageUtil.getLanguage2(ctx) == DeviceType.EN) {
                ctx.getString(R.string.feedback_success_content_en)
            } else {
                ctx.getString(R.string.feedback_success_content).replace(
                    "%s",
                    ctx.getString(R.string.app_display_name)
                )
            }
    }
}
