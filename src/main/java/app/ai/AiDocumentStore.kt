/*
 * Holds, in one process-wide instance, the document being built (currentDocument) and a separate
 * document of pages to add (addDocument), and creates the AiFile page entries that go into them.
 * Callers clear or prepare the store, then create or copy a current document, then add, insert or
 * remove pages. Every timestamp and entry file name comes from nextTimestamp, so entries made here
 * get distinct createTime values. StoreFactory owns the single instance and creates the two
 * working directories when it is first built. Only the add document is written to disk here, as a
 * JSON page list.
 */
package app.ai

import ai.folder.AiDocument
import ai.folder.AiFile
import ai.folder.AiFolder
import android.content.Context
import app.compat.FilterLabels
import app.enums.CaptureType
import app.enums.DocumentType
import app.enums.EraseMode
import app.fileutil.FileUtil
import app.filedata.AppSettings
import app.pack.MonotonicClock
import java.io.File
import zalrorio.scan.pdf.scanner.free.utils.fileBaseName
import zalrorio.scan.pdf.scanner.free.utils.fileExtension

class AiDocumentStore {
    /**
     * The document being edited. It is null until createDocument or copyDocument runs, and null
     * again after clearDocument. While it is null, the page operations below change no list but
     * still return their entry.
     */
    var currentDocument: AiDocument? = null
    /**
     * Collects pages to add. It is set by createAddDocument, filled by newAddDocEntry and saved by
     * saveCutAddListIntoJson.
     */
    var addDocument: AiDocument? = null

    fun createAddDocument(context: Context) {
        // Replaces any earlier add document with a new empty one.
        addDocument = AiDocument(
            documentId = 0L,
            dirPath = "pf/ca_fo",
            fileName = "ca_add_doc"
        )
    }

    fun copyDocument(context: Context, document: AiDocument) {
        val name = document.displayName
        val time = document.createTime
        // Keeps the source's display name and creation time but stamps a new edit time. No pages
        // of the source are copied here, only the page size, orientation and doc info fields
        // below.
        currentDocument = AiDocument(
            documentId = 0L,
            dirPath = "pf/ca_fo",
            fileName = "ca_doc",
            displayName = name,
            createTime = time,
            editTime = nextTimestamp()
        )
        currentDocument?.pdfPageSizeType = document.pdfPageSizeType
        currentDocument?.pdfPageOrientationType = document.pdfPageOrientationType
        currentDocument?.docInfoJsonString = document.docInfoJsonString

    }

    fun createDocument(
        context: Context,
        folder: AiFolder,
        aiDocumentType: DocumentType,
        isAi: Boolean
    ) {
        val isErase = aiDocumentType.captureType == CaptureType.ERASE
        val defaultFileName = FilterLabels.buildDefaultFileName(context, isErase)

        val existingFiles = folder.aiDocumentList
        val displayNames = existingFiles.map { it.displayName }
        var newDisplayName = defaultFileName
        // When the default name is taken, numbered candidates are tried from 2 upward until one is
        // free. For example, if base B with extension E is taken and B(2)E is taken too, the
        // result is B(3)E.
        if (displayNames.contains(newDisplayName)) {
            val name = newDisplayName
            val base = name.fileBaseName()
            val ext = name.fileExtension()
            var idx = 2
            while (true) {
                val candidate = "$base($idx)$ext"
                if (!displayNames.contains(candidate)) {
                    newDisplayName = candidate
                    break
                }
                idx++
            }
        }
        // One timestamp serves as both create and edit time.
        val createTime = nextTimestamp()
        currentDocument =
            AiDocument(
                documentId = 0L,
                dirPath = "pf/ca_fo",
                fileName = "ca_doc",
                displayName = newDisplayName,
                createTime = createTime,
                editTime = createTime,
                fromCamera = isAi
            )
        // Page size and orientation come from the app settings, not from any earlier document.
        currentDocument?.pdfPageSizeType = AppSettings.getInstance(context).getPdfPageSize()
        currentDocument?.pdfPageOrientationType = AppSettings.getInstance(context).getPdfPageOrientation()

    }

    fun addFileToDocument(
        newFile: AiFile
    ): AiFile {
        val createTime = nextTimestamp()
        // The duplicate is what gets stored: it is moved under the document directory, its crop
        // data is cleared, and it gets a fresh lastEditTime.
        val updatedFile = newFile.deepCopy()
        updatedFile.dirPath = "pf/ca_fo/ca_doc"
        updatedFile.cropData = null
        updatedFile.lastEditTime = createTime
        // If there is no current document, the copy is still returned but is not kept in any list.
        currentDocument?.fileList?.add(updatedFile)
        return updatedFile
    }


    fun insertDocEntry(fileType: EraseMode?): AiFile {
        // Defaults to the front. If the list is null or empty, or every entry has one of the kept
        // ordinals, the new entry goes in at index 0.
        var insertIndex = 0
        currentDocument?.fileList?.let { files ->
            for (i in files.indices) {
                // Entries whose type has ordinal 6, 7 or 8 stay ahead of the new entry
                val ordinal = files[i].aiFileType.ordinal
                if (ordinal != 6 && ordinal != 7 && ordinal != 8) {
                    // Example: ordinals 6, 8, 2, 3 give index 2, so the new entry lands right
                    // after the first two.
                    insertIndex = i
                    break
                }
            }
        }

        val createTime = nextTimestamp()
        // The timestamp doubles as the file name, which stays distinct because nextTimestamp never
        // repeats a value.
        val name = createTime.toString()
        val dirPath = "pf/ca_fo/ca_doc"
        val entry = AiFile(
            dirPath = dirPath,
            fileName = name,
            createTime = createTime,
            lastEditTime = createTime,
            aiFileType = fileType ?: EraseMode.DOC
        )
        currentDocument?.fileList?.add(insertIndex, entry)
        // Renumbering after the insert keeps each pageOrder equal to its list index. Without it,
        // every page after the insert point would carry a stale order.
        currentDocument?.fileList?.forEachIndexed { index, file -> file.pageOrder = index }
        return entry
    }

    /** Empties the store before a capture or pick starts, as the other starters do. */
    fun prepare(context: Context) = clearDocument(context)

    fun clearDocument(context: Context) {
        // Drops both in-memory documents and hands both working directories to
        // FileUtil.deleteFile.
        currentDocument = null
        FileUtil.deleteFile(File(docPath(context)))
        addDocument = null
        FileUtil.deleteFile(File(addDocPath(context)))
    }

    /**
     * Writes the add document's pages (the pages shot or picked to add, "cut add") as JSON into its
     * folder. False when there is no add document or the write fails.
     */
    fun saveCutAddListIntoJson(context: Context): Boolean {
        val document = addDocument ?: return false
        return try {
            val dir = File(addDocPath(context))
            // The directory may be missing, for example after clearDocument, so it is recreated
            // before writing.
            if (!dir.exists()) dir.mkdirs()
            File(dir, "file_list.json").writeText(AiDocument.AiDocumentJson.toJson(document).toString())
            true
        } catch (e: Exception) {
            false
        }
    }

    fun removeFile(target: AiFile) {
        val files = currentDocument?.fileList
        if (!files.isNullOrEmpty()) {
            var matchIndex = -1
            for (i in files.indices) {
                // Matches on createTime, which nextTimestamp makes distinct for entries created by
                // this store. Only the first match is removed.
                if (i in files.indices && files[i].createTime == target.createTime) {
                    matchIndex = i
                    break
                }
            }
            if (matchIndex >= 0) files.removeAt(matchIndex)
        }
        // The file at the target's full path is deleted even when no list entry matched.
        FileUtil.deleteFile(File(target.getFullPath()))
    }

    fun deleteRawImage(context: Context) {
        val file = File("${StoreFactory.getRootDir(context)}/rt_fi/raw.jpg")
        if (file.exists()) {
            file.delete()
        }
        // Forgetting the scratch file makes the next getScratchFile call build a fresh one.
        scratchFile = null
    }

    fun findFileByPath(path: String?): AiFile? {
        // Returns the first page whose full path equals the argument, or null when there is no
        // current document or no page matches.
        return currentDocument?.fileList?.firstOrNull { it.getFullPath() == path }
    }

    @JvmField
    var scratchFile: AiFile? = null

    /**
     * Reuses one scratch file per store, and each call refreshes its lastEditTime.
     */
    fun getScratchFile(): AiFile {
        val existing = scratchFile
        if (existing != null) {
            existing.lastEditTime = nextTimestamp()
            return existing
        }
        // First call only: the scratch entry gets the root folder and a fixed name, and no
        // createTime is set here.
        val newFile = AiFile()
        newFile.dirPath = "pf/ca_fo"
        newFile.lastEditTime = nextTimestamp()
        newFile.fileName = "rt_fi"
        scratchFile = newFile
        return newFile
    }


    /**
     * Adds a page entry of the given type to the current document.
     */
    fun newDocEntry(fileType: EraseMode, isEmptyDoc: Boolean = false): AiFile = newDocEntry(this, fileType, isEmptyDoc)

    companion object {
        // @Volatile lets the unlocked first read in StoreFactory.getInstance see an instance
        // published under the lock by another thread.
        @Volatile
        private var instance: AiDocumentStore? = null
        val storeFactory = StoreFactory()

        // Every getInstance path, including StoreFactory.getStore and create, returns the same
        // instance.
        fun getInstance(context: Context): AiDocumentStore = storeFactory.getInstance(context)

        // File store operations
        private fun docPath(context: Context): String = "${StoreFactory.getRootDir(context)}/ca_doc"
        fun addDocPath(context: Context): String = "${StoreFactory.getRootDir(context)}/ca_add_doc"

        // Current time in milliseconds, kept strictly increasing across calls
        private fun nextTimestamp(): Long {
            // Example: with lastTime 1000 and a clock reading of 1000 or less, the call returns
            // 1001 and stores it; a reading of 1005 is returned as is. The last value is kept in
            // MonotonicClock.lastTime, not in this store.
            var now = System.currentTimeMillis()
            val last = MonotonicClock.lastTime
            if (now > last) {
                MonotonicClock.lastTime = now
            } else {
                now = last + 1L
                MonotonicClock.lastTime = now
            }
            return now
        }

        // Document entry operations
        fun newDocEntry(store: AiDocumentStore, fileType: EraseMode, isEmptyDoc: Boolean = false): AiFile {
            val createTime = nextTimestamp()
            val name = createTime.toString()
            val docFile = AiFile(
                dirPath = "pf/ca_fo/ca_doc",
                fileName = name,
                createTime = createTime,
                lastEditTime = createTime,
                aiFileType = fileType,
                backupInt2 = if (isEmptyDoc) 1 else 0
            )
            // Appended at the end, unlike insertDocEntry, and pageOrder is not touched here.
            store.currentDocument?.fileList?.add(docFile)
            return docFile
        }

        fun newAddDocEntry(store: AiDocumentStore): AiFile {
            val createTime = nextTimestamp()
            val name = createTime.toString()
            val docFile = AiFile(
                dirPath = "pf/ca_fo/ca_add_doc",
                fileName = name,
                createTime = createTime,
                lastEditTime = createTime,
                aiFileType = EraseMode.DOC
            )
            // Goes into the add document, not the current one, and is kept in no list when no add
            // document exists.
            store.addDocument?.fileList?.add(docFile)
            return docFile
        }
    }

    class StoreFactory {
        fun getStore(context: Context): AiDocumentStore = getInstance(context)

        fun create(context: Context): AiDocumentStore = getInstance(context)

        fun getInstance(context: Context): AiDocumentStore {
            // Double-checked locking: the second null test inside the lock stops two threads that
            // both saw null from each building a store.
            return instance ?: synchronized(this) {
                instance ?: AiDocumentStore().also { created ->
                    val docDir = File(docPath(context))
                    // Both working directories are created only while the instance is first built;
                    // later calls skip this.
                    if (!docDir.exists()) {
                        docDir.mkdirs()
                    }
                    val addDir = File(addDocPath(context))
                    if (!addDir.exists()) {
                        addDir.mkdirs()
                    }
                    instance = created
                }
            }
        }

        companion object {
            /**
             * All store paths sit under this root in the app's private files directory.
             */
            fun getRootDir(context: Context): String = "${context.filesDir}/pf/ca_fo"
            fun getReEraseDir(context: Context): String = "${getRootDir(context)}/re_fi"
        }
    }
}
