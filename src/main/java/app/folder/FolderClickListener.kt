package app.folder

import ai.folder.AiFolder
import android.view.View
import app.search.FileSearchAdapter
import zalrorio.scan.pdf.scanner.free.logic.file.ViewFolderActivity

/** A folder row of the search list (kind 5): opens the folder. */
class FolderClickListener(
    private val kind: Int,
    private val adapter: FileSearchAdapter,
    private val folder: AiFolder,
) : View.OnClickListener {
    override fun onClick(v: View?) {
        ViewFolderActivity.start(adapter.activity, folder)
    }
}
