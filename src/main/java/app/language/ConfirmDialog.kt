package app.language

import android.app.Dialog
import android.content.Context

/**
 * Asks to switch the app to the language picked, [selectedItem], from the screen it was opened on,
 * [currentContext].
 */
class ConfirmDialog(@JvmField val currentContext: Context, @JvmField var selectedItem: Item?) : Dialog(currentContext) {

    /** A language offered, by its code. */
    class Item(@JvmField val language: String)
}
