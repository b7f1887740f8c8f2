package app.wps.preview

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Environment
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import app.misc.CursorState
import model.AttributeUtil
import org.apache.poi.xwpf.usermodel.ParagraphAlignment
import org.apache.poi.xwpf.usermodel.XWPFDocument
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.main.tools.ToolsDevice
import zalrorio.scan.pdf.scanner.free.wps.widget.WPSTextEditUndoRedoView
import zalrorio.scan.pdf.scanner.free.wps.WPSPreviewDrateTroActivity
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class WordEditTest {

    private val app = RuntimeEnvironment.getApplication()

    private fun waitUntil(done: () -> Boolean) {
        testing.MainLooper.runUntil(15, null, done)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** A one-paragraph "Dear reader" .docx (all [bold] if asked), or the one [write] makes, written to [file], opened as the app opens it, in edit mode. */
    private fun openForEditing(
        file: File,
        bold: Boolean = false,
        write: (XWPFDocument) -> Unit = { it.createParagraph().createRun().apply { isBold = bold }.setText("Dear reader") }
    ): WPSPreviewDrateTroActivity {
        XWPFDocument().use { doc ->
            write(doc)
            file.outputStream().use { doc.write(it) }
        }
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        WPSPreviewDrateTroActivity.start(host, file.path)
        val activity = Robolectric.buildActivity(WPSPreviewDrateTroActivity::class.java, shadowOf(host).nextStartedActivityForResult.intent).setup().get()
        waitUntil { activity.fileReady }
        activity.applyViewMode("bar")
        return activity
    }

    /** Typed text, undone and redone, is saved into the .docx by the edit module. */
    @Test
    fun typedTextIsSavedToTheDocx() {
        val file = File(app.cacheDir, "letter.docx")
        val activity = openForEditing(file)
        val printWord = activity.pageController!!.word.printWord
        // PrintWord's edit events: 16 undo, 17 redo, 15 save.
        fun event(type: Int) = printWord.handleAction(printWord, null, null, 0f, 0f, type.toByte(), 0f)
        printWord.setCursorOffset(11L, true)

        printWord.listView.inputListener.insertText(" and friend")
        shadowOf(Looper.getMainLooper()).idle()
        val doc = activity.pageController!!.word.document
        assertEquals("Dear reader and friend\n", doc.getText(0, doc.length))
        event(16)
        waitUntil { doc.getText(0, doc.length) == "Dear reader\n" }
        assertEquals("Dear reader\n", doc.getText(0, doc.length))
        event(17)
        waitUntil { doc.getText(0, doc.length) != "Dear reader\n" }
        assertEquals("Dear reader and friend\n", doc.getText(0, doc.length))

        event(15)
        waitUntil { XWPFDocument(file.inputStream()).use { it.paragraphs[0].text } != "Dear reader" }
        XWPFDocument(file.inputStream()).use { assertEquals("Dear reader and friend", it.paragraphs[0].text) }
    }

    /** Text typed at the very start of a paragraph is taken out again by undo, nothing else, and redo puts it back. */
    @Test
    fun undoOfTextTypedAtParagraphStart() {
        val file = File(app.cacheDir, "start.docx")
        val activity = openForEditing(file)
        val printWord = activity.pageController!!.word.printWord
        printWord.setCursorOffset(0L, true)

        printWord.listView.inputListener.insertText("Hi ")
        shadowOf(Looper.getMainLooper()).idle()
        val doc = activity.pageController!!.word.document
        assertEquals("Hi Dear reader\n", doc.getText(0, doc.length))
        printWord.handleAction(printWord, null, null, 0f, 0f, 16.toByte(), 0f)
        waitUntil { doc.getText(0, doc.length) != "Hi Dear reader\n" }
        assertEquals("Dear reader\n", doc.getText(0, doc.length))
        printWord.handleAction(printWord, null, null, 0f, 0f, 17.toByte(), 0f)
        waitUntil { doc.getText(0, doc.length) != "Dear reader\n" }
        assertEquals("Hi Dear reader\n", doc.getText(0, doc.length))
    }

    /** Text typed at the very start of a bold paragraph is saved bold, as the paragraph's text is. */
    @Test
    fun textTypedAtABoldParagraphStartIsSavedBold() {
        val file = File(app.cacheDir, "bold.docx")
        val activity = openForEditing(file, bold = true)
        val printWord = activity.pageController!!.word.printWord
        printWord.setCursorOffset(0L, true)
        printWord.listView.inputListener.insertText("Hi ")
        shadowOf(Looper.getMainLooper()).idle()
        printWord.handleAction(printWord, null, null, 0f, 0f, 15.toByte(), 0f)
        waitUntil { XWPFDocument(file.inputStream()).use { it.paragraphs[0].text } != "Dear reader" }
        XWPFDocument(file.inputStream()).use { doc ->
            assertEquals("Hi Dear reader", doc.paragraphs[0].text)
            assertTrue(doc.paragraphs[0].runs.all { it.isBold })
        }
    }

    /** The edit bar's bold button makes the selected word bold, and the save writes it into the .docx. */
    @Test
    fun boldSelectionIsSavedToTheDocx() {
        val file = File(app.cacheDir, "note.docx")
        val activity = openForEditing(file)
        val word = activity.pageController!!.word
        word.highlight.setSelectStart(0L)
        word.highlight.setSelectEnd(4L)

        TextStyleListener(activity).onBoldClick()
        shadowOf(Looper.getMainLooper()).idle()
        word.printWord.handleAction(word.printWord, null, null, 0f, 0f, 15.toByte(), 0f)
        waitUntil { XWPFDocument(file.inputStream()).use { d -> d.paragraphs[0].runs.any { it.isBold } } }

        XWPFDocument(file.inputStream()).use { doc ->
            val runs = doc.paragraphs[0].runs
            assertEquals("Dear reader", doc.paragraphs[0].text)
            assertEquals("Dear", runs.filter { it.isBold }.joinToString("") { it.text() })
        }
    }

    /** A size set on the selected word can be undone, not redone, on the undo bar; undo puts the old size back. */
    @Test
    fun textSizeSetOnASelectionIsUndoneToTheOldSize() {
        val activity = openForEditing(File(app.cacheDir, "size.docx"))
        val word = activity.pageController!!.word
        val printWord = word.printWord
        word.highlight.setSelectStart(0L)
        word.highlight.setSelectEnd(4L)
        val before = printWord.getAttributeDelta(1L)
        printWord.handleAction(printWord, null, null, 0f, 0f, 27.toByte(), 30f)
        shadowOf(Looper.getMainLooper()).idle()
        val bar = activity.findViewById<WPSTextEditUndoRedoView>(R.id.wps_undo_redo)
        assertTrue(bar.canWithdraw && !bar.canRestore)
        assertEquals(30f, printWord.getAttributeDelta(1L))
        printWord.handleAction(printWord, null, null, 0f, 0f, 16.toByte(), 0f)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(before, printWord.getAttributeDelta(1L))
    }

    /** A size set on the selected word is saved into the .docx as that word's size, changing nothing else. */
    @Test
    fun textSizeSetOnASelectionIsSavedToTheDocx() {
        val file = File(app.cacheDir, "sized.docx")
        val activity = openForEditing(file, bold = true)
        val word = activity.pageController!!.word
        word.highlight.setSelectStart(0L)
        word.highlight.setSelectEnd(4L)
        word.printWord.handleAction(word.printWord, null, null, 0f, 0f, 27.toByte(), 30f)
        shadowOf(Looper.getMainLooper()).idle()
        word.printWord.handleAction(word.printWord, null, null, 0f, 0f, 15.toByte(), 0f)
        waitUntil { XWPFDocument(file.inputStream()).use { d -> d.paragraphs[0].runs.size > 1 } }
        XWPFDocument(file.inputStream()).use { doc ->
            val runs = doc.paragraphs[0].runs
            assertEquals("Dear", runs.filter { it.fontSizeAsDouble == 30.0 }.joinToString("") { it.text() })
            assertTrue(runs.all { it.isBold })
        }
    }

    /** Making the selected word's text larger is undone to the old size. */
    @Test
    fun undoOfALargerTextSizeRestoresTheOldSize() {
        val activity = openForEditing(File(app.cacheDir, "larger.docx"))
        val word = activity.pageController!!.word
        val printWord = word.printWord
        word.highlight.setSelectStart(0L)
        word.highlight.setSelectEnd(4L)
        val before = printWord.getAttributeDelta(1L)
        printWord.handleAction(printWord, null, null, 0f, 0f, 28.toByte(), 1f)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(before + 1f, printWord.getAttributeDelta(1L))
        printWord.handleAction(printWord, null, null, 0f, 0f, 16.toByte(), 0f)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(before, printWord.getAttributeDelta(1L))
    }

    /** Text typed right after a struck-through word is struck through too. */
    @Test
    fun textTypedAfterStruckTextIsStruck() {
        val activity = openForEditing(File(app.cacheDir, "struck.docx"))
        val word = activity.pageController!!.word
        val printWord = word.printWord
        word.highlight.setSelectStart(0L)
        word.highlight.setSelectEnd(4L)
        printWord.handleAction(printWord, null, null, 0f, 0f, 11.toByte(), 0f)
        shadowOf(Looper.getMainLooper()).idle()
        printWord.handleAction(printWord, null, null, 0f, 0f, 18.toByte(), 0f)
        printWord.setCursorOffset(4L, true)
        printWord.listView.inputListener.insertText("s")
        shadowOf(Looper.getMainLooper()).idle()
        val doc = word.document
        assertEquals("Dears reader\n", doc.getText(0, doc.length))
        assertTrue(AttributeUtil.isStrike(doc.getParagraph(4L).attribute, doc.getLeaf(4L).attribute))
    }

    /** The highlight button takes the highlight off the selected word again, and the save writes it without. */
    @Test
    fun highlightTakenOffASelectionIsSavedWithoutIt() {
        val file = File(app.cacheDir, "marked.docx")
        val activity = openForEditing(file)
        val word = activity.pageController!!.word
        val printWord = word.printWord
        word.highlight.setSelectStart(0L)
        word.highlight.setSelectEnd(4L)
        printWord.applyHighlight(Color.YELLOW)
        shadowOf(Looper.getMainLooper()).idle()
        // The selection's font info, read as a finished selection reads it, then the button.
        printWord.getFontInfoFromSelection(word.highlight)
        printWord.handleAction(printWord, null, null, 0f, 0f, 14.toByte(), 0f)
        shadowOf(Looper.getMainLooper()).idle()
        val length = file.length()
        printWord.handleAction(printWord, null, null, 0f, 0f, 15.toByte(), 0f)
        waitUntil { file.length() != length && !printWord.saving }
        XWPFDocument(file.inputStream()).use { doc ->
            assertEquals("Dear reader", doc.paragraphs[0].text)
            assertTrue(doc.paragraphs[0].runs.none { it.isHighlighted })
        }
    }

    /** Cutting from one paragraph into the centred next one and undoing the cut gives each paragraph its alignment back. */
    @Test
    fun undoOfACutAcrossParagraphsRestoresTheirAlignment() {
        val activity = openForEditing(File(app.cacheDir, "centred.docx")) { doc ->
            doc.createParagraph().createRun().setText("Dear reader")
            doc.createParagraph().apply { alignment = ParagraphAlignment.CENTER }.createRun().setText("Kind regards")
        }
        val word = activity.pageController!!.word
        val doc = word.document
        word.highlight.setSelectStart(5L)
        word.highlight.setSelectEnd(17L)
        TextEditAction(activity, 1).invoke()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Dear regards\n", doc.getText(0, doc.length))
        word.printWord.handleAction(word.printWord, null, null, 0f, 0f, 16.toByte(), 0f)
        waitUntil { doc.getText(0, doc.length) != "Dear regards\n" }
        assertEquals("Dear reader\nKind regards\n", doc.getText(0, doc.length))
        assertEquals(listOf(0, 1), listOf(0L, 12L).map { AttributeUtil.getParaAlign(doc.getParagraph(it).attribute) })
    }

    /** The bullet button puts each selected paragraph in the list, an empty one too; undo takes them all out, redo puts them back. */
    @Test
    fun bulletListTakesInAnEmptyParagraph() {
        val activity = openForEditing(File(app.cacheDir, "bullets.docx")) { doc ->
            listOf("Dear reader", "", "Kind regards").forEach { doc.createParagraph().createRun().setText(it) }
        }
        val word = activity.pageController!!.word
        val printWord = word.printWord
        fun inList() = listOf(0L, 12L, 13L).map { AttributeUtil.getListId(word.document.getParagraph(it).attribute) >= 0 }
        // A selection stands without a caret.
        CursorState.getInstance().setOffset(-1L, true)
        word.highlight.setSelectStart(0L)
        word.highlight.setSelectEnd(25L)
        printWord.handleAction(printWord, null, null, 0f, 0f, 34.toByte(), 0f)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(true, true, true), inList())
        printWord.handleAction(printWord, null, null, 0f, 0f, 16.toByte(), 0f)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(false, false, false), inList())
        printWord.handleAction(printWord, null, null, 0f, 0f, 17.toByte(), 0f)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(true, true, true), inList())
    }

    /** With the paragraphs around an empty one bulleted, the bullet button over all three bullets the empty one rather than clearing the list. */
    @Test
    fun bulletButtonOverBulletsAroundAnEmptyParagraphBulletsItToo() {
        val activity = openForEditing(File(app.cacheDir, "around.docx")) { doc ->
            listOf("Dear reader", "", "Kind regards").forEach { doc.createParagraph().createRun().setText(it) }
        }
        val word = activity.pageController!!.word
        val printWord = word.printWord
        CursorState.getInstance().setOffset(-1L, true)
        for ((start, end) in listOf(0L to 11L, 13L to 25L, 0L to 25L)) {
            word.highlight.setSelectStart(start)
            word.highlight.setSelectEnd(end)
            printWord.handleAction(printWord, null, null, 0f, 0f, 34.toByte(), 0f)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertTrue(listOf(0L, 12L, 13L).all { AttributeUtil.getListId(word.document.getParagraph(it).attribute) >= 0 })
    }

    /**
     * From the main screen's Import files tool: the Word screen's Edit shows the edit bars, a tap
     * in the second paragraph puts the caret there, typed text goes in at the caret and Save
     * writes it there in the .docx, keeping the other paragraphs.
     */
    @Test
    @Config(qualifiers = "w393dp-h851dp-xxhdpi")
    fun textTypedInTheSecondParagraphIsSavedWhereTyped() {
        ToolsDevice.grantFiles(app)
        val file = File(File(Environment.getExternalStorageDirectory(), "Download").apply { mkdirs() }, "letter.docx")
        val paragraphs = listOf("Dear reader, first paragraph.", "Second paragraph of the letter.", "Kind regards")
        XWPFDocument().use { doc ->
            paragraphs.forEach { doc.createParagraph().createRun().setText(it) }
            file.outputStream().use { doc.write(it) }
        }
        val activity = ToolsDevice.open<WPSPreviewDrateTroActivity>(ToolsDevice.importFiles(1), file)
        ToolsDevice.settleUntil(15) { activity.scrollHandle2?.listView?.getCurrentPageView() != null }
        activity.findViewById<View>(R.id.tv_wps_edit).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.ll_wps_edit_bars).visibility)

        // A tap on the second line of the page, in its text (the page's margin is 96 px).
        val list = activity.scrollHandle2!!.listView
        val page = list.getCurrentPageView()!!
        val x = page.left + 150 * list.zoom
        val y = page.top + 118 * list.zoom
        val time = SystemClock.uptimeMillis()
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0))
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0))
        waitUntil { CursorState.getInstance().cursorOffset > 30 }
        val at = (CursorState.getInstance().cursorOffset - 30).toInt()
        assertTrue("caret at $at", at in 1 until paragraphs[1].length)
        val keyboard = list.onCreateInputConnection(EditorInfo())
        "new ".forEach { keyboard.commitText(it.toString(), 1) }
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.findViewById<WPSTextEditUndoRedoView>(R.id.wps_undo_redo).canWithdraw)

        val length = file.length()
        activity.findViewById<View>(R.id.tv_wps_save).performClick()
        waitUntil { file.length() != length && !activity.pageController!!.word.printWord.saving }
        XWPFDocument(file.inputStream()).use { doc ->
            val expected = paragraphs.toMutableList().apply { this[1] = this[1].substring(0, at) + "new " + this[1].substring(at) }
            assertEquals(expected, doc.paragraphs.map { it.text })
        }
    }
}
