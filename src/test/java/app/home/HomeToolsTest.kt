package app.home

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Rect
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.dialogs.PasswordSheet
import app.filedata.FileDataRepo
import org.robolectric.shadows.ShadowDialog
import java.io.File
import zalrorio.scan.pdf.scanner.free.logic.pdf2img.PDF2ImgLoadActivity
import zalrorio.scan.pdf.scanner.free.main.tools.pdf2Img.ToolsPDFSelectActivity
import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import app.tools.FeatureType
import app.tools.ToolsFeatureRepository
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import paywall.SubscribeBaseActivity
import org.junit.After
import org.junit.Test
import prefs.AppPreferences
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.main.MainActivity
import zalrorio.scan.pdf.scanner.free.main.tools.ToolsDevice
import zalrorio.scan.pdf.scanner.free.main.tools.dratetro.ToolsDrateTroSelectActivity
import zalrorio.scan.pdf.scanner.free.main.tools.compress.ToolsCompressPDFActivity
import zalrorio.scan.pdf.scanner.free.main.tools.share.ToolsShareJPGActivity
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class HomeToolsTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

    /** The preferences singleton outlives the test: the next test's main screen is a first open again. */
    @After
    fun forgetHomeOpens() {
        AppPreferences.getInstance(app).setHomeOpenCount(0)
        testutil.DocStore.close()
    }

    /** The main screen with [types] on its home tool row, as the guide saved them. */
    private fun home(vararg types: FeatureType): MainActivity {
        ToolsFeatureRepository.saveFeatures(app, arrayListOf(*types))
        ShadowEnvironment.addExternalDir("emulated")
        MainActivity.start(app)
        val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        idle()
        shadowOf(app).clearNextStartedActivities()
        return main
    }

    /** Scrolls the home tool row to [type] and taps it; the screen it starts, if any. */
    private fun tap(main: MainActivity, type: FeatureType): Intent? {
        val row = main.findViewById<RecyclerView>(R.id.rcv_home_tools)
        val index = (row.adapter as RowBinder).features.indexOfFirst { it.featureType == type }
        row.scrollToPosition(index)
        idle()
        row.findViewHolderForAdapterPosition(index)!!.itemView.performClick()
        idle()
        return shadowOf(main).nextStartedActivity
    }

    /** The home tool row, with the tools the guide saved, opens the compress and JPG share screens. */
    @Test
    fun homeToolsOpenCompressAndShareJpg() {
        val main = home(FeatureType.SCAN_DOCS, FeatureType.COMPRESS_PDF,
            FeatureType.SHARE_JPG, FeatureType.SHARE_PDF, FeatureType.SIGN, FeatureType.EDIT_PDF, FeatureType.MERGE)
        // Compress first shows the offer page (unpaid); close, then Cancel, ends it and opens the compress screen.
        val offer = tap(main, FeatureType.COMPRESS_PDF)!!
        @Suppress("UNCHECKED_CAST")
        val page = Robolectric.buildActivity(Class.forName(offer.component!!.className) as Class<Activity>, offer).setup().get()
        assertTrue(page is SubscribeBaseActivity)
        page.findViewById<View>(R.id.iv_close).performClick()
        idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idle()
        assertTrue(page.isFinishing && shadowOf(page).resultCode == Activity.RESULT_CANCELED)
        shadowOf(main).receiveResult(offer, shadowOf(page).resultCode, shadowOf(page).resultIntent)
        idle()
        assertEquals(ToolsCompressPDFActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        assertEquals(ToolsShareJPGActivity::class.java.name, tap(main, FeatureType.SHARE_JPG)!!.component!!.className)
    }

    /**
     * PDF to Word (its converter on the device): unpaid, the tap opens the subscription page for
     * "dratetro_more", titled for PDF to Word with its title and prices inside the window, each
     * plan's term and price on its row, and
     * nothing else; once the subscription is bought, it opens the PDF list.
     */
    @Test
    @Config(qualifiers = "w393dp-h851dp-xxhdpi") // a phone's window
    fun homePdfToWordAsksUnpaidUsersToSubscribe() {
        ToolsDevice.installConverter(app)
        val main = home(FeatureType.SCAN_DOCS, FeatureType.PDF_TO_WORD)
        val offer = tap(main, FeatureType.PDF_TO_WORD)!!
        assertTrue(SubscribeBaseActivity::class.java.isAssignableFrom(Class.forName(offer.component!!.className)))
        assertEquals("dratetro_more", offer.getStringExtra("ef_ds"))
        assertNull(shadowOf(main).nextStartedActivity)
        @Suppress("UNCHECKED_CAST")
        val page = Robolectric.buildActivity(Class.forName(offer.component!!.className) as Class<Activity>, offer).setup().get()
        idle()
        assertEquals("Convert PDF to Word", page.findViewById<TextView>(R.id.tv_title).text.toString())
        // The title and the three prices are drawn inside the window, each with a height.
        for (id in listOf(R.id.tv_title, R.id.tv_12m_price, R.id.tv_6m_price, R.id.tv_1m_price)) {
            val view = page.findViewById<View>(id)
            val at = IntArray(2).also { view.getLocationInWindow(it) }
            assertTrue(view.height > 0 && at[1] + view.height <= page.window.decorView.height)
        }
        // Each plan's term and price lie on its row, the close control says Close, Continue is in the window.
        fun box(id: Int) = page.findViewById<View>(id).let { v ->
            IntArray(2).also { v.getLocationInWindow(it) }.let { Rect(it[0], it[1], it[0] + v.width, it[1] + v.height) }
        }
        for ((row, texts) in mapOf(R.id.v_plan12_bg to listOf(R.id.tv_12m_discount, R.id.tv_12m_price),
                R.id.v_plan6_bg to listOf(R.id.tv_weekly_label, R.id.tv_6m_price),
                R.id.v_plan1_bg to listOf(R.id.tv_weekly_plan, R.id.tv_1m_price))) {
            for (text in texts) assertTrue(box(row).contains(box(text)))
        }
        assertEquals("Close", page.findViewById<TextView>(R.id.iv_close).text.toString())
        assertTrue(Rect(0, 0, page.window.decorView.width, page.window.decorView.height).contains(box(R.id.tv_plan_title)))
        try {
            ToolsDevice.paid(app)
            assertEquals(ToolsDrateTroSelectActivity::class.java.name, tap(main, FeatureType.PDF_TO_WORD)!!.component!!.className)
        } finally {
            ToolsDevice.unpaid(app)
        }
    }

    /**
     * PDF to images from the home row with a locked PDF: the picked file comes back to the main
     * screen, the loading screen asks its password, refuses a wrong one (saying so), and with the
     * right one makes a document of its three pages and goes back to the main screen.
     */
    @Test
    fun homePdfToImagesAsksALockedPdfsPassword() {
        ToolsDevice.grantFiles(app)
        ToolsDevice.pdf(File(app.filesDir, "ipff/locked.pdf"), 3, password = "secret")
        ToolsDevice.scan(app)
        val main = home(FeatureType.SCAN_DOCS, FeatureType.PDF_TO_IMG)
        val pick = tap(main, FeatureType.PDF_TO_IMG)!!
        val select = Robolectric.buildActivity(ToolsPDFSelectActivity::class.java, pick).setup().get()
        ToolsDevice.settle(2)
        select.fragment!!.recyclerView!!.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        shadowOf(main).receiveResult(pick, shadowOf(select).resultCode, shadowOf(select).resultIntent)
        idle()
        val loader = Robolectric.buildActivity(PDF2ImgLoadActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        ToolsDevice.settleUntil(10) { ShadowDialog.getLatestDialog() is PasswordSheet }
        val sheet = ShadowDialog.getLatestDialog() as PasswordSheet
        fun enter(password: String) {
            sheet.passwordField!!.setText(password)
            sheet.findViewById<View>(R.id.app_btn_confirm)!!.performClick()
            ToolsDevice.settle(1)
        }
        assertTrue(sheet.errorText!!.visibility != View.VISIBLE)
        enter("wrong")
        assertTrue(sheet.isShowing && sheet.errorText!!.visibility == View.VISIBLE)
        assertEquals("The password is not correct.", sheet.errorText!!.text.toString())
        enter("secret")
        val repo = FileDataRepo.getInstance(app)
        ToolsDevice.settleUntil(30) { loader.isFinishing }
        val document = repo.aiDocuments.single { it.displayName.startsWith("locked") }
        assertEquals(3, repo.aiFiles.count { it.dirPath == document.getRelativePath() })
        assertEquals(MainActivity::class.java.name, shadowOf(loader).nextStartedActivity.component!!.className)
    }
}
