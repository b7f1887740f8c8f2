/*
 * Handles three home-screen clicks chosen by kind: select calls setLoading(true, true), import
 * logs events and shows the upgrade dialog and delete prompt, and merge sends the selected
 * documents' ids to the merge-sort screen. The selection count comes from owner.adapter, while the
 * documents come from getListState(), which must be an AiFolderAdapter or the cast throws.
 */
package app.home

import android.content.Intent
import app.analytics.AnalyticsTracker
import app.compat.AnalyticsTracker as CompatAnalyticsTracker
import zalrorio.scan.pdf.scanner.free.main.tools.edit.ToolsEditMergeSortDocActivity

class HomeImportMergeAction(private val kind: Int, private val owner: HomeFragment) : Function1<Any, Unit> {
    override fun invoke(it: Any) {
        when (kind) {
            0 -> {
                // select click
                owner.setLoading(true, true)
                AnalyticsTracker.logAction("home", "home_select_click")
            }
            1 -> {
                // import click
                AnalyticsTracker.logAction("corefeature_use", "feature_entry_click_importimg")
                owner.showUpgradeDialog()
                owner.checkDeletePrompt()
                AnalyticsTracker.logAction("home", "home_import_click")
            }
            else -> {
                // merge click
                if (owner.adapter.getSelectedCount() > 1) {
                    val selectedDocs = (owner.getListState() as AiFolderAdapter).getSelectedFolders()
                    if (selectedDocs.isNotEmpty()) {
                        val ctx = owner.getBaseActivity()
                        if (ctx != null) {
                            val docIds = ArrayList<Long>()
                            for (doc in selectedDocs) {
                                docIds.add(doc.documentId)
                            }
                            val intent = Intent(ctx, ToolsEditMergeSortDocActivity::class.java)
                            // The ids travel as a serializable ArrayList<Long> under extra "a",
                            // and 3477 is the request code the activity gets back with the result.
                            intent.putExtra("a", docIds)
                            ctx.startActivityForResult(intent, 3477)
                        }
                    }
                    // These events are logged whenever two or more items are selected, even if no
                    // activity was found or the selected list was empty.
                    AnalyticsTracker.logAction("file_select", "select_mergebutton_click")
                    AnalyticsTracker.logAction("corefeature_use", "feature_entry_click_merge")
                    val host = owner.getBaseActivity()
                    if (host != null) {
                        CompatAnalyticsTracker.trackFeature(host, "merge")
                    }
                    AnalyticsTracker.logAction("file_select", "select_merge_click")
                    AnalyticsTracker.logAction("merge", "merge_click_from_scanselect")
                }
            }
        }
    }
}
