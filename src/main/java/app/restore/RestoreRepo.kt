/*
 * Keeps the state of an interrupted scan so it can be resumed. The backup functions serialise a
 * RestoreState to a JSON file under filesDir. The load methods read the file at getReEraseDir into
 * restoreInfo, and hasRestorableDocument checks whether any saved file still has image data. One
 * process-wide instance comes from getInstance. attachRestoredRecord runs RestoreAction on the
 * main thread, then sets isRestoring and puts the saved document back as the store's current
 * document.
 */
package app.restore

import ai.folder.AiDocument.AiDocumentJson
import android.content.Context
import app.ai.AiDocumentStore
import app.base2.BaseAppActivity
import app.bridge2.ErrorLogger
import app.enums.DocumentType
import app.fileutil.FileUtil
import app.ui.MessageFormatter
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import zalrorio.scan.pdf.scanner.free.logic.ca.CameraActivityLogic
import zalrorio.scan.pdf.scanner.free.main.MainActivity

class RestoreRepo {
    /**
     * restoreInfo holds the record read from disk. pendingRecord holds the one just backed up in
     * this session.
     */
    var restoreInfo: RestoreState? = null
    var pendingRecord: RestoreState? = null
    var isRestoring: Boolean = false

    /** The record to resume, under the name the resume step reads it by. */
    val state: RestoreState?
        get() = restoreInfo

    /** Whether an interrupted scan waits to be resumed. */
    fun hasPendingBackup(context: Context): Boolean = hasRestorableDocument(context)

    /** Backs up the filter stage of the scan under way (see backupInFilterPage). */
    suspend fun backupInFilterPage(startId: Long?, endId: Long?, kind: DocumentType, autoCrop: Boolean, context: Context) =
        app.restore.backupInFilterPage(startId, endId, kind, autoCrop, context, this)

    /**
     * Only the in-memory records are cleared. This method does not touch the backup file.
     */
    fun clearRecords() {
        try {
            restoreInfo = null
            pendingRecord = null
        } catch (e: Exception) {
            ErrorLogger.log("crrdrm", e)
        }
    }

    suspend fun loadRecordIfMissing(context: Context) {
        // The file is read only when nothing is loaded yet and the file exists. Otherwise the
        // method returns without reading.
        val filePath = if (restoreInfo == null && File(AiDocumentStore.StoreFactory.getReEraseDir(context)).exists()) {
            AiDocumentStore.StoreFactory.getReEraseDir(context)
        } else {
            return
        }
        val jsonText = FileUtil.readStringFromFile(filePath)
        this.restoreInfo = RestoreState.fromJson(jsonText)
    }

    fun hasRestorableDocument(context: Context): Boolean {
        val info = restoreInfo ?: return false
        // A record with pageCount 0 or no settings is never restorable. Otherwise the first file
        // that has a raw file or a processing picture returns true at once.
        if (info.pageCount != 0 && info.settings != null) {
            val currentSet = info.settings
            currentSet?.fileList?.forEach { aiFile ->
                if (aiFile.hasRawFile(context) || aiFile.hasProcessingPic(context)) {
                    return true
                }
            }
        }
        return false
    }

    fun restoreAndFinish(page: BaseAppActivity): Boolean {
        // When a scan can be restored, this opens MainActivity, finishes the calling page and
        // returns true. Otherwise it returns false and leaves the page open.
        return if (hasRestorableDocument(page)) {
            MainActivity.start(page)
            page.finish()
            true
        } else {
            false
        }
    }

    suspend fun loadRecordFromFile(context: Context) {
        // This is the reverse of loadRecordIfMissing: it reads the file only when a record is
        // already loaded, and replaces that record with the file's content.
        val filePath = if (restoreInfo != null && File(AiDocumentStore.StoreFactory.getReEraseDir(context)).exists()) {
            AiDocumentStore.StoreFactory.getReEraseDir(context)
        } else {
            return
        }
        val jsonText = FileUtil.readStringFromFile(filePath)
        this.restoreInfo = RestoreState.fromJson(jsonText)
    }

    suspend fun saveCacheAsync(context: Context) {
        // RemoveRestoreAction runs with this repo on Dispatchers.IO, and the caller suspends until
        // it finishes.
        withContext(Dispatchers.IO) { RemoveRestoreAction(this@RestoreRepo, context)() }
    }

    suspend fun attachRestoredRecord(activity: MainActivity) {
        // RestoreAction works on the activity, so it runs on the main thread. The two steps after
        // it run only once it has returned.
        withContext(Dispatchers.Main) {
            attachRestoredRecordToActivity(this@RestoreRepo, activity)
        }
        this@RestoreRepo.isRestoring = true
        AiDocumentStore.storeFactory.getInstance(activity).currentDocument = this@RestoreRepo.restoreInfo?.settings
    }

    /** Resumes the interrupted scan at the screen it stopped on. */
    private fun attachRestoredRecordToActivity(repo: RestoreRepo, activity: MainActivity) = RestoreAction(repo, activity)()

    companion object {

        // @Volatile lets other threads see the instance once it is set. The check inside
        // synchronized stops two threads from each creating one.
        @Volatile private var instance: RestoreRepo? = null

        fun get(): RestoreRepo = getInstance()

        fun getInstance(): RestoreRepo {
            return instance ?: synchronized(this) {
                instance ?: RestoreRepo().also { instance = it }
            }
        }

        // The record is written on Dispatchers.IO under short keys. b and c are left out when
        // their ids are null. If serialising the settings throws, the error is logged and the file
        // is still written without key e.
        suspend fun backupAiDocument(context: Context, record: RestoreState) {
            withContext(Dispatchers.IO) {
                val json = JSONObject().apply {
                    put("a", record.pageCount)
                    record.startId?.let { put("b", it) }
                    record.endId?.let { put("c", it) }
                    put("d", record.documentType.name)
                    put("f", record.autoCrop)
                    try {
                        val aiSet = record.settings
                        put("e", AiDocumentJson.toJson(aiSet))
                    } catch (e: Exception) {
                        ErrorLogger.log("esmjto", e)
                    }
                }
                val rawJson = json.toString()
                // The path is built under the app's private filesDir, so the file is replaced on
                // each backup.
                val backupFilePath = MessageFormatter.joinPath("${context.filesDir}/pf/ca_fo", "/re_fi")
                val backupFile = File(backupFilePath)
                FileUtil.writeStringToFile(rawJson, backupFile)
            }
        }

        fun launchPageEditor(page: MainActivity) {
            // Starts a new capture in place of resuming a saved one.
            CameraActivityLogic.Launcher.startCapture(page, -1L, null)
        }
    }
}
