package zalrorio.scan.pdf.scanner.free.wps

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.os.Environment
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.wps.preview.BaseWpsActivity
import app.wps.preview.LayoutCanvas
import files.scan.AllMediaRepo
import org.apache.pdfbox.Loader
import org.apache.pdfbox.rendering.PDFRenderer
import org.apache.poi.xslf.usermodel.XMLSlideShow
import org.apache.poi.xssf.usermodel.XSSFWorkbook
import org.apache.poi.xwpf.usermodel.XWPFDocument
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import org.robolectric.Shadows.shadowOf
import pdf.PdfDocument
import preview.PreviewOptions
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.main.tools.ToolsActivity
import zalrorio.scan.pdf.scanner.free.main.tools.ToolsDevice
import zalrorio.scan.pdf.scanner.free.main.tools.word2pdf.ToolsWordSelectActivity
import zalrorio.scan.pdf.scanner.free.wps.scroll.WPSViewerScrollHandleInter
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class OfficePreviewTest {

    private val app = RuntimeEnvironment.getApplication()

    /** Opens [file] the way the files tab and import screen do: the "options" bundle with its path. */
    private fun <T : BaseWpsActivity> open(type: Class<T>, file: File): T {
        val intent = Intent(app, type).putExtra("options", PreviewOptions(file.path).toBundle())
        val activity = Robolectric.buildActivity(type, intent).setup().get()
        waitUntil { activity.fileReady }
        return activity
    }

    private fun waitUntil(done: () -> Boolean) {
        testing.MainLooper.runUntil(15, null, done)
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun shownText(activity: BaseWpsActivity): String {
        val doc = activity.pageController!!.word.document
        return doc.getText(0, doc.length)
    }

    private fun wordFile(lines: Int) = File(app.cacheDir, "letter.docx").also { file ->
        XWPFDocument().use { doc ->
            repeat(lines) { doc.createParagraph().createRun().setText("Line $it of the letter") }
            file.outputStream().use { doc.write(it) }
        }
    }

    /** A Word file opened from the Word-to-PDF tool is parsed, laid out in pages and put on the page area. */
    @Test
    fun wordFileIsShownInPages() {
        val activity = open(WPSPreviewActivity::class.java, wordFile(120))

        val word = activity.pageController!!.word
        assertEquals(2, word.pageCount)
        assertTrue(shownText(activity).startsWith("Line 0 of the letter\nLine 1 of the letter\n"))
        val handle = activity.findViewById<WPSViewerScrollHandleInter>(R.id.scroll_handle_inter)
        assertSame(word.pageListView, handle!!.listView)
        assertEquals(2, activity.pageCount)
    }

    /**
     * Tools -> Word to PDF -> the picked Word file opens in the preview, whose convert button
     * draws its pages into a PDF that lands in Documents with the document's text.
     */
    @Test
    fun wordPreviewFromToolsConvertsToPdf() {
        ToolsDevice.grantFiles(app)
        val letter = File(File(Environment.getExternalStorageDirectory(), "Download").apply { mkdirs() }, "letter.docx")
        XWPFDocument().use { doc ->
            repeat(120) { doc.createParagraph().createRun().setText("Line $it of the letter") }
            letter.outputStream().use { doc.write(it) }
        }
        ToolsDevice.scan(app, AllMediaRepo.getInstance())
        val tools = Robolectric.buildActivity(ToolsActivity::class.java).setup().get()
        tools.findViewById<View>(R.id.tools_word2pdf).performClick()
        val select = Robolectric.buildActivity(ToolsWordSelectActivity::class.java, shadowOf(tools).nextStartedActivity).setup().get()
        ToolsDevice.settleUntil(10) { select.fragment?.recyclerView?.findViewHolderForAdapterPosition(0) != null }
        select.fragment!!.recyclerView!!.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val activity = Robolectric.buildActivity(WPSPreviewActivity::class.java, shadowOf(select).nextStartedActivity).setup().get()
        waitUntil { activity.fileReady }

        activity.findViewById<View>(R.id.tv_wps_convert).performClick()
        waitUntil { !activity.isConverting && ShadowToast.getTextOfLatestToast() != null }

        // The screen shows where the PDF was saved.
        val pdf = File(ShadowToast.getTextOfLatestToast().toString())
        assertTrue(pdf.path, pdf.path.contains("Documents/ACE Scanner/Word/letter"))
        Loader.loadPDF(pdf).use {
            assertEquals(2, it.numberOfPages)
            // The pages' text is drawn as glyph outlines: it is read back from the rendered pages.
            val text = (0..1).joinToString("\n") { page -> readText(PDFRenderer(it).renderImageWithDPI(page, 200f)) }
            assertTrue(text, text.contains("Line 1 of the letter") && text.contains("Line 119 of the letter"))
        }
    }

    /**
     * The PDF canvas that Word pages are drawn on keeps the page's transform through a translucent
     * layer (header and footer frames) and through a restore to a save count.
     */
    @Test
    fun pdfCanvasKeepsTheTransformThroughLayersAndRestoreToCount() {
        val pdf = PdfDocument(app, app.cacheDir.path, File(app.cacheDir, "out.pdf").path)
        val canvas = LayoutCanvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888), pdf)
        fun shiftX() = FloatArray(9).also { canvas.currentMatrix().getValues(it) }[Matrix.MTRANS_X]
        canvas.save()
        canvas.translate(5f, 0f)
        canvas.saveLayerAlpha(0f, 0f, 100f, 100f, 0x50)
        canvas.translate(7f, 0f)
        canvas.restore()
        assertEquals(5f, shiftX(), 0f)
        val count = canvas.save()
        canvas.translate(7f, 0f)
        canvas.restoreToCount(count)
        assertEquals(5f, shiftX(), 0f)
    }

    /** Spreadsheets, presentations, text and CSV files open in their preview screens and show their text. */
    @Test
    fun otherOfficeFilesAreShown() {
        val xlsx = File(app.cacheDir, "sheet.xlsx")
        XSSFWorkbook().use { book ->
            book.createSheet("Sales").createRow(0).apply { createCell(0).setCellValue("Apples"); createCell(1).setCellValue(12.0) }
            xlsx.outputStream().use { book.write(it) }
        }
        assertTrue(shownText(open(ExcelPreviewActivity::class.java, xlsx)).startsWith("Apples\t12"))

        val pptx = File(app.cacheDir, "talk.pptx")
        XMLSlideShow().use { show ->
            show.createSlide().createTextBox().setText("Quarterly review")
            pptx.outputStream().use { show.write(it) }
        }
        assertTrue(shownText(open(PPTPreviewActivity::class.java, pptx)).contains("Quarterly review"))

        val csv = File(app.cacheDir, "list.csv").apply { writeText("name,count\npears,3\n") }
        assertTrue(shownText(open(ExcelPreviewActivity::class.java, csv)).contains("pears"))
        val txt = File(app.cacheDir, "note.txt").apply { writeText("A plain note\nsecond line\n") }
        assertTrue(shownText(open(WPSPreviewActivity::class.java, txt)).startsWith("A plain note\nsecond line"))
    }

    /** The text that tesseract reads in [image]. */
    private fun readText(image: java.awt.image.BufferedImage): String {
        val png = File.createTempFile("page", ".png").also { javax.imageio.ImageIO.write(image, "png", it) }
        val ocr = ProcessBuilder("tesseract", png.path, "stdout").redirectErrorStream(true).start()
        return ocr.inputStream.bufferedReader().readText().also { ocr.waitFor() }
    }

    /** The dark pixels of [view] as the screen draws it: text drawn on the white page. */
    private fun textPixels(activity: BaseWpsActivity, view: View): Int {
        val root = activity.window.decorView
        val shot = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(shot))
        val at = IntArray(2).also { view.getLocationInWindow(it) }
        var dark = 0
        for (y in at[1] until at[1] + view.height) for (x in at[0] until at[0] + view.width) {
            val c = shot.getPixel(x, y)
            if (Color.red(c) + Color.green(c) + Color.blue(c) < 300) dark++
        }
        return dark
    }

    /**
     * From the main screen's Import files tool, two files of each kind in Download open in their
     * screens, which draw the pages (text on the page, current/total in the bottom bar, also after
     * a swipe to the next page); a damaged file shows the open error.
     */
    @Test
    @Config(qualifiers = "w393dp-h851dp-xxhdpi")
    fun officeFilesFromHomeDrawTheirPages() {
        ToolsDevice.grantFiles(app)
        val download = File(Environment.getExternalStorageDirectory(), "Download").apply { mkdirs() }
        fun docx(name: String, lines: Int) = File(download, name).also { f -> XWPFDocument().use { d -> repeat(lines) { d.createParagraph().createRun().setText("Line $it of $name") }; f.outputStream().use(d::write) } }
        fun xlsx(name: String) = File(download, name).also { f -> XSSFWorkbook().use { b -> b.createSheet("S").createRow(0).createCell(0).setCellValue("Cell of $name"); f.outputStream().use(b::write) } }
        fun pptx(name: String) = File(download, name).also { f -> XMLSlideShow().use { s -> s.createSlide().createTextBox().setText("Slide of $name"); f.outputStream().use(s::write) } }
        val pages = mapOf(docx("letter.docx", 3) to 1, docx("report.docx", 200) to 4, xlsx("sales.xlsx") to 1, xlsx("stock.xlsx") to 1,
            pptx("talk.pptx") to 1, pptx("deck.pptx") to 1)
        // A damaged file: the first 300 bytes of a Word file.
        val broken = File(download, "broken.docx").apply { writeBytes(java.io.ByteArrayOutputStream().also { out -> XWPFDocument().use { it.write(out) } }.toByteArray().copyOf(300)) }

        val screen = ToolsDevice.importFiles(7)
        for ((file, count) in pages) {
            val viewer = ToolsDevice.open<BaseWpsActivity>(screen, file)
            ToolsDevice.settleUntil(15) { viewer.fileReady }
            ToolsDevice.settle(1)
            val pageList = viewer.findViewById<WPSViewerScrollHandleInter>(R.id.scroll_handle_inter).listView
            assertTrue(file.name, textPixels(viewer, pageList) > 50)
            val bar = viewer.findViewById<ViewGroup>(R.id.ll_bottom_bar)
            fun barText() = (0 until bar.childCount).joinToString("") { (bar.getChildAt(it) as TextView).text }
            if (bar.visibility == View.VISIBLE) {
                assertEquals(file.name, "1/$count", barText())
            }
            if (file.name == "report.docx") {
                // A flick up (70 px each 20 ms) moves on a page or two, not to the end; the bar
                // reads the page shown, then the total.
                val down = SystemClock.uptimeMillis()
                fun touch(action: Int, step: Int) = pageList.dispatchTouchEvent(MotionEvent.obtain(down,
                    SystemClock.uptimeMillis(), action, pageList.width / 2f, pageList.height * 0.9f - 70f * step, 0))
                touch(MotionEvent.ACTION_DOWN, 0)
                for (step in 1..6) {
                    shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20))
                    touch(if (step < 6) MotionEvent.ACTION_MOVE else MotionEvent.ACTION_UP, step)
                }
                ToolsDevice.settle(2)
                assertTrue("${pageList.currentIndex}", pageList.currentIndex in 1 until count - 1)
                assertEquals(file.name, "${pageList.currentIndex + 1}/$count", barText())
            }
        }
        val viewer = ToolsDevice.open<BaseWpsActivity>(screen, broken)
        ToolsDevice.settleUntil(10) { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(app.getString(R.string.open_err), ShadowToast.getTextOfLatestToast().toString())
        assertTrue(viewer.findViewById<WPSViewerScrollHandleInter>(R.id.scroll_handle_inter).listView == null)
    }
}
