package app.textfield

import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.EditText

/** The show/hide password icon at the end of a text field. */
class PasswordIconDelegate(@JvmField var editText: EditText?, @JvmField val iconView: View) {
    /** Marks the icon checked while the password is shown in plain text. */
    fun refreshIconState() {
        iconView.isActivated = editText != null && editText?.transformationMethod !is PasswordTransformationMethod
    }
}
