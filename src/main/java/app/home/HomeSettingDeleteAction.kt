/*
 * Routes two home-screen clicks by kind: kind 0 opens settings with false as its flag, and any
 * other kind asks for confirmation before deleting the selected documents. The delete itself is
 * left to DeleteDocumentConfirmListener, which gets the fragment and the selected list.
 */
package app.home

import app.ai.rename.DeleteDocumentConfirmListener
import app.analytics.AnalyticsTracker
import app.dialog.DeleteConfirmDialog
import zalrorio.scan.pdf.scanner.free.main.setting.SettingActivity

class HomeSettingDeleteAction(private val kind: Int, private val owner: HomeFragment) : Function1<Any, Unit> {
    override fun invoke(it: Any) {
        when (kind) {
            0 -> {
                // Uses the fragment's plain activity here rather than getBaseActivity(), and does
                // nothing while the fragment has no activity.
                val ctx = owner.activity
                if (ctx != null) {
                    SettingActivity.start(ctx, false)
                }
            }
            else -> {
                // delete selected docs
                if (owner.adapter.getSelectedCount() > 0) {
                    val selectedDocs = (owner.getListState() as AiFolderAdapter).getSelectedFolders()
                    if (selectedDocs.isNotEmpty()) {
                        val ctx = owner.getBaseActivity()
                        if (ctx != null) {
                            DeleteConfirmDialog.showDefault(
                                ctx,
                                DeleteDocumentConfirmListener(owner, selectedDocs)
                            )
                        }
                    }
                    AnalyticsTracker.logAction("file_select", "select_delete_click")
                }
            }
        }
    }
}
