/*
 * Click handler whose action is chosen by kind, with the arguments cast on click. Kind 0 sets the
 * owner's sort order to FIRST_ON_TOP, marks first selected and marks second unselected. Any other
 * kind opens an ActionBottomSheet for the MediaFileModel in first, through the FileSearchAdapter
 * in owner, with a MoreMenuCallback for that file, and logs an analytics action.
 */
package app.adapter

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import app.analytics.AnalyticsTracker
import app.dialogs.ActionBottomSheet
import app.enums.SortOrder
import app.move.MoreMenuCallback
import app.search.FileSearchAdapter
import app.util.MathFunction
import files.media.MediaFileModel

/**
 * Arguments of the wrong types for the chosen kind throw only when clicked. Outside kind 0, first
 * must be non-null.
 */
internal class SearchItemClickListener(private val kind: Int, private val owner: Any, private val first: Any?, private val second: Any?) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (kind) {
            0 -> {
                val button = owner as AttachActivityContinuation
                button.sortOrder = SortOrder.FIRST_ON_TOP
                val clickedImage = first as AppCompatImageView?
                if (clickedImage != null) {
                    clickedImage.isSelected = true
                }
                val notClickedImage = second as AppCompatImageView?
                if (notClickedImage != null) {
                    notClickedImage.isSelected = false
                }
            }
            else -> {
                val mediaFile = first as MediaFileModel
                val adapter = owner as FileSearchAdapter
                val sheet = ActionBottomSheet(adapter.activity, mediaFile, MoreMenuCallback(adapter.activity, mediaFile))
                sheet.prepare()
                sheet.show()
                // The action name ends with the file's type name from
                // MathFunction.getFileTypeName, so each file type is logged as a separate action.
                AnalyticsTracker.logAction("files_home", "files_item_more_click_" + MathFunction.getFileTypeName(mediaFile))
            }
        }
    }
}
