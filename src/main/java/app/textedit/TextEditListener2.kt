package app.textedit

/**
 * Callback for font colour and size choices and for editing-state changes.
 */
interface TextEditListener2 {

    fun onColorSelected(color: Int)

    fun onSizeSelected(size: Int)

    fun onEditingChanged(editing: Boolean)
}
