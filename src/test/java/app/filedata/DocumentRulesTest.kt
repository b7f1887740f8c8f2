package app.filedata

import app.ai.file.sortAiDocuments
import app.enums.SortField
import app.enums.SortOrder2
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import testutil.DocStore

/** The rules the document lists rest on: unique names in a folder and the sort orders. */
@RunWith(RobolectricTestRunner::class)
class DocumentRulesTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun aNameTakenInTheFolderGetsTheFirstFreeNumberBeforeItsExtension() {
        val repo = DocStore.open(app)
        val names = (1..3).map { DocStore.document(app, repo.rootFolder, "Scan").displayName }
        assertEquals(listOf("Scan", "Scan(2)", "Scan(3)"), names)
        // another folder has its own names
        val work = DocStore.folder(app, repo.rootFolder, "Work")
        assertEquals("Scan", DocStore.document(app, work, "Scan").displayName)
        DocStore.document(app, work, "notes.pdf")
        assertEquals("notes(2).pdf", repo.makeUniqueName("notes.pdf", work))
    }

    @Test
    fun documentsSortByNameEitherWayOrNewestEditFirst() {
        val repo = DocStore.open(app)
        for (name in listOf("b", "c", "a")) DocStore.document(app, repo.rootFolder, name)
        val settings = AppSettings.getInstance(app)
        fun sorted(field: SortField, order: SortOrder2): List<String> {
            settings.sortContentType = field
            settings.sortOrderType = order
            return sortAiDocuments(app, repo.rootFolder.aiDocumentList).map { it.displayName }
        }
        assertEquals(listOf("a", "b", "c"), sorted(SortField.FILE_NAME, SortOrder2.ASCENDING))
        assertEquals(listOf("c", "b", "a"), sorted(SortField.FILE_NAME, SortOrder2.DESCENDING))
        assertEquals(listOf("a", "c", "b"), sorted(SortField.MODIFIED_DATE, SortOrder2.DESCENDING))
        assertEquals(listOf("b", "c", "a"), sorted(SortField.CREATION_DATE, SortOrder2.ASCENDING))
    }

    @Test
    fun aLookupGoingThroughTheDocumentsWhileTheyAreReloadedReadsThemAll() {
        val repo = DocStore.open(app)
        for (name in listOf("a", "b")) DocStore.document(app, repo.rootFolder, name)
        val lookup = repo.aiDocuments.iterator()
        val first = lookup.next().displayName
        runBlocking { repo.refreshFromDatabase() }
        assertEquals(setOf("a", "b"), setOf(first, lookup.next().displayName))
    }
}
