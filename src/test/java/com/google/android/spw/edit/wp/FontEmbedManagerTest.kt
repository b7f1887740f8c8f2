/*
 * Tests embedding of catalog-registered fonts into a Word document and extracting them again. A
 * temporary font file is registered with the shared FontCatalog, and runs in a new document name
 * that font. FontEmbedManager embeds it, and the document is written to bytes and reopened to
 * check what was kept. Registrations made here stay in the singleton catalog for later tests.
 */
package com.google.android.spw.edit.wp

import android.app.Application
import fonts.FontCatalog
import org.apache.poi.xwpf.usermodel.XWPFDocument
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FontEmbedManagerTest {

    @get:Rule
    val folder = TemporaryFolder()

    /**
     * Adds one run per font name to a single paragraph, so each name is used by at least one run.
     */
    private fun docUsing(vararg fonts: String): XWPFDocument {
        val doc = XWPFDocument()
        val paragraph = doc.createParagraph()
        for (font in fonts) {
            val run = paragraph.createRun()
            run.setText("text in $font")
            run.fontFamily = font
        }
        return doc
    }

    @Test
    fun embedsRegisteredFontsIntoTheSavedDocxAndExtractsThemBack() {
        // Holds 300 bytes counting up and wrapping at 256, so the extracted copy can be compared
        // byte for byte.
        val fontBytes = ByteArray(300) { it.toByte() }
        val fontFile = File(folder.root, "BrandSans.ttf").apply { writeBytes(fontBytes) }
        FontCatalog.getInstance().registerFont("BrandSans", fontFile.path)
        val manager = FontEmbedManager.getInstance()

        val doc = docUsing("BrandSans", "Arial")
        // Only BrandSans is counted, because Arial is used by a run but was never registered with
        // the catalog.
        assertEquals(1, manager.embedAllCustomFonts(doc))
        val saved = ByteArrayOutputStream().also { doc.write(it) }.toByteArray()

        // Reopening from the saved bytes shows that the embedded font is part of the written
        // package.
        val reopened = XWPFDocument(ByteArrayInputStream(saved))
        assertEquals(setOf("BrandSans"), manager.getEmbeddedFontNames(reopened))
        assertTrue(manager.isFontEmbedded(reopened, "BrandSans"))
        assertFalse(manager.isFontEmbedded(reopened, "Arial"))

        val out = folder.newFolder("extracted")
        assertEquals(1, manager.extractEmbeddedFonts(reopened, out))
        val extracted = File(out, "BrandSans.ttf")
        assertArrayEquals(fontBytes, extracted.readBytes())
        // After extraction, the catalog entry for BrandSans names the extracted copy, not the
        // first temporary file.
        assertEquals(extracted.absolutePath, FontCatalog.getInstance().getFontPath("BrandSans"))
    }

    @Test
    fun aRegisteredFontWhoseFileIsGoneIsNotEmbedded() {
        // The path is registered, but no file is ever written there.
        FontCatalog.getInstance().registerFont("GoneFont", File(folder.root, "GoneFont.ttf").path)
        val doc = docUsing("GoneFont")
        assertEquals(0, FontEmbedManager.getInstance().embedAllCustomFonts(doc))
        assertTrue(FontEmbedManager.getInstance().getEmbeddedFontNames(doc).isEmpty())
    }
}
