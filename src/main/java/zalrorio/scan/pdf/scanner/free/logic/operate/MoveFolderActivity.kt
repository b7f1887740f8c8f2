package zalrorio.scan.pdf.scanner.free.logic.operate

import ai.folder.AiFolder
import app.anim.ClickDispatcher
import app.ui.dispatch.DialogActionListener
import signature.ActionClickListener
import zalrorio.scan.pdf.scanner.free.R

/**
 * Moves the folder whose id is in extra "a" ([currentFolder]) into the folder picked here; the
 * folder itself is not offered as a destination. The move is app.move.moveToThisFolder.
 */
class MoveFolderActivity : FolderPickActivity() {

    var currentFolder: AiFolder? = null

    /** The same as [folderStack]. */
    val stack get() = folderStack

    override fun setupScreen() {
        currentFolder = fileDataRepo.findAiFolderById(intent.getLongExtra("a", -1L))
        confirmView.setText(R.string.common_move)
        // Kind 29 is DialogActionListener's last branch: one level up, or close at the root.
        backView.setOnClickListener(DialogActionListener(this, 29))
        newFolderView.setOnClickListener(ClickDispatcher(this, 24))
        confirmView.setOnClickListener(ActionClickListener(this, 3))
    }

    override fun listedFolders(folder: AiFolder): List<AiFolder> =
        folder.aiFolderList.filter { it.id != currentFolder?.id }

    fun refresh() = refreshFolders()
}
