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
import org.apache.pdfbox.pdmodel.encryption.AccessPermission
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory
import app.dratetro.DynamicLoadRegistry
import app.iap.IapRepo
import app.iap.PurchaseUtils
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import playbilling.BillingClientManager
import java.awt.image.BufferedImage
import kotlin.random.Random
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

    /**
     * A PDF of [pages] A4 pages, each holding its lines of text (and, with [photo], a photo-like
     * picture kept losslessly), saved without stream compression and locked with [password] if given.
     */
    fun pdf(file: File, pages: Int, password: String? = null, photo: Boolean = false, text: (Int) -> String = { "Page ${it + 1} of the report" }): File {
        file.parentFile!!.mkdirs()
        PDDocument().use { doc ->
            repeat(pages) { n ->
                val page = PDPage(PDRectangle.A4)
                doc.addPage(page)
                PDPageContentStream(doc, page).use { cs ->
                    if (photo) {
                        val random = Random(n)
                        val picture = BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB)
                        for (x in 0 until 400) for (y in 0 until 300) picture.setRGB(x, y, ((x * 255 / 400) shl 16) or ((y * 255 / 300) shl 8) or random.nextInt(64))
                        cs.drawImage(LosslessFactory.createFromImage(doc, picture), 50f, 50f, 400f, 300f)
                    }
                    cs.beginText()
                    cs.setFont(PDType1Font(Standard14Fonts.FontName.HELVETICA), 12f)
                    cs.newLineAtOffset(50f, 780f)
                    repeat(30) { cs.showText(text(n)); cs.newLineAtOffset(0f, -16f) }
                    cs.endText()
                }
            }
            if (password != null) doc.protect(StandardProtectionPolicy(password, password, AccessPermission()))
            doc.save(file, CompressParameters.NO_COMPRESSION)
        }
        return file
    }

    /** The PDF to Word converter feature is on the device (its archive, empty, where the app keeps it). */
    fun installConverter(app: Application) {
        DynamicLoadRegistry.rootDir = ""
        DynamicLoadRegistry.init(app)
        File(DynamicLoadRegistry.rootDir, DynamicLoadRegistry.zipName).apply { parentFile!!.mkdirs(); writeBytes(ByteArray(22).also { it[0] = 0x50; it[1] = 0x4b; it[2] = 5; it[3] = 6 }) }
    }

    /** The store reports the subscription bought (the billing stand-in's test call) and the app reads it as its paywall does. */
    fun paid(app: Application) = store(app, listOf(Purchase("{\"productId\":\"${PurchaseUtils.typeCode(1)}\",\"purchaseToken\":\"t\"}", "")))

    /** Unpaid again, as the next test expects: the store owns nothing and the app has read that. */
    fun unpaid(app: Application) = store(app, emptyList())

    private fun store(app: Application, owned: List<Purchase>) {
        // An earlier test may have ended while the billing connection was being set up: its
        // answer was dropped with that test's main looper, and the manager would wait for it
        // forever. The store is read through a new connection, as in a new process.
        ReflectionHelpers.setStaticField(BillingClientManager::class.java, "instance", null)
        BillingClient.setTestPurchases(owned)
        IapRepo.refreshState(IapRepo.getInstance(app))
        check(testing.MainLooper.runUntil(30) { IapRepo.getInstance(app).shouldShowPurchase(true) == owned.isNotEmpty() }) { "the app did not read the store's purchases" }
    }

    /** Finds the device's documents (of [repo]'s kinds) as the home screen's scan does, so the tools' lists show them. */
    @OptIn(DelicateCoroutinesApi::class)
    fun scan(app: Application, repo: BaseMediaRepo = DocumentsMediaRepo.getInstance(app)) {
        val job = GlobalScope.launch(Dispatchers.IO) { FileOperations.scanPdf(repo, app) }
        while (!job.isCompleted) settle(1)
    }

    /** Lets the main looper and the background work run until [done] holds, for at most [seconds] of real time. */
    fun settleUntil(seconds: Int, done: () -> Boolean) {
        val end = System.nanoTime() + seconds * 1_000_000_000L
        while (!done() && System.nanoTime() < end) settle0()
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
