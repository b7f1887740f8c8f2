package app.folder

import androidx.appcompat.widget.AppCompatImageView
import app.ai.rename.AiFolderListViewInterface
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.logic.file.ViewFolderActivity

/** The "more" menu of the folder a folder screen shows, opened from its toolbar button. */
object FolderPopup {
    fun show(activity: ViewFolderActivity) {
        val folder = activity.folder ?: return
        AiFolderListViewInterface.AiFolderListViewDefaults.showFolderPopup(
            activity, folder, activity.findViewById<AppCompatImageView>(R.id.iv_folder_more)
        )
    }
}
