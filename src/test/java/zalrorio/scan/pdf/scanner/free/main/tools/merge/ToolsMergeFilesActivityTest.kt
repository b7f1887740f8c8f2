/*
 * Follows the PDF merge from the tools screen. Two PDF files are written and scanned, and on the
 * picker's second tab they are tapped as beta then alpha. The sort screen's OK and the accepted
 * rename dialog then produce a merged file. The PDFReaderActivity started afterwards carries that
 * file's path, and pdfbox confirms the page count and which file's page comes first.
 */
package zalrorio.scan.pdf.scanner.free.main.tools.merge

import android.view.View
import androidx.viewpager2.widget.ViewPager2
import app.dialog6.RenameFileDialog
import app.merge.sort.MergeFilesFragment
import org.apache.pdfbox.Loader
import org.apache.pdfbox.text.PDFTextStripper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.main.tools.ToolsActivity
import zalrorio.scan.pdf.scanner.free.main.tools.ToolsDevice
import zalrorio.scan.pdf.scanner.free.reader.PDFReaderActivity
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ToolsMergeFilesActivityTest {

    private val app = RuntimeEnvironment.getApplication()

    /** From the tools screen, two PDFs picked as "beta" then "alpha" merge in that order and the merged PDF opens in the reader. */
    @Test
    fun mergesThePickedPdfsInTheChosenOrder() {
        ToolsDevice.grantFiles(app)
        // alpha.pdf has two pages and beta.pdf one, and every page carries its file's own name as
        // text.
        ToolsDevice.pdf(File(app.filesDir, "ipff/alpha.pdf"), 2) { "alpha" }
        ToolsDevice.pdf(File(app.filesDir, "ipff/beta.pdf"), 1) { "beta" }
        // The scan runs after both files exist, so both can be listed.
        ToolsDevice.scan(app)

        val tools = Robolectric.buildActivity(ToolsActivity::class.java).setup().get()
        tools.findViewById<View>(R.id.tools_merge).performClick()
        val pickerIntent = shadowOf(tools).nextStartedActivity
        assertEquals(ToolsMergeFilesActivity::class.java.name, pickerIntent.component!!.className)

        val picker = Robolectric.buildActivity(ToolsMergeFilesActivity::class.java, pickerIntent).setup().get()
        // Tab 1 of the pager is the one whose MergeFilesFragment lists the files; single()
        // requires exactly one such fragment after the switch.
        picker.findViewById<ViewPager2>(R.id.merge_view_pager).currentItem = 1
        ToolsDevice.settle(2)
        val page = picker.supportFragmentManager.fragments.filterIsInstance<MergeFilesFragment>().single()
        val rows = page.selectedAdapter!!.items
        for (name in listOf("beta.pdf", "alpha.pdf")) {
            // Rows are matched by file name, so the tap order of beta then alpha does not depend
            // on how the list sorts them.
            val row = rows.indexOfFirst { File(it.file.filePath).name == name }
            page.recyclerView!!.findViewHolderForAdapterPosition(row)!!.itemView.performClick()
            ToolsDevice.settle(1)
        }
        picker.findViewById<View>(R.id.tv_merge_next).performClick()
        ToolsDevice.settle(2)

        val sortIntent = shadowOf(picker).nextStartedActivityForResult.intent
        assertEquals(ToolsMergePDFSortActivity::class.java.name, sortIntent.component!!.className)
        val sort = Robolectric.buildActivity(ToolsMergePDFSortActivity::class.java, sortIntent).setup().get()
        ToolsDevice.settle(1)
        // OK on the sort screen asks for a name. Accepting the dialog starts the merge, which then
        // gets five settle rounds.
        sort.findViewById<View>(R.id.view_ok).performClick()
        ToolsDevice.settle(1)
        val rename = ShadowDialog.getLatestDialog() as RenameFileDialog
        rename.findViewById<View>(R.id.pwd_btn_ok).performClick()
        ToolsDevice.settle(5)

        var reader = shadowOf(sort).nextStartedActivity
        // Skips other started screens until the reader's intent turns up.
        while (reader != null && reader.component?.className != PDFReaderActivity::class.java.name) reader = shadowOf(sort).nextStartedActivity
        val merged = File(reader!!.getStringExtra("pdf_path")!!)
        assertTrue(merged.isFile)
        Loader.loadPDF(merged).use { doc ->
            assertEquals(3, doc.numberOfPages)
            // Only page 1 is read. Finding "beta" there shows that the picked order was kept
            // rather than the alphabetical one.
            val text = PDFTextStripper().apply { startPage = 1; endPage = 1 }.getText(doc)
            assertTrue(text, text.contains("beta"))
        }
    }
}
