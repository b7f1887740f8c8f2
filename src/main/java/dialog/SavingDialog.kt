package dialog

/**
 * The reader's saving progress; its listener hears when saving has finished and whether it
 * worked.
 */
class SavingDialog {
    interface Listener {
        fun onSaveFinished(success: Boolean)
    }
}
