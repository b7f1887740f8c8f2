package files.scan

import android.content.Context
import app.filedata.AppSettings
import files.media.MediaFileModel
import zalrorio.scan.pdf.scanner.free.data.db.MediaFileDatabase
import java.io.File

/**
 * A list of the device's files of some types (1 PDF, 2 Word, 3 spreadsheet, 4 presentation) kept
 * in the media file database: the scans fill it, the queries read it in the user's sort order,
 * and the listeners hear of each finished scan.
 */
abstract class BaseMediaRepo {
    abstract val types: List<Int>

    abstract fun getDocumentDir(context: Context): File

    /**
     * The app's private folder of files; null when the repository has none.
     */
    abstract fun getInternalDir(context: Context): File?

    var isScanning = false

    /**
     * Stored files found missing on disk by the last query, to be removed from the database.
     */
    val pendingDeletes = ArrayList<MediaFileModel>()

    val listeners = ArrayList<ScanListener>()

    /** The files held selected in the files tab's selection mode, kept across a rename or delete. */
    private val selection = ArrayList<MediaFileModel>()

    fun getSelectedFiles(): MutableList<MediaFileModel> = selection

    /** The places of the selected files in the selection, in order. */
    fun selectedPositions(): List<Int> = selection.indices.toList()

    /**
     * Before a clicked file opens: stores those of [files] still on disk; false when none is
     * (the file is gone).
     */
    suspend fun checkFilesAccess(context: Context, files: List<MediaFileModel>): Boolean =
        FileOperations.checkFiles(context, files)

    /**
     * The app's own public folder, readable without storage permission.
     */
    fun getScanFolder(context: Context): File? = getDocumentDir(context)

    /**
     * Stored files of the given types that still exist, in the sort order of the settings; the
     * missing ones go to pendingDeletes.
     */
    fun queryMediaFiles(context: Context, types: List<Int>): List<MediaFileModel> {
        val settings = AppSettings.getInstance(context)
        val stored = MediaFileDatabase.getInstance(context).mediaFileDao()
            .queryByIds(settings.getSortField().ordinal, settings.getSortOrder().ordinal, types)
        val existing = ArrayList<MediaFileModel>(stored.size)
        pendingDeletes.clear()
        for (file in stored) {
            if (File(file.filePath).exists()) existing.add(file) else pendingDeletes.add(file)
        }
        return existing
    }

    fun scanFiles(context: Context, types: List<Int>): List<MediaFileModel> = queryMediaFiles(context, types)

    /**
     * Stores the device's files of these types found through MediaStore, then reports (see the
     * top-level quickScanMediaFiles).
     */
    suspend fun quickScanMediaFiles(context: Context, types: List<Int>, onProgress: (Int) -> Unit) =
        files.scan.quickScanMediaFiles(this, context, types, onProgress)

    /**
     * Walks the app's folder and external storage for files of these types, stores them, drops
     * the missing ones and reports (see FullScanAction).
     */
    suspend fun fullScan(context: Context, types: List<Int>, onProgress: (Int) -> Unit = {}) =
        FullScanAction(this, context, types, onProgress).invoke()
}
