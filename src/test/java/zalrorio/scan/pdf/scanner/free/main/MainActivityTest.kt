package zalrorio.scan.pdf.scanner.free.main

import android.app.Activity
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.fileutil.LanguageUtil
import app.iap.IapRepo
import app.home.HomeFragment
import prefs.AppPreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.main.files.PDFFilesFragment
import paywall.SubscribeBaseActivity
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

    /** The main screen as the splash opens it on a later run. */
    private fun openMain(): MainActivity {
        ShadowEnvironment.addExternalDir("emulated") // a device's primary storage, which the files tab scans
        MainActivity.start(app)
        val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        idle()
        shadowOf(app).clearNextStartedActivities()
        return main
    }

    private fun tap(main: MainActivity, id: Int) {
        main.findViewById<View>(id).performClick()
        idle()
    }

    /** The two tabs show their fragments in turn; the files tab is a PDFFilesFragment. */
    @Test
    fun tabsSwitchBetweenHomeAndFiles() {
        val main = openMain()
        val fragments = main.supportFragmentManager
        assertTrue(fragments.findFragmentByTag("ONE") is HomeFragment)
        tap(main, R.id.ll_tab_pdf_files)
        val files = fragments.findFragmentByTag("TWO")
        assertTrue(files is PDFFilesFragment)
        assertTrue(files!!.isVisible)
        assertFalse(fragments.findFragmentByTag("ONE")!!.isVisible)
        tap(main, R.id.ll_tab_file)
        assertTrue(fragments.findFragmentByTag("ONE")!!.isVisible)
        assertFalse(files.isVisible)
    }

    /** Unpaid, the remove-ads entry is shown and opens the paywall; close, then Cancel on the offer, leaves it unpaid. */
    @Test
    fun removeAdsOpensPaywall() {
        val main = openMain()
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.ll_remove_ad).visibility)
        tap(main, R.id.ll_remove_ad)
        val intent = shadowOf(app).nextStartedActivity
        val paywall = Class.forName(intent.component!!.className)
        assertTrue(paywall.name, SubscribeBaseActivity::class.java.isAssignableFrom(paywall))
        @Suppress("UNCHECKED_CAST")
        val page = Robolectric.buildActivity(paywall as Class<Activity>, intent).setup().get()
        page.findViewById<View>(R.id.iv_close).performClick()
        idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idle()
        assertTrue(page.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(page).resultCode)
        assertFalse(main.isFinishing || IapRepo.getInstance(app).shouldShowPurchase(true))
    }

    /** Back first closes the file-list guide that the first run shows over the home tab, then leaves the app. */
    @Test
    fun backClosesTheGuideThenLeaves() {
        // A fresh install: the preferences singleton outlives Robolectric's reset between tests.
        AppPreferences.getInstance(app).apply { setGuideFlags(0); setHomeOpenCount(0) }
        val main = openMain()
        val guide = main.findViewById<View>(R.id.file_list_guide_view)
        assertEquals(View.VISIBLE, guide.visibility)
        main.onBackPressed()
        idle()
        assertEquals(View.GONE, guide.visibility)
        assertFalse(main.isFinishing)
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }

    /** With another language chosen, the main screen labels remove-ads with the text it names by number. */
    @Test
    fun otherLanguageLabelsRemoveAdsOtherwise() {
        LanguageUtil.setLanguage(app, "fr")
        val main = openMain()
        assertEquals("No ads", main.findViewById<TextView>(R.id.tv_remove_ad).text.toString())
        LanguageUtil.setLanguage(app, "en")
    }
}
