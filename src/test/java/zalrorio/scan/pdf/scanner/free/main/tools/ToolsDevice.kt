package zalrorio.scan.pdf.scanner.free.main.tools

import android.app.Activity
import android.app.ActivityManager
import android.app.AppOpsManager
import android.app.Application
import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import app.home.RowBinder
import app.tools.FeatureType
import org.robolectric.util.ReflectionHelpers
import org.robolectric.shadows.ShadowEnvironment
import files.scan.BaseMediaRepo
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
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.logic.importfiles.ImportFilesActivity
import zalrorio.scan.pdf.scanner.free.main.MainActivity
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

    /** Finds the device's documents (of [repo]'s kinds) as the home screen's scan does, so the tools' lists show them. */
    @OptIn(DelicateCoroutinesApi::class)
    fun scan(app: Application, repo: BaseMediaRepo = DocumentsMediaRepo.getInstance(app)) {
        val job = GlobalScope.launch(Dispatchers.IO) { FileOperations.scanPdf(repo, app) }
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

    /** The Import files screen, opened from the main screen's tool row, once it lists [files] device files. */
    fun importFiles(files: Int): ImportFilesActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        settle(2)
        val row = main.findViewById<RecyclerView>(R.id.rcv_home_tools)
        val tools = row.adapter as RowBinder
        row.findViewHolderForAdapterPosition(tools.features.indexOfFirst { it.featureType == FeatureType.IMPORT_FILES })!!.itemView.performClick()
        val screen = Robolectric.buildActivity(ImportFilesActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        settleUntil(10) { screen.importFilesListAdapter.items.size >= files }
        return screen
    }

    /** Taps [file]'s row on the Import files [screen] and starts the screen that it opens. */
    @Suppress("UNCHECKED_CAST")
    fun <T : Activity> open(screen: ImportFilesActivity, file: File): T {
        val list = screen.mainRecyclerView!!.apply { measure(0, 0); layout(0, 0, 1000, 8000) }
        list.findViewHolderForAdapterPosition(screen.importFilesListAdapter.items.indexOfFirst { it.filePath == file.path })!!.itemView.performClick()
        val intent = shadowOf(screen).nextStartedActivityForResult.intent
        return Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<T>, intent).setup().get()
    }
}
