package dialog

/**
 * The reader's save confirmation: its listener hears confirm or cancel, and a callback takes
 * the answer as true or false.
 */
class SaveDialog {
    interface Listener {
        fun onConfirm()
        fun cancel()
    }

    interface Callback {
        fun onResult(save: Boolean)
    }
}
