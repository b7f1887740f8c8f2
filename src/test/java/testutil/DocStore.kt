package testutil

import ai.folder.AiDocument
import ai.folder.AiFile
import ai.folder.AiFolder
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import app.filedata.AppSettings
import files.scan.AllMediaRepo
import app.fileutil.PrefsManager
import app.restore.RestoreRepo
import prefs.AppPreferences
import app.filedata.FileDataRepo
import app.filedata.createNewAiFolderCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import zalrorio.scan.pdf.scanner.free.data.db.AppDatabase
import zalrorio.scan.pdf.scanner.free.data.db.MediaFileDatabase
import java.io.File

/**
 * The app's document store for tests: a fresh database and repository per test (their singletons
 * outlive a Robolectric test), and documents made as the app makes them, from captured pages.
 */
object DocStore {

    /** Forgets the repository, the device files' list and the databases of an earlier test, then opens the app's and waits for its start-up load. */
    fun open(context: Context): FileDataRepo {
        for ((cls, name) in listOf(FileDataRepo::class.java to "instance", AppDatabase::class.java to "INSTANCE", MediaFileDatabase::class.java to "INSTANCE",
            AllMediaRepo::class.java to "instance")) {
            cls.getDeclaredField(name).apply { isAccessible = true }.set(null, null)
        }
        // the sort order is read again from this test's settings
        AppSettings.getInstance(context).run { sortContentType = null; sortOrderType = null }
        return reload(context)
    }

    /**
     * The app's singletons that keep the context of the test that made them (preferences, the
     * store, the restore record), forgotten when a test that opened the main screen ends.
     */
    fun close() {
        for ((cls, name) in listOf(AppPreferences::class.java to "instance", PrefsManager.Factory::class.java to "instance",
            AppSettings::class.java to "instance", FileDataRepo::class.java to "instance", RestoreRepo::class.java to "instance")) {
            cls.getDeclaredField(name).apply { isAccessible = true }.set(null, null)
        }
    }

    /** As the app after a restart: the repository reads the database and the folders on disk again. */
    fun reload(context: Context): FileDataRepo {
        FileDataRepo::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        val repo = FileDataRepo.getInstance(context)
        val deadline = System.currentTimeMillis() + 5000
        while (System.currentTimeMillis() < deadline && !repo.aiFolders.contains(repo.rootFolder) && repo.aiDocuments.isEmpty()) Thread.sleep(20)
        Thread.sleep(300)
        return repo
    }

    /** A captured page (raw.jpg in the upload folder), solid [color], as the camera leaves it. */
    fun capturedPage(context: Context, name: String, color: Int = Color.GRAY): AiFile {
        val page = AiFile(dirPath = "uf/s", fileName = name, displayName = name)
        File(page.getDirectory(context)).mkdirs()
        val bitmap = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }
        File(page.getRawPath(context)).outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        return page
    }

    fun document(context: Context, folder: AiFolder, name: String, pages: Int = 1): AiDocument = runBlocking(Dispatchers.IO) {
        val repo = FileDataRepo.getInstance(context)
        repo.createAiDocument(context, folder, (1..pages).map { capturedPage(context, "$name-$it", Color.rgb(it * 40, 0, 0)) }, name)
    }

    fun folder(context: Context, parent: AiFolder, name: String): AiFolder = runBlocking(Dispatchers.IO) {
        createNewAiFolderCoroutine(parent, name, context, FileDataRepo.getInstance(context))
    }
}
