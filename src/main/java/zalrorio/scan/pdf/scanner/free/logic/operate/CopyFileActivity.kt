package zalrorio.scan.pdf.scanner.free.logic.operate

import ai.folder.AiFile
import android.view.View
import app.ui.dispatch.DialogActionListener
import zalrorio.scan.pdf.scanner.free.R

/**
 * Copies pages (full paths in extra "a") into a new document made in the folder picked here; the
 * confirm button is DialogActionListener kind 28 (free space check, then the name dialog).
 */
class CopyFileActivity : FolderPickActivity() {

    val selectedFiles = ArrayList<AiFile>()

    override fun setupScreen() {
        intent.getStringArrayListExtra("a")?.mapNotNullTo(selectedFiles) { fileDataRepo.findAiFileByPath(it) }
        confirmView.setText(R.string.common_copy)
        @Suppress("DEPRECATION")
        backView.setOnClickListener { onBackPressed() }
        newFolderView.visibility = View.GONE
        confirmView.setOnClickListener(DialogActionListener(this, 28))
    }
}
