/*
 * Writes small documents to disk and reads them back through DOCXReader, TXTReader and CSVReader,
 * then checks the WPDocument model each reader builds. The DOCX cases build content with the POI
 * usermodel and write it to a temporary folder. They then query the model by character offset for
 * paragraphs, leaves, table cells and header areas, and decode the packed attributes through
 * AttributeUtil. The text cases cover line splitting, CSV quoting, the finish flag and content
 * search. They also check that reading the model of an aborted reader throws.
 */
package com.google.android.spw.fc.doc

import android.app.Application
import app.document.StyleManager
import app.layout.box.TableStyle
import app.layout.table.TableElement
import app.layout.table.TableRow
import com.google.android.spw.system.AbortReaderError
import model.AttributeUtil
import org.apache.poi.wp.usermodel.HeaderFooterType
import org.apache.poi.xwpf.usermodel.ParagraphAlignment
import org.apache.poi.xwpf.usermodel.XWPFDocument
import org.apache.poi.xwpf.usermodel.XWPFStyle
import org.apache.poi.xwpf.usermodel.XWPFTableCell
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTStyle
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STTabJc
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STTabTlc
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
import java.math.BigInteger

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

        // The reader parses the file when it is constructed, and the model is cast to WPDocument.
        val model = DOCXReader(null, file.path, false, false).model as WPDocument

        // There are four main-area paragraphs: the title, the second line and the two cells of the
        // one-row table. The header text is not among them.
        assertEquals(4, model.getParagraphCount(0L))
        // Each paragraph ends in "\n", and the empty first cell adds a bare "\n". By offset, "Dear
        // reader\n" is 0 to 11, "Second line\n" is 12 to 23, the empty cell is 24 and "cell\n" is
        // 25 to 29.
        assertEquals("Dear reader\nSecond line\n\ncell\n", model.getText(0, model.length))
        val title = model.getParagraph(0L)
        // Centred alignment reads back as 1.
        assertEquals(1, AttributeUtil.getParaAlign(title.attribute))
        // Offset 2 falls inside the bold 16-point run. Bold and size are resolved from the
        // paragraph and leaf attributes together.
        val leaf = model.getLeaf(2L)
        assertTrue(AttributeUtil.isBold(title.attribute, leaf.attribute))
        assertEquals(16f, AttributeUtil.getFontSize(title.attribute, leaf.attribute), 0f)
        assertEquals(1, model.getParagraphIndex(13L))
        // Offset 26 lies in "cell", and the table is the third body element (index 2) after the
        // two paragraphs.
        assertEquals(2, model.getPoiIndex(26L))
        assertEquals(0, AttributeUtil.getTableLevel(model.getParagraph(26L).attribute))
        assertEquals(1, model.getTables(0L).size)
        // Offset 26 is row 0, column 1, while offset 13 lies outside any table, so its column is
        // -1 and its table level also reads -1.
        assertEquals(0, model.getRow(26L))
        assertEquals(1, model.getColumn(26L))
        assertEquals(-1, model.getColumn(13L))
        assertEquals(-1, AttributeUtil.getTableLevel(model.getParagraph(13L).attribute))
        // Header area index 1 holds the DEFAULT header, whose text sits at its own offsets. No
        // footer was created, so the footer lookup gives null.
        val header = model.getHeaderFooter(WPDocument.HEADER_AREA, 1)
        assertEquals("Head\n", model.getText(header.startOffset, header.endOffset))
        assertEquals(null, model.getHeaderFooter(WPDocument.FOOTER_AREA, 1))
    }

    @Test
    fun readsTabStopsStylesAndCellLayoutOfADocx() {
        val file = File(folder.root, "tabs.docx")
        XWPFDocument().use { doc ->
            val style = CTStyle.Factory.newInstance()
            style.styleId = "Indented"
            // Tab positions are in twips. 2880 twips is two inches, and the paragraph's own tab at
            // 1440 is one inch.
            style.addNewPPr().addNewTabs().addNewTab().apply { setVal(STTabJc.LEFT); pos = BigInteger.valueOf(2880) }
            doc.createStyles().addStyle(XWPFStyle(style))
            val para = doc.createParagraph()
            para.style = "Indented"
            (para.ctp.pPr ?: para.ctp.addNewPPr()).addNewTabs().addNewTab().apply { setVal(STTabJc.LEFT); pos = BigInteger.valueOf(1440); leader = STTabTlc.DOT }
            para.createRun().setText("a\tb")
            val cell = doc.createTable(1, 1).getRow(0).getCell(0)
            cell.setWidth("2880")
            cell.verticalAlignment = XWPFTableCell.XWPFVertAlign.BOTTOM
            file.outputStream().use { doc.write(it) }
        }

        val model = DOCXReader(null, file.path, false, false).model as WPDocument

        val attr = model.getParagraph(0L).attribute
        // 1440 twips reads as 96 and 2880 as 192, so one inch maps to 96 units. The DOT leader
        // reads as 1.
        assertEquals(listOf(96), attr.tabStops.toList())
        assertEquals(1, attr.getTabLeader(0))
        // The paragraph's style id is taken from its attribute value array and resolved through
        // the shared StyleManager.
        val style = StyleManager.instance.getStyle(attr.values[attr.indexOf(AttributeUtil.PARA_STYLE_ID.toInt())])
        assertEquals(listOf(192), style!!.attributes.tabStops.toList())
        val cell = ((model.getTables(0L).get(0) as TableElement).rows.get(0) as TableRow).cells.get(0).attribute
        val cellStyle = TableStyle()
        AttributeUtil.readTableStyle(cellStyle, cell)
        // The cell width string "2880" converts the same way as the tabs, to 192, and bottom
        // vertical alignment reads as 2.
        assertEquals(192, cellStyle.cellWidth)
        assertEquals(2, AttributeUtil.getVerticalAlign(cell))
    }

    @Test
    fun readsATextFileLineByLine() {
        // The leading byte order mark is absent from the model text. The file has no final
        // newline, yet every paragraph in the model ends with "\n".
        val file = File(folder.root, "notes.txt").apply { writeText("\uFEFFfirst\nsecond") }
        val reader = TXTReader(null, file.path, null)

        val model = reader.model as WPDocument

        assertEquals(2, model.getParagraphCount(0L))
        assertEquals("second\n", model.getParagraph(1, 0L).text)
        assertEquals("first\nsecond\n", model.getText(0, model.length))
        assertTrue(reader.isReaderFinish)
        // searchContent scans the file on disk for a substring, and "cond" is found inside
        // "second".
        assertTrue(reader.searchContent(file, "cond"))
        assertFalse(reader.searchContent(file, "third"))
    }

    @Test
    fun readsACsvFileRecordByRecord() {
        // The second record has a quoted comma, doubled quotes, and a line break inside quotes.
        val file = File(folder.root, "table.csv").apply { writeText("name,note\n\"Smith, J\",\"say \"\"hi\"\"\nthen go\"\n") }
        val reader = CSVReader(null, file.path, null)

        val model = reader.model as WPDocument

        // Fields are joined with tabs, the quoted comma stays in its field, "" becomes a single
        // quote and the quoted line break stays as "\n".
        assertEquals("name\tnote\nSmith, J\tsay \"hi\"\nthen go\n", model.getText(0, model.length))
        assertTrue(reader.isReaderFinish)
    }

    @Test(expected = AbortReaderError::class)
    fun anAbortedReaderStops() {
        val file = File(folder.root, "notes.txt").apply { writeText("first") }
        val reader = TXTReader(null, file.path, null)
        // Reading the model after abortReader throws AbortReaderError, which the expected
        // attribute counts as a pass.
        reader.abortReader()
        reader.model
    }
}
