package app.filedata

import app.analytics.AnalyticsTracker
import android.content.Context
import android.graphics.Bitmap
import callback.Callback
import callback.ProgressListener
import app.pack.MonotonicClock
import app.data.dao.DocDao
import app.data.dao.FileDao
import app.data.dao.ScanRecordDao
import app.fileutil.FileUtil
import app.iap.IapRepo
import java.io.File
import java.util.ArrayList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.logging.Logger2
import ai.folder.AiDocument
import ai.folder.AiFile
import ai.folder.AiFolder
import org.json.JSONObject
import zalrorio.scan.pdf.scanner.free.data.db.AppDatabase
import zalrorio.scan.pdf.scanner.free.feedback.RemoteConfig
import zalrorio.scan.pdf.scanner.free.utils.getBaseName
import zalrorio.scan.pdf.scanner.free.utils.getExtension
import app.bridge2.ErrorLogger

class FileDataRepo(context: Context) {
    val folderDao: ScanRecordDao
    val documentDao: DocDao
    val fileDao: FileDao
    var scanCount = 0
    var fileCount = 0

    /** The app's context, for the folders on disk that a reload reads again. */
    private val appContext: Context = context.applicationContext ?: context

    init {
        val db = AppDatabase.getInstance(context)
        folderDao = db.scanRecordDao()
        documentDao = db.docDao()
        fileDao = db.fileDao()
    }
    companion object StorageRepositoryCompanion {
        @Volatile
        private var instance: FileDataRepo? = null

        /**
         * This companion under the name most callers reach it by.
         */
        val instanceProvider: StorageRepositoryCompanion
            get() = this

        fun getInstance(context: Context): FileDataRepo {
            return instance ?: run {
                // Checked again under the lock so two threads racing past the first check still
                // build only one instance.
                synchronized(this) {
                    instance ?: FileDataRepo(context).also { instance = it }
                }
            }
        }

        fun makeUniqueName(defaultName: String, parentAiFolder: AiFolder): String {
            var name = defaultName
            val existing = parentAiFolder.aiDocumentList.map { it.displayName }
            if (existing.contains(name)) {
                val prefix = getBaseName(name)
                val ext = getExtension(name)
                // The first clash gets (2); the loop stops at the first free suffix. With base
                // "Scan" and extension ".pdf", taken "Scan.pdf" and "Scan(2).pdf" give
                // "Scan(3).pdf".
                for (count in 2..Int.MAX_VALUE) {
                    name = "$prefix($count)$ext"
                    if (!existing.contains(name)) break
                }
            }
            return name
        }

        /** Makes sure the repository exists, so its startup load of the folders has begun. */
        fun ensureInitialized(context: Context) {
            getInstance(context)
        }

        fun initialize(context: Context) = ensureInitialized(context)

        fun getPicDirPath(context: Context): String = getInstance(context).getPicDirPath(context)
    }

    var aiFolders = ArrayList<AiFolder>()
    var aiDocuments = ArrayList<AiDocument>()
    var aiFiles = ArrayList<AiFile>()

    fun updateAiDocument(aiDocument: AiDocument) {
        // Edit times are kept strictly increasing
        var currentTimeMillis = System.currentTimeMillis()
        val lastTime = MonotonicClock.lastTime
        // Example: clock reads 1000 while lastTime is 1000, so the edit time becomes 1001.
        if (currentTimeMillis > lastTime) {
            MonotonicClock.lastTime = currentTimeMillis
        } else {
            currentTimeMillis = lastTime + 1
            MonotonicClock.lastTime = currentTimeMillis
        }
        aiDocument.editTime = currentTimeMillis
        // Only a document already held in aiDocuments is persisted; the cached instance receives
        // the new time and is the one written.
        val cached = findAiDocumentById(aiDocument.documentId)
        cached?.let { target ->
            GlobalScope.launch(Dispatchers.IO) {
                try {
                    target.editTime = aiDocument.editTime
                    documentDao.update(target)
                } catch (err: Throwable) {
                    ErrorLogger.log("wwegget", err)
                }
            }
        }
    }

    fun findAiDocumentByPath(path: String): AiDocument? {
        for (doc in aiDocuments) {
            if (doc.getRelativePath() == path) return doc
        }
        return null
    }

    fun findAiDocumentById(id: Long): AiDocument? {
        for (doc in aiDocuments) {
            if (doc.documentId == id) return doc
        }
        return null
    }

    fun findAiFolderByPath(path: String): AiFolder? {
        for (folder in aiFolders) {
            if (folder.path == path) return folder
        }
        return null
    }

    fun findAiFolderById(id: Long): AiFolder? {
        // The root folder (the camera's target from home) is dropped from aiFolders by refreshFromDatabase.
        if (id == rootFolder.id) return rootFolder
        for (folder in aiFolders) {
            if (folder.id == id) return folder
        }
        return null
    }

    fun findAiFileByPath(path: String): AiFile? {
        for (file in aiFiles) {
            if (file.getFullPath() == path) return file
        }
        return null
    }

    fun findAiFileById(id: Long): AiFile? {
        for (file in aiFiles) {
            if (file.id == id) return file
        }
        return null
    }

    val rootFolder = AiFolder(-1L, "pf", "rf", "", 0L, 0L)

    /** [rootFolder] under the name the splash reads the camera's target folder path from. */
    val profile: AiFolder
        get() = rootFolder

    /**
     * Initializers run in declaration order, so this block must stay below aiFolders, aiDocuments,
     * aiFiles and rootFolder, which it reads from a background thread.
     */
    init {
        GlobalScope.launch(Dispatchers.IO) {
            try {
                val root = rootFolder
                File(root.getFullPath(context)).apply {
                    if (!exists()) mkdirs()
                }
                aiFolders.add(rootFolder)
                aiFolders.addAll(folderDao.getAll())
                aiDocuments.addAll(documentDao.getAll())
                aiFiles.addAll(fileDao.getAll())
                Logger2.log("Fo=${aiFolders.size} Do=${aiDocuments.size} Fi=${aiFiles.size}")
                scanFolderTree(context, rootFolder)
                // Analytics bucket of hundreds: 0 pages gives "0", 1 to 99 gives "1", 100 to 199
                // gives "2", 250 gives "3".
                val idx = if (scanCount == 0) "0" else (scanCount / 100 + 1).toString()
                // isScanLimitReached compares against this, so the limit only reflects pages found
                // by the startup scan.
                fileCount = scanCount
                AnalyticsTracker.logAction("localfile_scan", "localfile_scan_num_$idx")
                refreshFromDatabase()
            } catch (ex: Throwable) {
                ErrorLogger.log("ghehfwg", ex)
            }
        }
    }

    fun scanFolderTree(context: Context, parentFolder: AiFolder) {
        val folderDir = File(parentFolder.getFullPath(context))
        if (!folderDir.exists()) {
            Logger2.log("Err ${folderDir.path}")
            return
        }
        // list() returns null for a missing or unreadable directory, treated here as no children.
        for (child in folderDir.list() ?: emptyArray()) {
            val nestedPath = "${parentFolder.path}/$child"
            // Children are matched to known folders and documents by relative path string; unknown
            // entries are skipped.
            aiFolders.find { it.path == nestedPath }?.let {
                parentFolder.aiFolderList.add(it)
                scanFolderTree(context, it)
            }
            for (doc in aiDocuments) {
                if (doc.getRelativePath() == nestedPath) {
                    parentFolder.aiDocumentList.add(doc)
                    val docDir = File(doc.getFullPath(context))
                    if (!docDir.exists()) {
                        Logger2.log("Err2 ${docDir.path}")
                    } else {
                        for (pageFile in docDir.list() ?: emptyArray()) {
                            val pagePath = "${doc.getRelativePath()}/$pageFile"
                            // Iterates a copy so additions to aiFiles from other coroutines don't
                            // disturb this loop.
                            for (media in ArrayList<AiFile>(aiFiles)) {
                                if (media.getFullPath() == pagePath) {
                                    scanCount++
                                    doc.pages.add(media)
                                    break
                                }
                            }
                        }
                    }
                    // Only the first document whose path matches this child is attached.
                    break
                }
            }
        }
    }

    /**
     * Reads the rows again and rebuilds the tree under [rootFolder] from the folders on disk, as
     * the start-up load does, so that the lists shown and the rows written are the same objects.
     */
    suspend fun refreshFromDatabase() {
        withContext(Dispatchers.IO) {
            // New lists take the old ones' place, so a lookup running meanwhile keeps a whole list.
            aiFolders = ArrayList<AiFolder>().apply { add(rootFolder); addAll(folderDao.getAll()) }
            aiDocuments = ArrayList(documentDao.getAll())
            aiFiles = ArrayList(fileDao.getAll())
            rootFolder.aiFolderList.clear()
            rootFolder.aiDocumentList = ArrayList()
            scanFolderTree(appContext, rootFolder)
            // The reloaded documents the folder scan did not reach get their pages too.
            for (doc in aiDocuments) if (doc.pages.isEmpty()) doc.pages.addAll(aiFiles.filter { it.dirPath == doc.getRelativePath() })
        }
    }

    /**
     * Always writes the same cache name, so each call replaces the previous image. PNG, so that a
     * signature (its callers' pictures) keeps its transparent background.
     */
    suspend fun saveBitmap(context: Context, bmp: Bitmap): String = withContext(Dispatchers.IO) {
        val target = createCacheFile(context, "ssf.jpg")
        target.outputStream().use {
            bmp.compress(Bitmap.CompressFormat.PNG, 90, it)
        }
        target.path
    }

    fun createCacheFile(context: Context, fileName: String): File {
        return try {
            val dirPath = getUploadDirPath(context)
            File(dirPath).apply {
                if (!exists()) mkdirs()
            }
            File("$dirPath/$fileName").apply {
                // Deleting first guarantees the returned file starts empty.
                if (exists()) delete()
                createNewFile()
            }
        } catch (ex: Throwable) {
            ErrorLogger.log("bvnmhrrt $fileName", ex)
            GlobalScope.launch(Dispatchers.IO) {
                refreshFromDatabase()
            }
            // Retries once with a sanitized name; a second failure propagates to the caller.
            val safe = FileUtil.sanitizeFileName(fileName)
            val dirPath = getUploadDirPath(context)
            File(dirPath).apply {
                if (!exists()) mkdirs()
            }
            File("$dirPath/$safe").apply {
                if (exists()) delete()
                createNewFile()
            }
        }
    }

    fun getUploadDirPath(context: Context): String = context.filesDir.toString() + "/uf/s"

    fun getPicDirPath(context: Context): String = context.filesDir.toString() + "/uf/spic"

    fun getScanImagePath(context: Context): String = context.filesDir.toString() + "/uf/ssf.jpg"

    /** Copies [aiFileList] into [aiDocument] after its pages, files and rows, as [createAiDocument] fills a new one. */
    suspend fun addAiFiles(context: Context, aiDocument: AiDocument, aiFileList: List<AiFile>, updateDocument: Boolean = false) {
        withContext(Dispatchers.IO) {
            copyAiFileToAiDocumentCoroutine(aiFileList, null, context, this@FileDataRepo, aiDocument, false)
            if (updateDocument) updateAiDocument(aiDocument)
        }
    }

    /** Adds the pages of one document (such as the scan under way) to another. */
    suspend fun addAiDocument(target: AiDocument, source: AiDocument, updateDocument: Boolean, context: Context) =
        addAiFiles(context, target, source.fileList, updateDocument)

    /**
     * Builds a new document in [parentAiFolder] under [defaultName] (made unique there) from
     * copies of [aiFileList], telling [progressListener] of each page copied.
     */
    suspend fun createAiDocument(
        context: Context,
        parentAiFolder: AiFolder,
        aiFileList: List<AiFile>,
        defaultName: String,
        progressListener: ProgressListener? = null
    ): AiDocument = withContext(Dispatchers.IO) {
        val documentName = makeUniqueName(defaultName, parentAiFolder)
        createNewAiDocumentCoroutine(context, parentAiFolder, documentName, this@FileDataRepo, aiFileList, progressListener, false, false)
    }

    /** Makes folder [name] in [parent]: its directory, its row and its place in the lists. */
    suspend fun createAiFolder(context: Context, name: String, parent: AiFolder) = withContext(Dispatchers.IO) {
        createNewAiFolderCoroutine(parent, name, context, this@FileDataRepo)
    }

    /**
     * Moves [docs] into [folder]: each document's directory on disk, its place in the folders'
     * lists, its own and its pages' paths, and their rows.
     */
    fun moveAiDocuments(context: Context, folder: AiFolder, docs: List<AiDocument>) {
        for (doc in docs) {
            val from = File(doc.getFullPath(context))
            val oldPath = doc.getRelativePath()
            for (parent in aiFolders + rootFolder) {
                parent.aiDocumentList.removeAll { it.documentId == doc.documentId }
            }
            doc.dirPath = folder.path
            from.renameTo(File(doc.getFullPath(context)))
            for (page in doc.pages) {
                if (page.dirPath == oldPath) {
                    page.dirPath = doc.getRelativePath()
                    fileDao.update(page)
                }
            }
            folder.aiDocumentList.add(doc)
            documentDao.update(doc)
        }
    }

    /** [StorageRepositoryCompanion.makeUniqueName] for callers holding the repository. */
    fun makeUniqueName(defaultName: String, parentAiFolder: AiFolder): String =
        StorageRepositoryCompanion.makeUniqueName(defaultName, parentAiFolder)

    suspend fun deleteAiDocuments(context: Context, parent: AiFolder, toRemove: List<AiDocument>) = withContext(Dispatchers.IO) {
        // An empty list returns before any file, list or database work.
        if (toRemove.isEmpty()) return@withContext
        for (doc in toRemove) {
            deleteAiDocumentFiles(context, doc, doc.pages, true)
        }
        // Matching is by documentId, so copies of a document are removed as well as the same
        // instance.
        val updatedFolders = ArrayList<AiDocument>().apply {
            for (doc in parent.aiDocumentList) {
                var shouldKeep = true
                for (drop in toRemove) {
                    if (doc.documentId == drop.documentId) {
                        shouldKeep = false
                        break
                    }
                }
                if (shouldKeep) add(doc)
            }
        }
        parent.aiDocumentList = updatedFolders
        val remainingDocs = ArrayList<AiDocument>().apply {
            for (doc in aiDocuments) {
                var shouldKeep = true
                for (drop in toRemove) {
                    if (doc.documentId == drop.documentId) {
                        shouldKeep = false
                        break
                    }
                }
                if (shouldKeep) add(doc)
            }
        }
        aiDocuments = remainingDocs
        // Database rows are deleted before the reload below; failures are only logged.
        run {
            try {
                // Iterates a copy of the list passed in.
                for (doc in ArrayList(toRemove)) {
                    documentDao.deleteById(doc.documentId)
                }
            } catch (ex: Throwable) {
                ErrorLogger.log("sdafvbtr", ex)
            }
        }
        for (doc in toRemove) {
            FileUtil.deleteFile(File(doc.getFullPath(context)))
        }
        for (doc in toRemove) {
            doc.pages.clear()
        }
        refreshFromDatabase()
    }

    fun renameAiDocument(aiDocument: AiDocument, newName: String) {
        // True when the name is unchanged; only a real change sets the is_renamed flag.
        val isRenamed = aiDocument.displayName == newName
        aiDocument.displayName = newName
        if (!isRenamed) {
            try {
                // Empty metadata starts a new object; unparsable JSON is logged and otherJson is
                // left as it was, since it is only assigned after put succeeds.
                val meta = if (aiDocument.otherJson.length > 0) {
                    JSONObject(aiDocument.otherJson)
                } else {
                    JSONObject()
                }
                meta.put("is_renamed", true)
                aiDocument.otherJson = meta.toString()
            } catch (ex: Throwable) {
                ErrorLogger.log("aidocsrn", ex)
            }
        }
        // Runs whether or not the name changed, so the edit time always advances.
        updateAiDocument(aiDocument)
    }

    fun renameAiFolder(newName: String, aiFolder: AiFolder) {
        aiFolder.displayName = newName
        // Edit times are kept strictly increasing
        var currentTimeMillis = System.currentTimeMillis()
        val lastTime = MonotonicClock.lastTime
        if (currentTimeMillis > lastTime) {
            MonotonicClock.lastTime = currentTimeMillis
        } else {
            currentTimeMillis = lastTime + 1
            MonotonicClock.lastTime = currentTimeMillis
        }
        aiFolder.lastEditTime = currentTimeMillis
        // Only a folder found in aiFolders by id is written back.
        val cached = findAiFolderById(aiFolder.id)
        if (cached != null) {
            GlobalScope.launch(Dispatchers.IO) {
                folderDao.update(cached)
            }
        }
    }

    /**
     * Moves [folder] into [destination], as the move screen passes them: its directory on disk,
     * its place in the lists, and the paths and rows of everything below it. A folder already
     * there stays.
     */
    suspend fun moveAiFolder(context: Context, destination: AiFolder, folder: AiFolder) {
        withContext(Dispatchers.IO) {
            if (folder.dirPath == destination.path) return@withContext
            val oldPath = folder.path
            val from = File(folder.getFullPath(context))
            for (parent in aiFolders + rootFolder) parent.aiFolderList.removeAll { it.id == folder.id }
            folder.dirPath = destination.path
            from.renameTo(File(folder.getFullPath(context)))
            // A path below the old one gets the new one in its place.
            fun moved(path: String) = if (path.startsWith("$oldPath/")) folder.path + path.substring(oldPath.length) else null
            for (f in aiFolders) moved("${f.dirPath}/")?.let { f.dirPath = it.dropLast(1); folderDao.update(f) }
            for (d in aiDocuments) moved("${d.dirPath}/")?.let { d.dirPath = it.dropLast(1); documentDao.update(d) }
            for (p in aiFiles) moved("${p.dirPath}/")?.let { p.dirPath = it.dropLast(1); fileDao.update(p) }
            destination.aiFolderList.add(folder)
            folderDao.update(folder)
        }
    }

    suspend fun moveAiFile(context: Context, file: AiFile, destination: AiFile) {
        withContext(Dispatchers.IO) {
            file.lastEditTime = destination.lastEditTime
        }
    }

    /** Moves [files] into [document]: each page leaves its old document and its folder goes along. */
    suspend fun moveAiFile(context: Context, document: AiDocument, files: List<AiFile>) {
        withContext(Dispatchers.IO) {
            for (file in files) {
                val from = File(file.getDirectory(context))
                findAiDocumentByPath(file.dirPath)?.pages?.remove(file)
                file.dirPath = document.getRelativePath()
                val to = File(file.getDirectory(context))
                to.parentFile?.mkdirs()
                from.renameTo(to)
                document.pages.add(file)
                fileDao.update(file)
            }
        }
    }

    /** Puts the retaken picture of [retake] in place of [page]'s raw picture, with the retake's corners, and saves [page]. */
    fun replaceAiFile(context: Context, page: AiFile, retake: AiFile) {
        File(retake.getRawPath(context)).copyTo(File(page.getRawPath(context)), overwrite = true)
        page.cropData = retake.cropData?.copy()
        updateAiFile(page)
    }

    fun updateAiFile(aiFile: AiFile) {
        // Edit times are kept strictly increasing
        var currentTimeMillis = System.currentTimeMillis()
        val lastTime = MonotonicClock.lastTime
        if (currentTimeMillis > lastTime) {
            MonotonicClock.lastTime = currentTimeMillis
        } else {
            currentTimeMillis = lastTime + 1
            MonotonicClock.lastTime = currentTimeMillis
        }
        aiFile.lastEditTime = currentTimeMillis
        val cached = findAiFileById(aiFile.id)
        if (cached != null) {
            GlobalScope.launch(Dispatchers.IO) {
                try {
                    cached.lastEditTime = aiFile.lastEditTime
                    fileDao.update(cached)
                } catch (ex: Throwable) {
                    ErrorLogger.log("zsfwxgwef", ex)
                }
            }
            // The owning document is looked up by the file's dirPath and gets its own edit time,
            // at least one more than the file's.
            findAiDocumentByPath(cached.dirPath)?.let { updateAiDocument(it) }
        }
    }

    /** Deletes [files] of [document]: their rows and folders, closing the gap in the page order; [skipReload] as the callers reload themselves. */
    suspend fun deleteAiDocumentFiles(context: Context, document: AiDocument, files: ArrayList<AiFile>, skipReload: Boolean) {
        withContext(Dispatchers.IO) {
            deleteAiFileCoroutine(ArrayList(files), document, this@FileDataRepo, context, skipReload)
        }
    }

    /**
     * Returns false, meaning no limit, outside subscription regions, when shouldShowPurchase(true)
     * is true, or when no trial limit is configured.
     */
    fun isScanLimitReached(context: Context): Boolean {
        Logger2.log("testLimit fileCount=$fileCount")
        if (!RemoteConfig.getInstance().isSupportSubscriptionRegion(context)) return false
        if (IapRepo.getInstance(context).shouldShowPurchase(true)) return false
        val limit = LimitConfig.getInstance(context).getTrialFileLimit() ?: return false
        // Inclusive: a fileCount of 20 against a limit of 20 counts as reached.
        return fileCount >= limit
    }
}
