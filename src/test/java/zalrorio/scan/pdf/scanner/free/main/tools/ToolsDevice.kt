package zalrorio.scan.pdf.scanner.free.main.tools

import android.app.ActivityManager
import android.app.AppOpsManager
import android.app.Application
import android.os.Looper
import org.robolectric.util.ReflectionHelpers
import org.robolectric.shadows.ShadowEnvironment
import files.scan.DocumentsMediaRepo
import files.scan.FileOperations
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.apache.pdfbox.pdfwriter.compress.CompressParameters
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.apache.pdfbox.pdmodel.PDPageContentStream
import org.apache.pdfbox.pdmodel.common.PDRectangle
import org.apache.pdfbox.pdmodel.font.PDType1Font
import org.apache.pdfbox.pdmodel.font.Standard14Fonts
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

/** The device the tools tests run on: all-files access granted, and PDFs made in code. */
object ToolsDevice {

    /** A device with 2 GB of free memory that granted the all-files access the tools' file lists ask for. */
    fun grantFiles(app: Application) {
        shadowOf(app.getSystemService(ActivityManager::class.java))
            .setMemoryInfo(ActivityManager.MemoryInfo().apply { availMem = 2L shl 30; totalMem = 4L shl 30 })
        ShadowEnvironment.addExternalDir("sdcard")
        // FileProvider and the device files' repositories keep an earlier test's folders and
        // databases; each test has its own.
        ReflectionHelpers.getStaticField<HashMap<*, *>>(androidx.core.content.FileProvider::class.java, "sCache").clear()
        ReflectionHelpers.setStaticField(DocumentsMediaRepo::class.java, "instance", null)
        testutil.DocStore.open(app)
        val uid = android.os.Process.myUid()
        shadowOf(app.packageManager).setPackagesForUid(uid, app.packageName)
        shadowOf(app.getSystemService(AppOpsManager::class.java))
            .setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, uid, app.packageName, AppOpsManager.MODE_ALLOWED)
    }

    /** A PDF of [pages] A4 pages, each holding its lines of text, saved without stream compression. */
    fun pdf(file: File, pages: Int, text: (Int) -> String = { "Page ${it + 1} of the report" }): File {
        file.parentFile!!.mkdirs()
        PDDocument().use { doc ->
            repeat(pages) { n ->
                val page = PDPage(PDRectangle.A4)
                doc.addPage(page)
                PDPageContentStream(doc, page).use { cs ->
                    cs.beginText()
                    cs.setFont(PDType1Font(Standard14Fonts.FontName.HELVETICA), 12f)
                    cs.newLineAtOffset(50f, 780f)
                    repeat(30) { cs.showText(text(n)); cs.newLineAtOffset(0f, -16f) }
                    cs.endText()
                }
            }
            doc.save(file, CompressParameters.NO_COMPRESSION)
        }
        return file
    }

    /** Finds the device's documents as the home screen's scan does, so the tools' lists show them. */
    @OptIn(DelicateCoroutinesApi::class)
    fun scan(app: Application) {
        val job = GlobalScope.launch(Dispatchers.IO) { FileOperations.scanPdf(DocumentsMediaRepo.getInstance(app), app) }
        while (!job.isCompleted) settle(1)
    }

    /** Lets the main looper and the background work run until [done] holds, for at most [seconds]. */
    fun settleUntil(seconds: Int, done: () -> Boolean) {
        var left = seconds * 4
        while (!done() && left-- > 0) settle0()
    }

    private fun settle0() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250))
        Thread.sleep(25)
    }

    /** Lets the main looper and the background work run for [seconds]. */
    fun settle(seconds: Int) = repeat(seconds * 4) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250))
        Thread.sleep(25)
    }
}
