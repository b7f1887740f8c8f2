package app.textfield

import android.view.View
import android.widget.EditText

/** The clear-text icon at the end of a text field: it fades in with text and clears it when tapped. */
class FadeIconDelegate(@JvmField var editText: EditText?, @JvmField val iconView: View) {
    /** Empties the field; the icon then fades out with the text. */
    fun onIconClick() {
        editText?.text?.clear()
    }
}
