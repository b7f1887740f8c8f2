/*
 * Declares the callbacks a text-formatting panel raises: a chosen colour or size, a change in
 * editing state, clicks on the bold, italic, underline, stroke and extra buttons, and completion.
 */
package app.textedit

import android.view.View

interface FontChangeListener {

    fun onColorSelected(color: Int)

    fun onSizeSelected(size: Int)

    fun onEditingChanged(editing: Boolean)

    fun onBoldClicked(view: View)

    fun onItalicClicked(view: View)

    fun onUnderLinedClicked(view: View)

    fun onStrokedClicked(view: View)

    fun onExtraClicked(view: View)

    /** The toolbar's close button: editing is finished. */
    fun onDone()
}
