package fenbevo

import app.dialog.DeleteConfirmDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.dialog3.RenameDialog
import ai.folder.AiDocument
import zalrorio.scan.pdf.scanner.free.logic.operate.MoveDocActivity
import zalrorio.scan.pdf.scanner.free.main.tools.erase.FenbeVoActivity
import app.ai.dialog.RenameAiDocumentDialog
import app.filedata.FileDataRepo

/**
 * Listener xử lý các hành động trên từng document:
 * - rename
 * - move
 * - delete
 */
class AiDocumentActionListener(
    private val activity: FenbeVoActivity,
    private val document: AiDocument
) : RenameDialog.RenameDialogListener {

    /**
     * Rename file
     */
    override fun onConfirmed(checked: Boolean) {

        // bỏ focus ô tìm kiếm
        activity.searchTextET.clearFocus()

        // lấy folder chứa file
        val folder = FileDataRepo.StorageRepositoryCompanion
            .getInstance(activity)
            .findAiFolderByPath(document.dirPath)!!

        // tạo dialog rename
        RenameAiDocumentDialog.Factory.create(
            activity,
            folder,
            document,
            RenameDocumentCallback(activity)
        ).show()
    }

    /**
     * Cancel dialog
     */
    override fun onCancel() {
        // không cần xử lý
    }

    /**
     * Di chuyển file sang folder khác
     */
    override fun onRename() {

        // This callback starts MoveDocActivity with a one-element list holding only this document.
        MoveDocActivity.Companion.start(
            activity,
            arrayListOf(document)
        )
    }

    /**
     * Xóa file
     */
    override fun onDismissed() {

        // Deletion starts only from onConfirm below. Dismissing the dialog leaves the document
        // untouched.
        DeleteConfirmDialog.Factory.showDefault(
            activity,

            object : DeleteConfirmDialog.ConfirmListener {

                override fun onConfirm() {

                    // Wrapped in a list because deleteAiDocumentCoroutine takes a batch and
                    // resolves the folder from its first item.
                    val list = arrayListOf(document)

                    // Launched on Main with the activity as scope, so reloadDocuments at the end
                    // of the coroutine runs on the UI thread.
                    activity.launch(Dispatchers.Main) {

                        // chạy coroutine xóa
                        deleteAiDocumentCoroutine(activity, list)
                    }
                }
            }
        ).show()
    }
}
