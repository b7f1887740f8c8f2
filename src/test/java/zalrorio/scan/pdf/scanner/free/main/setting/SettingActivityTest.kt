package zalrorio.scan.pdf.scanner.free.main.setting

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import languagepick.LanguageDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.feedback.FeedbackActivity
import zalrorio.scan.pdf.scanner.free.main.MainActivity
import zalrorio.scan.pdf.scanner.free.main.more.ScanSettingsActivity
import zalrorio.scan.pdf.scanner.free.main.more.SettingPDFActivity
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SettingActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

    /** Taps [id] on [screen] and gives the screen it starts, if any. */
    private fun tap(screen: android.app.Activity, id: Int): Intent? {
        shadowOf(app).clearNextStartedActivities()
        screen.findViewById<View>(id).performClick()
        idle()
        return shadowOf(app).nextStartedActivity
    }

    /** The home menu's settings button opens the settings screen, and each of its rows does its job. */
    @Test
    fun homeMenuOpensSettingsWhoseRowsWork() {
        MainActivity.start(app)
        val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        idle()
        val opened = tap(main, R.id.iv_home_setting)!!
        assertEquals(SettingActivity::class.java.name, opened.component!!.className)
        val settings = Robolectric.buildActivity(SettingActivity::class.java, opened).setup().get()
        idle()

        assertEquals(ScanSettingsActivity::class.java.name, tap(settings, R.id.view_scan_setting)!!.component!!.className)
        assertEquals(SettingPDFActivity::class.java.name, tap(settings, R.id.view_pdf_settings)!!.component!!.className)
        val share = tap(settings, R.id.view_share)!!
        assertEquals(Intent.ACTION_CHOOSER, share.action)
        @Suppress("DEPRECATION")
        assertEquals(Intent.ACTION_SEND, (share.getParcelableExtra<Intent>(Intent.EXTRA_INTENT))!!.action)
        assertEquals(FeedbackActivity::class.java.name, tap(settings, R.id.view_feedback)!!.component!!.className)
        assertEquals(app.getString(R.string.privacy_policy_url), tap(settings, R.id.view_privacy_policy)!!.dataString)
        tap(settings, R.id.view_language_options)
        assertTrue(ShadowDialog.getLatestDialog() is LanguageDialog && ShadowDialog.getLatestDialog().isShowing)
        tap(settings, R.id.iv_star)
        assertTrue(ShadowDialog.getLatestDialog() !is LanguageDialog && ShadowDialog.getLatestDialog().isShowing)
        val version = app.packageManager.getPackageInfo(app.packageName, 0).versionName!!
        assertTrue(settings.findViewById<TextView>(R.id.tv_app_version).text.contains(version))
    }
}
