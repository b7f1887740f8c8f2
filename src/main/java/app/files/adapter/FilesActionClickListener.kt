/*
 * Turns a click from the files selection bar into an action on the adapter's selected items,
 * chosen by type. Type 0 shows a confirmation sheet whose listener is given the activity, the
 * selection and the fragment, then logs the click. Any other type shows a loading indicator,
 * launches a share coroutine and a processing coroutine on IO, and sets batchBusy between the two
 * launches. Both branches do nothing without a base activity or with an empty selection.
 */
package app.files.adapter

import android.view.ViewGroup
import app.analytics.AnalyticsTracker
import app.compat.LoadingHelper
import app.dialogs.ConfirmSheet
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import zalrorio.scan.pdf.scanner.free.main.files.PDFFilesFragment
import zalrorio.scan.pdf.scanner.free.main.files.PDFFilesFragment.DeleteConfirmListener

class ActionClickRouter(private val fragment: PDFFilesFragment, private val type: Int) : Function1<ViewGroup, Unit> {
    override fun invoke(v: ViewGroup) {
        when (type) {
            0 -> {
                val activity = fragment.baseActivity()
                if (activity != null) {
                    // A null adapter counts as an empty selection, so the branch quietly does
                    // nothing.
                    val selectedItems = fragment.adapter?.selectedItems ?: ArrayList()
                    if (selectedItems.isNotEmpty()) {
                        ConfirmSheet.Launcher.create(activity, DeleteConfirmListener(activity, selectedItems, fragment)).show()
                        AnalyticsTracker.logAction("files_select", "files_select_delete_click")
                    }
                }
            }

            else -> {
                val activity = fragment.baseActivity()
                if (activity != null) {
                    val items = fragment.adapter?.selectedItems ?: ArrayList()
                    if (items.size > 0) {
                        LoadingHelper.show(activity)
                        activity.launch(Dispatchers.IO) {
                            shareMultiFilesCoroutine(items, activity)
                        }
                        // launch returns at once, so batchBusy is set while the share coroutine
                        // may already be running.
                        fragment.batchBusy = true
                        val current = fragment.baseActivity()
                        if (current != null) {
                            current.launch(Dispatchers.IO) {
                                processFilesCoroutine(items)
                            }
                        }
                    }
                }
            }
        }
    }
}
