package zalrorio.scan.pdf.scanner.free.logic.operate

import ai.folder.AiFile
import android.view.View
import app.ai.dialog.NewDocumentDialog
import app.move.NewDocNameListener
import app.ui.dispatch.ClickDispatcher2
import zalrorio.scan.pdf.scanner.free.R

/**
 * Moves pages (full paths in extra "a") into a new document made in the folder picked here (the
 * move is app.move.moveToNewAiDocument); extra "b" asks to delete the document they came from.
 */
class MoveFileActivity : FolderPickActivity() {

    val selectedFiles = ArrayList<AiFile>()
    var needCheckParent = false

    /** The way down to the destination; its depth names the destination in analytics. */
    val moveSource get() = folderStack

    override fun setupScreen() {
        intent.getStringArrayListExtra("a")?.mapNotNullTo(selectedFiles) { fileDataRepo.findAiFileByPath(it) }
        needCheckParent = intent.getBooleanExtra("b", false)
        confirmView.setText(R.string.common_move)
        backView.setOnClickListener(ClickDispatcher2(this, 26))
        newFolderView.visibility = View.GONE
        confirmView.setOnClickListener {
            val folder = folderStack.peek()
            NewDocumentDialog(this, folder, NewDocNameListener(this, folder)).show()
        }
    }

    fun showCurrentFolder() = refreshFolders()
}
