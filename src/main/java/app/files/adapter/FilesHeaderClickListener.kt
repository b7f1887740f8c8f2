/*
 * Handles header clicks by type. Type 0 starts SourceNavigator from the fragment's activity with
 * source "home". Any other type toggles select-all on the files adapter: it logs which way the
 * toggle went, fills or empties selectedItems, notifies every row with the "sel" payload and
 * reports the new count to the adapter's listener.
 */
package app.files.adapter

import android.view.View
import app.analytics.AnalyticsTracker
import paywall.SourceNavigator
import zalrorio.scan.pdf.scanner.free.main.files.PDFFilesFragment

class HeaderClickRouter(private val fragment: PDFFilesFragment, private val type: Int) : Function1<View, Unit> {
    override fun invoke(it: View) {
        when (type) {
            0 -> {
                val activity = fragment.activity
                if (activity != null) {
                    SourceNavigator.start(activity, source = "home")
                }
            }

            else -> {
                val adapter = fragment.adapter
                // True only when every row is selected, and false when there is no adapter.
                // Example: with 5 of 5 selected the click clears the selection, and with 3 of 5 it
                // selects all 5.
                val all = adapter != null && adapter.selectedItems.size == adapter.dataList.size
                if (!all) {
                    AnalyticsTracker.logAction("files_select", "files_select_all_click")
                } else {
                    AnalyticsTracker.logAction("files_select", "files_select_notall_click")
                }
                val current = fragment.adapter
                if (current != null) {
                    val data = current.dataList
                    val selected = current.selectedItems
                    if (!all) {
                        selected.clear()
                        selected.addAll(data)
                    } else {
                        selected.clear()
                    }
                    current.notifyItemRangeChanged(0, data.size, "sel")
                    // The second argument is true after select-all, and after clearing it is true
                    // only when the list is empty (0 == 0).
                    current.listener.onSelectionChanged(selected.size, selected.size == data.size)
                }
            }
        }
    }
}
