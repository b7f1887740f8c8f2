package app.wps.preview

import android.app.Activity
import android.content.Intent
import android.os.Looper
import org.apache.poi.xwpf.usermodel.XWPFDocument
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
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

    /** A one-paragraph "Dear reader" .docx written to [file], opened as the app opens it, in edit mode. */
    private fun openForEditing(file: File): WPSPreviewDrateTroActivity {
        XWPFDocument().use { doc ->
            doc.createParagraph().createRun().setText("Dear reader")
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
}
