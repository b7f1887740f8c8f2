/*
 * Non-cancelable bottom sheet that asks for a file's password and reports through Listener.
 * initViews binds the views and fills the message. It masks the field, attaches click handlers and
 * a watcher that hides the error when the input length changes, and posts the keyboard runnable.
 * updateMessage can run again after fileName changes, and shake animates the field. Both return
 * without effect until initViews has bound their views.
 */
package app.dialog6

import android.animation.ObjectAnimator
import android.app.Activity
import android.graphics.Color
import android.text.Editable
import android.text.SpannableString
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.view.View
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import app.action.ClickHandler
import app.analytics.AnalyticsTracker
import app.clicks.ViewClickHandler
import app.compat.ViewUtils
import app.home.DismissDispatcher
import app.listeners.DialogCancelListener
import app.ui.click.ActionLambda
import app.ui2.KeyboardShowRunnable
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.base.BaseAppBottomSheetDialog

class PasswordDialog(
    val activity: Activity,
    var fileName: String?,
    val listener: Listener
) : BaseAppBottomSheetDialog(activity, R.style.PasswordBottomSheetDialogTheme) {
    interface Listener {
        fun checkPassword(password: String): Boolean
        fun onConfirm()
        fun onDismiss()
    }

    /** True when the dialog's dismissal was already handled; the dismiss listener then leaves it. */
    @JvmField
    var dismissHandled = false

    var passwordInput: AppCompatEditText? = null
    var visibilityToggle: View? = null
    var errorView: AppCompatTextView? = null
    var confirmButton: View? = null
    var cancelButton: View? = null
    var messageView: AppCompatTextView? = null

    override val layoutRes: Int
        get() = R.layout.dialog_password
    override val isCancelable: Boolean
        get() = false
    override fun logShown() {
        AnalyticsTracker.logAction("files_pswd", "pswd_enter_show")
    }

    override fun initViews() {
        passwordInput = this.findViewById(R.id.file_pwd_a)
        visibilityToggle = this.findViewById(R.id.iv_eye_new)
        errorView = this.findViewById(R.id.open_pwd_error_tv)
        confirmButton = this.findViewById(R.id.pwd_btn_ok)
        cancelButton = this.findViewById(R.id.pwd_btn_cancel)
        messageView = this.findViewById(R.id.tv_pwd_from)
        // It must run after messageView is found; called earlier, it returns without setting any
        // text.
        updateMessage()
        // The typeface is read before setInputType below, because a password input type can switch
        // an EditText to a monospace face; the toggle handler gets the face from before that
        // change.
        val typeface = passwordInput?.getTypeface()
        visibilityToggle?.let {
            ViewUtils.setSingleClickListener(
                it,
                600L,
                ActionLambda(
                    8,
                    this, typeface
                )
            )
        }
        visibilityToggle?.setSelected(false)
        // 129 is TYPE_CLASS_TEXT plus TYPE_TEXT_VARIATION_PASSWORD, so the text starts masked,
        // matching the unselected toggle.
        passwordInput?.setInputType(129)
        confirmButton?.let {
            ViewUtils.setSingleClickListener(it, 600L, ClickHandler(this, 8))
        }

        passwordInput?.addTextChangedListener(object : TextWatcher {
            private var lastLength = 0

            init {
                lastLength = 0
            }

            public override fun afterTextChanged(text: Editable?) {
                val cur_length: Int
                // Visibility 0 is VISIBLE. The error clears only when the length differs from the
                // last callback: with the error shown for "abcd", typing a fifth character hides
                // it, while replacing one selected character with another keeps it.
                if (errorView?.getVisibility() == 0) {
                    cur_length = text?.length ?: 0
                    if (cur_length != lastLength) {
                        // 4 is INVISIBLE, so the error keeps its space; -16777216 is opaque black.
                        errorView?.setVisibility(4)
                        passwordInput?.setTextColor(-16777216)
                    }
                }
                // lastLength updates on every change, whether or not the error is shown, so the
                // next check compares against the latest length.
                lastLength = if (text != null) {
                    text!!.length
                } else {
                    0
                }
            }

            public override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            public override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        // Posting defers the runnable on the UI thread until after initViews returns.
        passwordInput?.let { it.post(KeyboardShowRunnable(it, activity, 1)) }
        cancelButton?.let {
            ViewUtils.setSingleClickListener(
                it,
                600L,
                ViewClickHandler(this, 6)
            )
        }
        setOnCancelListener(DialogCancelListener(this, 5))
        setOnDismissListener(DismissDispatcher(this, 5))
    }

    /** Sets the sheet up; it must run before show. */
    fun initDialog() = setup()

    /** Shakes the password field sideways (4dp) after a wrong password. */
    fun shake() {
        // With density 2.75 the offset is 4 × 2.75 + 0.5 = 11.5, truncated to 11 px, and
        // coerceAtLeast keeps it at 1 px or more. The field swings right, left, right, left and
        // back to 0 over 420 ms.
        val input = passwordInput ?: return
        val offset = (4.0f * activity.resources.displayMetrics.density + 0.5f).toInt().toFloat().coerceAtLeast(1.0f)
        ObjectAnimator.ofFloat(input, View.TRANSLATION_X, 0.0f, offset, -offset, offset, -offset, 0.0f)
            .setDuration(420L)
            .start()
    }

    fun updateMessage() {
        val tv = messageView ?: return
        val name = fileName
        // A null or empty name shows only the enter-password hint.
        if (name != null && name.length != 0) {
            val args1 = arrayOf<Any>(name)
            val line1 = activity.getString(R.string.password_protected_file, *args1)
            val template2 = activity.getString(R.string.password_enter_hint)
            val args2 = arrayOf<Any>(line1, "\n", template2)
            val fullMessage = StringBuilder().apply {
                args2.forEach { append(it) }
            }.toString()

            // Only the first case-sensitive match gets colored; if the formatted text lacks the
            // name, the message is shown without a span.
            val idx = fullMessage.indexOf(name, 0, false)
            if (idx >= 0) {
                val sb = SpannableString(fullMessage)
                val color = Color.parseColor("#0A141B")
                // 33 is SPAN_EXCLUSIVE_EXCLUSIVE, so text later inserted at either edge is not
                // colored.
                sb.setSpan(
                    ForegroundColorSpan(color),
                    idx,
                    idx + name.length,
                    33
                )
                tv.text = sb
            } else {
                tv.text = fullMessage
            }
        } else {
            tv.setText(R.string.password_enter_hint)
        }
    }
}
