/*
 * Shows a bottom-sheet prompt whose content depends on errorCode: code 8080 gets a title, a
 * message with one colored, underlined phrase and two buttons, while any other code gets a fixed
 * title and message with one button. isLight picks the light or dark layout and the highlight
 * color, and isTrial picks the message string. Clicks go to dispatcher objects built from this
 * dialog and an integer kind; tapping the message reaches the listener's onConfirm through
 * DialogClickAction kind 0.
 */
package ui.dialog2

import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.UnderlineSpan
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.FragmentActivity
import app.actions.ActionClickListener
import app.bridge2.ErrorLogger
import app.compat.ViewUtils
import app.dialogs.CancelDispatcher
import app.removebg.listeners.HandleClickListener
import app.tools.ViewClickDispatcher
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.base.BaseAppBottomSheetDialog

class BottomSheetPromptDialog(
    val activity: FragmentActivity,
    val errorCode: Int,
    val isLight: Boolean,
    val isTrial: Boolean,
    val listener: BottomSheetPromptListener?,
) : BaseAppBottomSheetDialog(
    activity,
    R.style.BaseAppBottomSheetDialogTheme
) {
    companion object {
        const val MODE_DEFAULT = 0
    }

    /**
     * Constructs the dialog and calls showDialog before returning it, so callers get a dialog that
     * is already shown.
     */
    object BottomSheetPromptFactory {
        fun show(
            activity: FragmentActivity,
            errorCode: Int,
            isLight: Boolean,
            isTrial: Boolean,
            listener: BottomSheetPromptListener?,
        ): BottomSheetPromptDialog {
            val dialog = BottomSheetPromptDialog(
                activity = activity,
                errorCode = errorCode,
                isLight = isLight,
                isTrial = isTrial,
                listener = listener
            )
            dialog.showDialog()
            return dialog
        }
    }

    interface BottomSheetPromptListener {
        fun onDismiss()

        fun onConfirm()

        fun cancel()
    }

    override fun getLayoutResId(): Int {
        return if (isLight) {
            R.layout.dialog_bottom_sheet_prompt_full
        } else {
            R.layout.dialog_bottom_sheet_prompt_full_dark
        }
    }

    override fun onPrepare() {

    }

    override fun bindViews() {
        // Back press and outside taps no longer dismiss the sheet; the cancel listener registered
        // at the end still fires if cancel() is called.
        setCancelable(false)
        val tvTitle = findViewById<AppCompatTextView>(R.id.tv_title)
        val tvMessage = findViewById<AppCompatTextView>(R.id.tv_message)

        // Only this exact code takes the two-button branch; every other value uses the
        // single-button branch below.
        if (errorCode == 8080) {
            tvTitle?.text = activity.resources.getString(R.string.common_err_30112)
            if (tvMessage != null) {
                try {
                    val text = if (isTrial) {
                        activity.resources.getString(R.string.common_err_30113_dzsc)
                    } else {
                        activity.resources.getString(R.string.common_err_30113_pmsc)
                    }
                    // The string marks the phrase with <b> and </b>; only the first pair is
                    // located, but every tag is stripped below.
                    val boldStart = text.indexOf("<b>")
                    val boldEnd = text.indexOf("</b>")

                    val color = if (isLight) {
                        Color.parseColor("#0A141B")
                    } else {
                        Color.WHITE
                    }
                    val spannableString = SpannableString(
                        text.replace("<b>", "")
                            .replace("</b>", "")
                    )
                    // Removing "<b>" shifts the closing tag three characters left, hence boldEnd -
                    // 3. For "Tap <b>here</b> now", boldStart is 4 and boldEnd is 11; the stripped
                    // text "Tap here now" gets the span 4 to 8, covering "here". If a tag is
                    // missing, indexOf gives -1, setSpan throws, and the catch logs it, leaving
                    // the message as the layout defines it.
                    spannableString.setSpan(
                        ForegroundColorSpan(color),
                        boldStart,
                        boldEnd - 3,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    spannableString.setSpan(
                        UnderlineSpan(),
                        boldStart,
                        boldEnd - 3,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    tvMessage.text = spannableString
                } catch (e: Exception) {
                    ErrorLogger.logException("pcaftat", e)
                }
            }
            if (tvMessage != null) {
                // Taps on the message are throttled to one per 600 ms and reach the listener's
                // onConfirm through DialogClickAction kind 0.
                ViewUtils.throttleClick(tvMessage, 600L, DialogClickAction(this, 0))
            }

            val btnPositive = findViewById<AppCompatTextView>(R.id.btn_positive)
            btnPositive?.text = activity.getString(R.string.onboarding_button)

            btnPositive?.setOnClickListener(ViewClickDispatcher(this, 2))


            val btnNegative = findViewById<AppCompatTextView>(R.id.btn_negative)
            btnNegative?.text = activity.getString(R.string.closed)
            btnNegative?.setOnClickListener(ActionClickListener(this, 4))
        } else {
            tvTitle?.text = activity.getString(R.string.purchase_safe)
            tvMessage?.text = activity.getString(R.string.purchase_secure)

            val btnPositive = findViewById<AppCompatTextView>(R.id.btn_positive)
            btnPositive?.text = activity.getString(R.string.sub_restore)
            btnPositive?.setOnClickListener(HandleClickListener(this, 1))

            val btnNegative = findViewById<View>(R.id.btn_negative)
            // GONE removes the button from the layout as well as from view.
            btnNegative?.visibility = View.GONE
        }
        setOnCancelListener(CancelDispatcher(this, 3))
    }
}
