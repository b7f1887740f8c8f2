/*
 * Drives ZjPDFCore against PDFs made with PDFBox in a temporary folder. It covers page count and
 * size, drawing into a bitmap, text search and password checks. It also covers ink annotations
 * saved to a new file, merging, compressing an encrypted file, and placing, moving and deleting an
 * image. Most tests call countPages before editing. Coordinates in the assertions are page points
 * with the origin at the top left, as the search and image results show.
 */
package lib.zj.pdfeditor

import android.app.Application
import android.graphics.Bitmap
import android.graphics.Color
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.apache.pdfbox.pdmodel.PDPageContentStream
import org.apache.pdfbox.pdmodel.common.PDRectangle
import org.apache.pdfbox.pdmodel.encryption.AccessPermission
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy
import org.apache.pdfbox.pdmodel.font.PDType1Font
import org.apache.pdfbox.pdmodel.font.Standard14Fonts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ZjPDFCoreTest {
    @get:Rule
    val folder = TemporaryFolder()

    /** Two A4 pages, "Hello PDF" written in black at the top left of the first. */
    private fun samplePdf(password: String? = null, name: String = "sample.pdf"): File {
        val file = folder.newFile(name)
        PDDocument().use { doc ->
            val first = PDPage(PDRectangle.A4)
            doc.addPage(first)
            doc.addPage(PDPage(PDRectangle.A4))
            PDPageContentStream(doc, first).use {
                it.beginText()
                it.setFont(PDType1Font(Standard14Fonts.FontName.HELVETICA), 24f)
                // The baseline sits 80 points below the top of the 842-point page and 50 points
                // from the left edge.
                it.newLineAtOffset(50f, PDRectangle.A4.height - 80f)
                it.showText("Hello PDF")
                it.endText()
            }
            // The same string is used as both user and owner password, with default permissions.
            if (password != null) doc.protect(StandardProtectionPolicy(password, password, AccessPermission()))
            doc.save(file)
        }
        return file
    }

    @Test
    fun opensAPdfCountsAndDrawsItsPagesAndFindsItsText() {
        val core = ZjPDFCore(RuntimeEnvironment.getApplication(), samplePdf().path)
        assertEquals(2, core.countPages())
        val size = core.getPageSize(0)
        // A4 is about 595 by 842 points, checked within 1 point.
        assertEquals(595f, size.x, 1f)
        assertEquals(842f, size.y, 1f)

        // 298 by 421 is about half of 595 by 842. Drawing the full page into it halves the scale,
        // putting the text baseline near 40 pixels down.
        val bitmap = Bitmap.createBitmap(298, 421, Bitmap.Config.ARGB_8888)
        core.drawPage(bitmap, 0, 298, 421, 0, 0, 298, 421, null)
        // The top 60 rows take in the text line and the white margin around it.
        val pixels = IntArray(298 * 60)
        bitmap.getPixels(pixels, 0, 298, 0, 0, 298, 60)
        assertTrue("the text is drawn dark on white", pixels.any { Color.red(it) < 100 })
        assertTrue("white around it", pixels.count { Color.red(it) > 240 && Color.blue(it) > 240 } > pixels.size / 2)

        val hits = core.searchPage(0, "hello")
        assertEquals(1, hits.size)
        // Left near 50 and bottom near the 80-point baseline match the text position measured from
        // the top edge.
        assertTrue(hits[0].left in 45f..60f && hits[0].bottom in 70f..90f)
        assertEquals(0, core.searchPage(1, "hello").size)
        core.onDestroy()
    }

    @Test
    fun aProtectedPdfOpensOnlyWithItsPassword() {
        val core = ZjPDFCore(RuntimeEnvironment.getApplication(), samplePdf("s3cret").path)
        assertTrue(core.needsPassword())
        assertFalse(core.authenticatePassword("wrong"))
        assertTrue(core.authenticatePassword("s3cret"))
        assertEquals(2, core.countPages())
    }

    @Test
    fun savesAnInkStrokeToANewFile() {
        val core = ZjPDFCore(RuntimeEnvironment.getApplication(), samplePdf().path)
        core.countPages()
        // Page index 1 is the second page. One stroke of two points is given, with colour 0xff0000
        // and width 1.
        core.addInkAnnotation(1, arrayOf(arrayOf(android.graphics.PointF(10f, 10f), android.graphics.PointF(100f, 120f))), intArrayOf(0xff0000), floatArrayOf(1f))
        assertTrue(core.hasChanges())
        val out = File(folder.root, "signed.pdf")
        assertTrue(core.saveTo(out.path, null))
        val reopened = ZjPDFCore(RuntimeEnvironment.getApplication(), out.path)
        reopened.countPages()
        val inks = reopened.getAnnotations(1, ZjPDFCore.makeAnnotFlag(Annotation.AnnotationType.INK))
        assertEquals(1, inks.size)
        // The saved annotation's bounds match the stroke's first x and last y within 3 points.
        assertEquals(10f, inks[0].left, 3f)
        assertEquals(120f, inks[0].bottom, 3f)
    }

    @Test
    fun mergesFilesAndTellsTheListenerTheNewFile() {
        val out = File(folder.root, "merged.pdf")
        val events = ArrayList<Any?>()
        val files = arrayOf(samplePdf().path, samplePdf("pw", "locked.pdf").path)
        // Passwords line up with the files by index: empty for the open file and "pw" for the
        // locked one. The listener's last event carries the output path, and 0 is returned here.
        assertEquals(0, ZjPDFCore.mergePdf(out.path, files, null, arrayOf("", "pw")) { _, _, obj -> events.add(obj) })
        assertEquals(out.path, events.last())
        // Two pages from each input give 4.
        assertEquals(4, ZjPDFCore(RuntimeEnvironment.getApplication(), out.path).countPages())
    }

    @Test
    fun compressingAProtectedFileWritesAnOpenCopy() {
        val out = File(folder.root, "small.pdf")
        // Here compressPdf returns 1, and the copy it writes opens with no password.
        assertEquals(1, ZjPDFCore.compressPdf(samplePdf("pw").path, out.path, "pw", 1, null))
        val copy = ZjPDFCore(RuntimeEnvironment.getApplication(), out.path)
        assertFalse(copy.needsPassword())
        assertEquals(2, copy.countPages())
    }

    @Test
    fun insertsMovesAndDeletesAPicture() {
        val png = folder.newFile("pic.png")
        // A 20 by 10 PNG, all black by default.
        javax.imageio.ImageIO.write(java.awt.image.BufferedImage(20, 10, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png)
        val core = ZjPDFCore(RuntimeEnvironment.getApplication(), samplePdf().path)
        core.countPages()
        // Scaling by 2 then translating maps the 20 by 10 image to 100..140 by 200..220, the
        // rectangle asserted below.
        val place = android.graphics.Matrix().apply { setScale(2f, 2f); postTranslate(100f, 200f) }
        assertTrue(core.insertImgToPageByMatrix(0, png.path, FloatArray(9).also { place.getValues(it) }))
        val placed = core.getPageImageInfo(0).single()
        assertEquals(android.graphics.RectF(100f, 200f, 140f, 220f).toShortString(), android.graphics.RectF(placed).toShortString())

        val move = android.graphics.Matrix().apply { setTranslate(50f, 30f) }
        // Translating by 50 and 30 moves left from 100 to 150 and bottom from 220 to 250.
        assertTrue(core.handleImageByMatrix(0, placed, FloatArray(9).also { move.getValues(it) }))
        val moved = core.getPageImageInfo(0).single()
        assertEquals(150f, moved.left, 0.01f)
        assertEquals(250f, moved.bottom, 0.01f)

        // Deletion takes the rectangle returned by the latest getPageImageInfo call.
        assertTrue(core.delPageImageInfo(0, moved))
        assertEquals(0, core.getPageImageInfo(0).size)
    }
}
