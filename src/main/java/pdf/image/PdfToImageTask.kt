/*
 * Turns the pages of a PDF into JPEG files and saves them as a new document in the root folder.
 * renderPages goes from currentPage to pageCount. For each page it gets a new file from the cached
 * document on the IO dispatcher, and processPage draws the page with core into a scaled bitmap and
 * writes the JPEG. When every page is done, convert saves the cached file list as a document,
 * deletes the cache file and reports through resultDispatcher. core must be set before rendering,
 * and the stopped, failed and cancelled flags decide whether convert saves or discards.
 */
package pdf.image

import android.graphics.Bitmap
import app.bridge2.ErrorLogger
import app.compat.AnalyticsTracker
import app.dialog2.BaseActivity
import app.filedata.FileDataRepo
import app.listener.AdjustListener
import files.media.MediaFileModel
import java.io.File
import java.io.FileOutputStream
import kotlin.math.sqrt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import lib.zj.pdfeditor.ZjPDFCore
import ai.folder.AiDocument
import ai.folder.AiFile
import ai.folder.AiFolder
import pdf2img.load.LoadingStateViewModel
import progress.ConvertProgressDialog
import app.ai.AppConfig as SessionHolder
import app.logging.Logger2
import ads.InterstitialAd
import zalrorio.scan.pdf.scanner.free.main.MainActivity

class PdfToImageTask internal constructor(
    val context: BaseActivity,
    val fileModel: MediaFileModel,
    val pdfCore: ZjPDFCore?,
    var listener: AdjustListener?,
    val isPreview: Boolean
) {
    /**
     * Must be assigned before renderPages runs, or reading it in processPage throws
     * UninitializedPropertyAccessException.
     */
    lateinit var core: ZjPDFCore
    /**
     * Index of the next page to render; renderPages resumes from it and bumps it before drawing,
     * so progress counts the page just drawn.
     */
    var currentPage = 0
    var result: AiDocument? = null
    var pageCount = 0
    var cancelled = false
    var failed = false
    var stopped = false
    var success = false
    var running = false
    val isRunning: Boolean get() = running
    val isCancelled: Boolean get() = cancelled
    var showResult = false
    var loader: ConvertProgressDialog? = null
    /** The progress dialog under the name the dispatcher cancels it by. */
    val progressCallback: ConvertProgressDialog? get() = loader
    val settings: AiFolder = FileDataRepo.instanceProvider.getInstance(context).rootFolder
    var stage: Int = 0
    /**
     * Holds the document being filled with page images; convert and cancel delete its file.
     */
    val cache = AiDocumentSession()

    init {
        val outDir = File(context.filesDir.toString() + "/pf/ca_fo/ca_pdf2img_doc")
        if (!outDir.exists()) {
            outDir.mkdirs()
        }
    }

    /**
     * Every progress, reset and result event of this task goes through this listener.
     */
    val resultDispatcher = PdfProcessListener(this)

    /** The task itself, under the name its listener reaches the way home by. */
    val interact: PdfToImageTask get() = this

    /**
     * Goes back to the main screen, where the new document is listed, with the full-screen ad
     * first when one is ready.
     */
    fun openHomeFolderWithSmartAd() {
        // The ad is shown on this activity before it is finished.
        if (InterstitialAd.isReady(context, false)) InterstitialAd.show(context)
        MainActivity.start(context, startType = 0)
        context.finish()
    }

    fun cancel() {
        // Set before the cache is deleted, so a later convert takes the discard branch.
        cancelled = true
        if (cache.document != null) {
            cache.deleteDocumentFile(context)
        }
        resultDispatcher.onReset()
        running = false
    }

    suspend fun convert() {
        when {
            // An empty page list discards the document, but failed stays false, so the report
            // below still runs with whatever result holds.
            cache.document?.fileList?.isEmpty() == true -> {
                cache.deleteDocumentFile(context)
            }

            stopped || failed || cancelled -> {
                cache.deleteDocumentFile(context)
            }

            else -> {
                stage = 2
                cache.document?.let {
                    // The new document takes the cached files and the cached name; only afterwards
                    // are the cache file deleted and the repository reloaded.
                    result = FileDataRepo.instanceProvider.getInstance(context).createAiDocument(
                        context = context,
                        parentAiFolder = settings,
                        aiFileList = it.fileList,
                        defaultName = it.displayName,
                        null
                    )
                    cache.deleteDocumentFile(context)
                    FileDataRepo.instanceProvider.getInstance(context).refreshFromDatabase()
                    SessionHolder.current().release()
                }
            }
        }
        // Only failed blocks this report; stopped or cancelled runs still post it.
        if (!failed) {
            success = true
            LoadingStateViewModel.loadingState.postValue(true)
            Logger2.log("CONVERT pdf2img success ${result?.displayName}")
            resultDispatcher.onImageChanged(
                result,
                showResult
            )
            AnalyticsTracker.reportConvert(context)
        }
        running = false
    }

    suspend fun renderPages() {
        try {
            // page and currentPage advance together, so from currentPage 0 and pageCount 3 pages
            // 0, 1 and 2 are drawn and currentPage ends at 3.
            var page = currentPage
            val count = pageCount
            while (page < count) {
                if (stopped) return
                // A missing cached document ends the loop without convert being called.
                val doc = cache.document ?: return
                currentPage++
                val aiFile = withContext(Dispatchers.IO) {
                    GenerateAiDocumentCoroutine(doc).generateAiFile()
                }
                processPage(aiFile, page)
                page++
            }
            if (!stopped) {
                // Equal only when the loop ran to its end; an early return leaves currentPage
                // short.
                if (currentPage == pageCount) {
                    convert()
                }
            }
        } catch (th: Exception) {
            ErrorLogger.log("pdutlodfa", th)
            cancel()
        }
    }

    private fun processPage(doc: AiFile, page: Int) {
        var bitmap: Bitmap? = null
        var fos: FileOutputStream? = null
        try {
            val size = core.getPageSize(page)
            var width = size.x.toInt()
            var height = size.y.toInt()
            // Computed in Long so large page areas cannot overflow Int.
            val sizeArea: Long = size.x.toLong() * size.y.toLong()
            val displayArea: Int = (
                    context.resources.displayMetrics.widthPixels *
                            context.resources.displayMetrics.heightPixels
                    )
            // Shrink huge pages to 25M pixels, enlarge pages smaller than the screen to its area
            if (sizeArea > 25000000) {
                // A 10000 by 5000 page (50M pixels) scales by sqrt(0.5), about 0.707, to 7071 by
                // 3535.
                val scale = sqrt(25000000.0f / sizeArea)
                height = (height * scale).toInt()
                width = (width * scale).toInt()
            } else if (sizeArea < displayArea) {
                // On a 1080 by 2400 screen, a 595 by 842 page scales by about 2.27 to 1353 by
                // 1915.
                val scale = sqrt((displayArea * 1.0f) / sizeArea)
                width = (width * scale).toInt()
                height = (height * scale).toInt()
            }
            // At 4 bytes per pixel, the 25M-pixel cap keeps the bitmap near 100 MB.
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            val cookie = ZjPDFCore.Cookie()
            core.drawPage(bitmap, page, width, height, 0, 0, width, height, cookie)
            val outFile = File(doc.getRawPath(context))
            if (outFile.parentFile?.exists() == false) {
                outFile.parentFile?.mkdirs()
            }
            outFile.deleteOnExit()
            outFile.createNewFile()
            if (outFile.parent != null) {
                fos = FileOutputStream(outFile)
                bitmap.compress(Bitmap.CompressFormat.JPEG, 95, fos)
                fos.flush()
                fos.close()
            }
            bitmap.recycle()
        } catch (e: OutOfMemoryError) {
            ErrorLogger.log("oomert", e)
            try {
                if (!doc.hasRawFile(context)) {
                    cache.removePage(doc)
                }
                if (bitmap != null) {
                    bitmap.recycle()
                }
                if (fos != null) {
                    fos.close()
                }
            } catch (th: Throwable) {
                ErrorLogger.log("erj466jdfg12", th)
            }
            throw Exception("PDF2ImgTask processPage $page error")
        } catch (e: Exception) {
            ErrorLogger.log("xhej365d12", e)
            try {
                if (!doc.hasRawFile(context)) {
                    cache.removePage(doc)
                }
                if (bitmap != null) {
                    bitmap.recycle()
                }
                if (fos != null) {
                    fos.close()
                }
            } catch (t: Throwable) {
                ErrorLogger.log("erj466jdfg12", t)
            }
            throw Exception("PDF2ImgTask processPage $page error")
        }
        // Reached only when the page was written without error.
        Logger2.log("CONVERT pdf2img ProgressChanged cur:$currentPage count:$pageCount")
        resultDispatcher.onProgressChanged(
            current = currentPage,
            total = pageCount
        )
    }
}
