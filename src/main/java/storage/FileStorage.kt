package storage

import android.content.Context
import model.PDFFileModel
import state.HomeRefreshState
import zalrorio.scan.pdf.scanner.free.data.db.PDFFileDatabase
import java.io.File

/**
 * Where the reader's PDF files live and the file list's records of them: the app's own storage
 * (readable without any permission), the folder of PDFs made inside the app, renaming a file on
 * disk, adding an opened file to the list and telling the list to reload.
 */
class FileStorage private constructor() {

    /** The app's folder on shared storage; files in it need no storage permission. */
    fun getSelfStorageDir(context: Context): File = context.getExternalFilesDir(null) ?: context.filesDir

    /** The folder of the PDFs that the app itself makes and saves. */
    fun getInnerPdfDir(context: Context): File = File(context.filesDir, "pdf").apply { mkdirs() }

    /**
     * Renames the file on disk to newName (keeping ".pdf") in its folder; null when a file of that
     * name is already there or the rename fails.
     */
    fun renameFile(context: Context, file: PDFFileModel, newName: String): PDFFileModel? {
        val source = File(file.filePath)
        val name = if (newName.endsWith(".pdf", ignoreCase = true)) newName else "$newName.pdf"
        val target = File(source.parentFile, name)
        if (target.exists() || !source.renameTo(target)) {
            return null
        }
        val renamed = PDFFileModel.fromFile(target)
        renamed.id = file.id
        renamed.pageCount = file.pageCount
        renamed.pwd = file.pwd
        renamed.pwdStatus = file.pwdStatus
        PDFFileDatabase.getInstance(context).pdfFileDao().insert(renamed)
        refreshFiles(context, false)
        return renamed
    }

    /** Adds the file to the app's file list. */
    fun importFile(context: Context, file: PDFFileModel) {
        PDFFileDatabase.getInstance(context).pdfFileDao().insert(file)
        refreshFiles(context, false)
    }

    /** Tells the file list to load its files again when it is next shown. */
    fun refreshFiles(context: Context, rescan: Boolean) {
        HomeRefreshState.getInstance().filesChanged = true
    }

    /** Adds the file to the app's file list, under the name the reader's import step calls. */
    fun addFile(context: Context, file: PDFFileModel) = importFile(context, file)

    /** Has the file list load its files again, under the name the reader's import step calls. */
    fun loadFiles(context: Context, rescan: Boolean) = refreshFiles(context, rescan)

    /** Has the file list load its files again after a save. */
    fun refresh(context: Context) = refreshFiles(context, false)

    companion object {
        private val instance = FileStorage()

        @JvmStatic
        fun getInstance(context: Context): FileStorage = instance
    }
}
