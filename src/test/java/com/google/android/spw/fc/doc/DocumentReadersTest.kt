package com.google.android.spw.fc.doc

import android.app.Application
import com.google.android.spw.system.AbortReaderError
import model.AttributeUtil
import org.apache.poi.wp.usermodel.HeaderFooterType
import org.apache.poi.xwpf.usermodel.ParagraphAlignment
import org.apache.poi.xwpf.usermodel.XWPFDocument
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import wp.WPDocument
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DocumentReadersTest {

    @get:Rule
    val folder = TemporaryFolder()

    @Test
    fun readsADocxIntoParagraphsWithTheirFormats() {
        val file = File(folder.root, "letter.docx")
        XWPFDocument().use { doc ->
            val title = doc.createParagraph()
            title.alignment = ParagraphAlignment.CENTER
            title.createRun().apply { setText("Dear reader"); isBold = true; fontSize = 16 }
            doc.createParagraph().createRun().setText("Second line")
            doc.createTable(1, 2).getRow(0).getCell(1).setText("cell")
            doc.createHeader(HeaderFooterType.DEFAULT).createParagraph().createRun().setText("Head")
            file.outputStream().use { doc.write(it) }
        }

        val model = DOCXReader(null, file.path, false, false).model as WPDocument

        assertEquals(4, model.getParagraphCount(0L))
        assertEquals("Dear reader\nSecond line\n\ncell\n", model.getText(0, model.length))
        val title = model.getParagraph(0L)
        assertEquals(1, AttributeUtil.getParaAlign(title.attribute))
        val leaf = model.getLeaf(2L)
        assertTrue(AttributeUtil.isBold(title.attribute, leaf.attribute))
        assertEquals(16f, AttributeUtil.getFontSize(title.attribute, leaf.attribute), 0f)
        assertEquals(1, model.getParagraphIndex(13L))
        assertEquals(2, model.getPoiIndex(26L))
        assertEquals(0, AttributeUtil.getTableLevel(model.getParagraph(26L).attribute))
        assertEquals(1, model.getTables(0L).size)
        assertEquals(0, model.getRow(26L))
        assertEquals(1, model.getColumn(26L))
        assertEquals(-1, model.getColumn(13L))
        assertEquals(-1, AttributeUtil.getTableLevel(model.getParagraph(13L).attribute))
        val header = model.getHeaderFooter(WPDocument.HEADER_AREA, 1)
        assertEquals("Head\n", model.getText(header.startOffset, header.endOffset))
        assertEquals(null, model.getHeaderFooter(WPDocument.FOOTER_AREA, 1))
    }

    @Test
    fun readsATextFileLineByLine() {
        val file = File(folder.root, "notes.txt").apply { writeText("\uFEFFfirst\nsecond") }
        val reader = TXTReader(null, file.path, null)

        val model = reader.model as WPDocument

        assertEquals(2, model.getParagraphCount(0L))
        assertEquals("second\n", model.getParagraph(1, 0L).text)
        assertEquals("first\nsecond\n", model.getText(0, model.length))
        assertTrue(reader.isReaderFinish)
        assertTrue(reader.searchContent(file, "cond"))
        assertFalse(reader.searchContent(file, "third"))
    }

    @Test
    fun readsACsvFileRecordByRecord() {
        val file = File(folder.root, "table.csv").apply { writeText("name,note\n\"Smith, J\",\"say \"\"hi\"\"\nthen go\"\n") }
        val reader = CSVReader(null, file.path, null)

        val model = reader.model as WPDocument

        assertEquals("name\tnote\nSmith, J\tsay \"hi\"\nthen go\n", model.getText(0, model.length))
        assertTrue(reader.isReaderFinish)
    }

    @Test(expected = AbortReaderError::class)
    fun anAbortedReaderStops() {
        val file = File(folder.root, "notes.txt").apply { writeText("first") }
        val reader = TXTReader(null, file.path, null)
        reader.abortReader()
        reader.model
    }
}
