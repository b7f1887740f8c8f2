/*
 * Renders the reader's document view into a PDF and then saves it, as one suspend step on
 * WpsExporter. It marks the exporter as converting, creates the PdfDocument if needed, and draws
 * pages onto a canvas backed by a bitmap sized to the first page. It then works out success from
 * the page counters, releases the PDF document, copies the output through savePDFToLocal and
 * deletes the temporary output file. Any exception resets the flags, posts a task to the main
 * handler and calls cleanup.
 */
package app.wps.preview

import android.graphics.Bitmap
import app.anim.TaskRunnable
import app.bridge2.ErrorLogger
import com.google.android.spw.java.awt.Rectangle
import com.google.android.spw.pg.control.Presentation
import com.google.android.spw.wp.control.Word
import logging.Logger2
import pdf.PdfDocument
import java.io.File

suspend fun WpsExporter.processPage() {
    try {
        this.isConverting = true
        val dataSource = this.context
        if (this.pdfDocument == null) {
            this.pdfDocument = PdfDocument(dataSource, dataSource.cacheDir.absolutePath, this.outputPath)
        }
        val bufferCapacity = reader
        val context = bufferCapacity.control.getView()
        // Only Word and Presentation views report a first page size. Any other view leaves rect
        // null, and no page is drawn.
        val rect: Rectangle? = when (context) {
            is Word -> context.getFirstPageSize()
            is Presentation -> context.getFirstPageSize()
            else -> null
        }
        if (rect != null && rect.width != 0 && rect.height != 0) {
            val qdBuilder = Bitmap.createBitmap(rect.width, rect.height, Bitmap.Config.ARGB_8888)
            val canvas = LayoutCanvas(qdBuilder, this.pdfDocument)
            // -1 is the ARGB value 0xFFFFFFFF, so the bitmap starts out opaque white.
            canvas.drawColor(-1)
            bufferCapacity.exportPages(canvas, this)
        }

        val converted = this.convertedPageCount
        val total = this.pageCount
        // E.g. 5 of 5 pages converted is a success, 4 of 5 is not, and 0 of 0 is not either.
        this.isConvertSuccess = converted == total && total != 0
        this.isConverting = false
        Logger2.log("CONVERT word2pdf  isConvertSuccess:" + this.isConvertSuccess + " " + this.isStopped + " " + this.isCancelled)
        // On cancel the document is released and its native core destroyed and cleared, without
        // saving.
        if (this.isCancelled) {
            val pdfDocument = this.pdfDocument
            if (pdfDocument != null) {
                pdfDocument.release()
                val pdfCore = pdfDocument.core
                if (pdfCore != null) {
                    pdfCore.onDestroy()
                    pdfDocument.core = null
                }
            }
        } else {
            val pdfDocument = this.pdfDocument
            if (pdfDocument != null) {
                val written = pdfDocument.writtenPageCount
                val pages = pdfDocument.pageCount
                // Pages still pending are saved; otherwise the native core is freed
                if (written != pages) {
                    pdfDocument.save(false)
                    pdfDocument.release()
                } else {
                    pdfDocument.release()
                    val pdfCore = pdfDocument.core
                    if (pdfCore != null) {
                        pdfCore.onDestroy()
                        pdfDocument.core = null
                    }
                }
            }
        }
        // savePDFToLocal runs before the delete, so the file at outputPath is copied first and
        // only then removed.
        val file = File(this.outputPath)
        Logger2.log("CONVERT word2pdf  endFileExits:${file.exists()}")
        this.savedPath = savePDFToLocal(file)
        if (file.exists()) {
            file.delete()
        }
        Logger2.log("CONVERT word2pdf  save file success ${this.savedPath}")
        // A stopped exporter gets no completion callback, although the saving above has still run.
        if (!this.isStopped) {
            onConvertFinished(this.isConvertSuccess)
        }
    } catch (e: Exception) {
        ErrorLogger.log("wpextag", e)
        Logger2.log("CONVERT word2pdf  processPage Error $e")
        // The flags are set before the post, so they already show the failure by the time the
        // posted task runs.
        this.isConverting = false
        this.isConvertSuccess = false
        this.mainHandler.post(TaskRunnable(this, 9))
        cleanup()
    }
}
