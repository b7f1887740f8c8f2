/*
 * Click handler whose action is chosen by kind; owner, first and second are cast to the types that
 * kind expects. Kind 0 sets the owner's sort order to LAST_ON_TOP, marks first unselected and
 * marks second selected. Any other kind opens a RenameDialog for the AiDocument in first, through
 * the FileSearchAdapter in owner, and logs an analytics action.
 */
package app.adapter

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import app.analytics.AnalyticsTracker
import app.dialog3.RenameDialog
import app.enums.SortOrder
import app.search.FileSearchAdapter
import ai.folder.AiDocument
import zalrorio.scan.pdf.scanner.free.logic.operate.SearchItemActions

/**
 * The arguments are only cast inside onClick, so arguments of the wrong types for the chosen kind
 * throw on click rather than at construction. Outside kind 0, first must also be non-null.
 */
internal class FileItemClickListener(private val kind: Int, private val owner: Any, private val first: Any?, private val second: Any?) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (kind) {
            0 -> {
                val button = owner as AttachActivityContinuation
                button.sortOrder = SortOrder.LAST_ON_TOP
                // Both image casts allow null, and a null image is simply skipped.
                val clickedImage = first as AppCompatImageView?
                if (clickedImage != null) {
                    clickedImage.isSelected = false
                }
                val notClickedImage = second as AppCompatImageView?
                if (notClickedImage != null) {
                    notClickedImage.isSelected = true
                }
            }
            else -> {
                val aiDocument = first as AiDocument
                val adapter = owner as FileSearchAdapter
                val sheet = RenameDialog.create(adapter.activity, aiDocument.displayName, true, SearchItemActions(adapter.activity, aiDocument), RenameDialog.DEFAULT_MODE)
                sheet.show()
                AnalyticsTracker.logAction("file_item", "file_more_click")
            }
        }
    }
}
