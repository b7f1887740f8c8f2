package dialog

/**
 * A message dialog of the reader; its listener hears when it closes.
 */
class MessageDialog {
    interface Listener {
        fun onDismiss()
    }
}
