package zalrorio.scan.pdf.scanner.free.main

import app.restore.RestoreRepo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Handles the buttons of the restore dialogs: restore resumes the interrupted scan where it
 * stopped; remove (the negative button) drops the saved record and goes on.
 */
class RestoreDialogHelper(val activity: MainActivity) {
    fun onNegativeClick() {
        activity.launch {
            RestoreRepo.getInstance().saveCacheAsync(activity)

            // The cache save is started first, then the dialog is shown on the main dispatcher.
            launch(Dispatchers.Main) {
                activity.dialogListener.onDialogClosed()
            }
        }

    }

    fun onRestore() {
        activity.launch { RestoreRepo.getInstance().attachRestoredRecord(activity) }
    }

    fun onRemove() = onNegativeClick()
}
