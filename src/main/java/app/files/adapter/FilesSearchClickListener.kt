/*
 * Handles search-related clicks. Type 0 opens SearchActivity and logs two analytics events. Any
 * other type switches the files adapter into selection mode.
 */
package app.files.adapter

import android.content.Intent
import android.view.View
import app.analytics.AnalyticsTracker
import zalrorio.scan.pdf.scanner.free.logic.operate.SearchActivity
import zalrorio.scan.pdf.scanner.free.main.files.PDFFilesFragment

class SearchClickRouter(private val fragment: PDFFilesFragment, private val type: Int) : Function1<View, Unit> {
    override fun invoke(v: View) {
        when (type) {
            0 -> {
                val activity = fragment.activity
                if (activity != null) {
                    activity.startActivity(Intent(activity, SearchActivity::class.java))
                }
                // Both events are logged even when there is no activity and no screen opened.
                AnalyticsTracker.logAction("files_home", "files_search_click")
                AnalyticsTracker.logAction("files_select", "files_select_search_click")
            }

            else -> {
                // Nothing happens if the adapter hasn't been set yet.
                val adapter = fragment.adapter ?: return
                adapter.setSelectionMode(true)
            }
        }
    }
}
