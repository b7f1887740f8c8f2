package files.scan

import android.app.Activity
import android.content.Context
import files.media.MediaFileModel
import files.process.deleteFileCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import zalrorio.scan.pdf.scanner.free.data.db.MediaFileDatabase

/**
 * The file lists' work on a media repository: load its stored files, scan the device for more,
 * store new files, rename and delete them, and report the repository's list to its listeners.
 * Every call suspends; the disk and database work runs on IO, the listeners run on Main.
 */
object FileOperations {

    /** The repository's stored files that still exist, in the user's sort order. */
    suspend fun loadFiles(repo: BaseMediaRepo, context: Context): List<MediaFileModel> =
        withContext(Dispatchers.IO) { repo.queryMediaFiles(context, repo.types) }

    suspend fun getAllFiles(repo: BaseMediaRepo, context: Context): List<MediaFileModel> =
        loadFiles(repo, context)

    /**
     * Drops the stored files found missing from the database, then hands the repository's list
     * to its listeners.
     */
    suspend fun updateFiles(repo: BaseMediaRepo, context: Context) {
        val files = loadFiles(repo, context)
        withContext(Dispatchers.IO) {
            if (repo.pendingDeletes.isNotEmpty()) {
                MediaFileDatabase.getInstance(context).mediaFileDao().deleteAll(ArrayList(repo.pendingDeletes))
                repo.pendingDeletes.clear()
            }
        }
        withContext(Dispatchers.Main) {
            for (listener in ArrayList(repo.listeners)) listener.onFilesScanned(files, false)
        }
    }

    /** Walks the storage for the repository's types; onProgress, when given, gets the count. */
    suspend fun refreshFiles(repo: BaseMediaRepo, context: Context, onProgress: ((Int) -> Unit)?) =
        repo.fullScan(context, repo.types, onProgress ?: {})

    /** Stores the repository's types found through MediaStore and reports them. */
    suspend fun scanAll(repo: BaseMediaRepo, context: Context) =
        repo.quickScanMediaFiles(context, repo.types) {}

    /** Walks the storage for the repository's document types and reports them. */
    suspend fun scanPdf(repo: BaseMediaRepo, context: Context) = refreshFiles(repo, context, null)

    /** Reports the list again once a file was found gone or a preview came back. */
    suspend fun scanSelected(repo: BaseMediaRepo, context: Context) = updateFiles(repo, context)

    /** Reports the list after an import, so the screens show the new file. */
    suspend fun startProcessing(repo: BaseMediaRepo, context: Context) = updateFiles(repo, context)

    /**
     * Reports the list after a rename or delete; the caller has put the item back among the
     * selected files, and positions are the selected rows the list keeps.
     */
    suspend fun processSelectedFiles(repo: BaseMediaRepo, context: Context, positions: Collection<Int>) =
        updateFiles(repo, context)

    /**
     * Walks the storage for the given types after a tool made a new file (source tells which
     * tool: 4 is a conversion), so it shows in the list.
     */
    suspend fun process(repo: BaseMediaRepo, context: Context, types: List<Int>, source: Int) =
        repo.fullScan(context, types)

    /**
     * Stores the files that exist on disk in the database; true when at least one was stored.
     */
    suspend fun importFiles(context: Context, files: List<MediaFileModel>): Boolean {
        val existing = ArrayList(files.filter { it.getFile().exists() })
        if (existing.isEmpty()) return false
        withContext(Dispatchers.IO) { insertOrUpdateMediaFiles(context, existing) }
        return true
    }

    suspend fun checkFiles(context: Context, files: List<MediaFileModel>): Boolean = importFiles(context, files)

    suspend fun prepare(context: Context, files: List<MediaFileModel>): Boolean = importFiles(context, files)

    suspend fun importFile(context: Context, file: MediaFileModel): Boolean = importFiles(context, listOf(file))

    suspend fun handleFile(context: Context, file: MediaFileModel): Boolean = importFiles(context, listOf(file))

    /** Renames the file on disk and in the database; null when it is gone or the rename fails. */
    suspend fun renameFile(activity: Activity, file: MediaFileModel, newName: String): MediaFileModel? =
        withContext(Dispatchers.IO) { renameMediaFile(file, activity, newName) }

    suspend fun saveFileEntry(activity: Activity, file: MediaFileModel, newName: String): MediaFileModel? =
        renameFile(activity, file, newName)

    /** Deletes the files from disk and the database; false when the deletion failed. */
    suspend fun canDeleteFiles(activity: Activity, files: List<MediaFileModel>): Boolean =
        withContext(Dispatchers.IO) { deleteFileCoroutine(files, activity, DeleteSession(activity), null) }
}
