package app.textedit

import android.view.View

/**
 * Callback for the text toolbar's style buttons and keyboard toggle in the document editor.
 */
interface TextEditListener {

    fun onStrikethroughClick()

    fun onItalicClick()

    fun onUnderlineClick()

    fun onBoldClick()

    /** True brings the keyboard up for input, false hides it. */
    fun onKeyboardClick(v: Boolean)

    fun onSizeClick()

    fun onColorClick()

    /** The extra button switched the primary toolbar on or off. */
    fun onToolbarToggle() {}

    /** The keyboard toggle is selected while the keyboard shows, so a click asks for the other state. */
    fun onKeyboardClicked(view: View) {
        onKeyboardClick(!view.isSelected)
    }
}
