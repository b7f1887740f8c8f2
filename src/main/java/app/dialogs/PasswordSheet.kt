/*
 * Bottom sheet that collects a password and passes it to PasswordListener.validatePassword,
 * closing only when that returns true and otherwise shaking a red error line. prepareContent logs
 * an analytics action. bindViews wires the show-password toggle, debounced cancel and confirm
 * buttons, and a watcher that hides the error once the text length changes. Once bound, any close
 * calls onDismiss, and the cancel button calls onCancel before that. Launcher.create builds and
 * shows the sheet in one step.
 */
package app.dialogs

import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.text.Editable
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import app.analytics.AnalyticsTracker
import app.compat.ViewUtils
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.base.BaseAppBottomSheetDialog

class PasswordSheet(
    private val activity: Activity,
    val listener: PasswordListener
) : BaseAppBottomSheetDialog(activity, R.style.PasswordDialogStyle) {

    var passwordField: AppCompatEditText? = null
    private var showToggle: View? = null
    var errorText: AppCompatTextView? = null
    private var cancelButton: View? = null
    private var confirmButton: View? = null

    override fun getLayoutResId(): Int = R.layout.app_dialog_password

    override fun prepareContent() {
        AnalyticsTracker.logAction("files_pswd", "pswd_enter_show")
    }

    override fun bindViews() {
        passwordField = findViewById(R.id.app_et_password)
        showToggle = findViewById(R.id.app_img_toggle)
        errorText = findViewById(R.id.app_tv_error)
        cancelButton = findViewById(R.id.app_btn_cancel)
        confirmButton = findViewById(R.id.app_btn_confirm)
        val descriptionText = findViewById<AppCompatTextView?>(R.id.app_tv_desc)

        // The starting font is kept so the toggle can restore it after each input type change.
        val defaultTypeface = passwordField?.typeface
        showToggle?.let { ViewUtils.setDebouncedClick(it, 600L) { togglePasswordVisibility(defaultTypeface) } }
        // Starts hidden, because a selected toggle means the password is shown.
        showToggle?.isSelected = false
        passwordField?.inputType =
            InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD

        cancelButton?.let { ViewUtils.setDebouncedClick(it, 600L) { handleCancel() } }

        // Length at the last edit, shared with the watcher below.
        var lastLength = 0
        passwordField?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {
                // no-op
            }

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
                // no-op
            }

            override fun afterTextChanged(text: Editable?) {
                val length = text?.length ?: 0
                // For example, an error shown with five characters stays while the length stays
                // five and hides when a sixth is typed; a replacement of the same length leaves it
                // visible.
                if (errorText?.visibility == View.VISIBLE && length != lastLength) {
                    errorText?.visibility = View.INVISIBLE
                    passwordField?.setTextColor(Color.BLACK)
                }
                lastLength = text?.length ?: 0
            }
        })

        // Posted so that focus, select-all and the soft keyboard run once the field is attached;
        // an orientation value of 2 adds a touch-mode focus request.
        passwordField?.post {
            passwordField?.requestFocus()
            passwordField?.selectAll()
            if (activity.resources.configuration.orientation == 2) {
                passwordField?.requestFocusFromTouch()
            }
            (passwordField?.context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
                ?.showSoftInput(passwordField, 2)
        }

        confirmButton?.let { ViewUtils.setDebouncedClick(it, 600L) { handleConfirm() } }

        setOnCancelListener {
            // no-op
        }
        // Runs on every dismissal, including those from handleConfirm and handleCancel.
        setOnDismissListener {
            listener.onDismiss()
        }
    }

    private fun togglePasswordVisibility(typeface: Typeface?) {
        val toggle = showToggle ?: return
        toggle.isSelected = !toggle.isSelected
        passwordField?.inputType = if (toggle.isSelected) {
            InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
        } else {
            InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        }
        // Changing the input type resets the font, so the original one is put back
        passwordField?.typeface = typeface
        passwordField?.text?.let { passwordField?.setSelection(it.length) }
    }

    private fun displayError() {
        // The text turns red here, and the watcher turns it black again on the next length change.
        passwordField?.setTextColor(Color.RED)
        errorText?.visibility = View.VISIBLE
        errorText?.setTextColor(Color.RED)
        errorText?.post {
            // Reset to 0 so a repeated error starts its shake from the resting position.
            errorText?.translationX = 0.0f
            // Shakes 25 px to each side twice and returns to 0 within 200 ms.
            val animator = ObjectAnimator.ofFloat(
                errorText,
                View.TRANSLATION_X,
                0.0f,
                25.0f,
                -25.0f,
                25.0f,
                -25.0f,
                0.0f
            )
            animator.duration = 200L
            animator.start()
        }
    }

    private fun handleCancel() {
        val field = passwordField
        (field?.context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
            ?.hideSoftInputFromWindow(field.windowToken, 0)
        listener.onCancel()
        dismiss()
    }

    private fun handleConfirm() {
        if (listener.validatePassword(extractPassword())) {
            dismiss()
        } else {
            // A rejected password keeps the sheet open for another try.
            displayError()
        }
    }

    private fun extractPassword(): String {
        var password = ""
        if (passwordField != null) {
            password = passwordField?.text?.toString() ?: ""
            // Trims characters at or below the space character from both ends, so surrounding
            // spaces and line breaks are dropped; a missing field or empty text gives an empty
            // string.
            if (!TextUtils.isEmpty(password)) {
                password = password.substring(0, password.length).trim { it <= ' ' }
            }
        }
        return password
    }

    interface PasswordListener {
        fun validatePassword(password: String?): Boolean
        fun onCancel()
        fun onDismiss()
    }

    companion object Launcher {
        fun create(activity: Activity, listener: PasswordListener): PasswordSheet {
            val sheet = PasswordSheet(activity, listener)
            sheet.showDialog()
            return sheet
        }
    }
}
