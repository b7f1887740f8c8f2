package app.data.dao

import androidx.room.Room
import android.app.Activity
import files.media.MediaFileModel
import files.scan.renameMediaFile
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import zalrorio.scan.pdf.scanner.free.data.db.MediaFileDatabase

@RunWith(RobolectricTestRunner::class)
class MediaFileDaoTest {

    @Test
    fun foundFilesAreStoredListedByNameRescannedInPlaceAndDeleted() = runBlocking {
        val database = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), MediaFileDatabase::class.java).build()
        val dao = database.mediaFileDao()
        val word = MediaFileModel.Factory.create(2, "b.docx", "/storage/Docs/b.docx", 20L, 10L, 300L)
        val pdf = MediaFileModel.Factory.create(1, "a.pdf", "/storage/Docs/a.pdf", 40L, 30L, 500L)
        val other = MediaFileModel.Factory.create(1, "c.pdf", "/storage/Other/c.pdf", 60L, 50L, 700L)
        dao.insertSuspend(arrayListOf(word, pdf, other))

        withContext(Dispatchers.IO) {
            // by file name, ascending, under /storage/Docs only
            val listed = dao.queryByFilter(2, 0, "/storage/Docs", listOf(1, 2))
            assertEquals(listOf("a.pdf", "b.docx"), listed.map { it.fileName })
            assertEquals(500L, listed[0].fileLength)
            assertEquals(listOf("a.pdf"), dao.getByPath(1, "/storage/Docs/a.pdf").map { it.fileName })

            // a file found again keeps its one row; a new one is inserted and gets a row id
            assertEquals(Unit, dao.insertOrUpdateScanTime(MediaFileModel.Factory.create(1, "a.pdf", "/storage/Docs/a.pdf", 45L, 30L, 500L)))
            assertEquals(45L, dao.getByPathAndName(1, "a.pdf", "/storage/Docs/a.pdf").single().lastScanTimestamp)
            assertTrue(dao.insertOrUpdateScanTime(MediaFileModel.Factory.create(3, "d.xlsx", "/storage/Docs/d.xlsx", 1L, 1L, 1L)) is Long)

            dao.deleteAll(listed)
            dao.deleteByPathAndName(1, "c.pdf", "/storage/Other/c.pdf")
            assertEquals(listOf("d.xlsx"), dao.queryByFilter(2, 0, "/storage", listOf(1, 2, 3)).map { it.fileName })
        }
        database.close()
    }

    @Test
    fun renamingAFileRenamesItOnDiskAndInTheStoredList() {
        val activity = Robolectric.buildActivity(Activity::class.java).get()
        runBlocking(Dispatchers.IO) { renameStoredFile(activity) }
    }

    private suspend fun renameStoredFile(activity: Activity) {
        val file = File(activity.filesDir, "old.pdf").apply { writeText("%PDF-1.4") }
        val dao = MediaFileDatabase.getInstance(activity).mediaFileDao()
        val stored = MediaFileModel.Factory.fromFile(file)
        dao.insertSuspend(arrayListOf(stored))

        val renamed = renameMediaFile(stored, activity, "new.pdf")!!

        assertEquals("new.pdf", renamed.fileName)
        assertTrue(File(activity.filesDir, "new.pdf").exists() && !file.exists())
        assertEquals(listOf("new.pdf"), dao.queryByFilter(2, 0, activity.filesDir.path, listOf(1)).map { it.fileName })
    }
}
