package app.filter

import app.ai.AiDocumentStore
import app.dialog.ChoiceDialog
import app.restore.RestoreRepo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import zalrorio.scan.pdf.scanner.free.logic.filter.FilterActivity

class ExitConfirmListener(
    private val activity: FilterActivity
) : ChoiceDialog.ChoiceListener {
    /**
     * Only confirm (the dialog's negative action, as on the capture screen's quit dialog) exits;
     * positive, the result and check changes do nothing.
     */
    override fun onPositive() {
    }

    override fun onResult(result: Boolean) {
    }

    override fun onNegative() {
        // Result code 8955 is set before finish so the caller receives it.
        activity.setResult(8955)
        // Cleanup runs on IO and may continue after finish returns.
        activity.launch(Dispatchers.IO) {
            AiDocumentStore.getInstance(activity).clearDocument(activity)
            RestoreRepo.getInstance().saveCacheAsync(activity)
        }
        activity.finish()
    }

    fun onCheckChanged(isChecked: Boolean) {
    }
}
