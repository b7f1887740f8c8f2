/*
 * Handles the search, camera and move clicks on the home screen, chosen by kind. Search and move
 * need the fragment's base activity to launch a screen, but their events are logged even without
 * one.
 */
package app.home

import android.content.Intent
import app.analytics.AnalyticsTracker
import app.misc.MiscUtils
import zalrorio.scan.pdf.scanner.free.logic.operate.MoveDocActivity
import zalrorio.scan.pdf.scanner.free.logic.operate.SearchActivity

class HomeSearchCameraMoveAction(private val kind: Int, private val owner: HomeFragment) : Function1<Any, Unit> {
    override fun invoke(it: Any) {
        when (kind) {
            0 -> {
                val ctx = owner.getBaseActivity()
                if (ctx != null) {
                    ctx.startActivity(Intent(ctx, SearchActivity::class.java))
                }
                AnalyticsTracker.logAction("home", "home_search_click")
            }
            1 -> {
                // Set before onCameraResult() runs, so anything that reads lastState during that
                // call already sees 1.
                MiscUtils.lastState = 1
                owner.onCameraResult()
                owner.checkDeletePrompt()
                AnalyticsTracker.logAction("home", "home_camera_click")
            }
            else -> {
                // move selected docs
                if (owner.adapter.getSelectedCount() > 0) {
                    val selectedDocs = (owner.getListState() as AiFolderAdapter).getSelectedFolders()
                    if (selectedDocs.isNotEmpty()) {
                        val ctx = owner.getBaseActivity()
                        if (ctx != null) {
                            MoveDocActivity.start(ctx, selectedDocs)
                        }
                    }
                    AnalyticsTracker.logAction("file_select", "select_move_click")
                }
            }
        }
    }
}
