package zalrorio.scan.pdf.scanner.free.main.setting

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import app.analytics.AnalyticsTracker
import app.compat.NotificationPermissions
import app.filedata.AppSettings
import kvstore.KeyValueStore
import languagepick.LanguageDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import prefs.AppPreferences
import testutil.DocStore
import updater.UpdateChecker
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.feedback.FeedbackActivity
import zalrorio.scan.pdf.scanner.free.logic.ca.CaptureActivity
import zalrorio.scan.pdf.scanner.free.main.MainActivity
import zalrorio.scan.pdf.scanner.free.main.more.ScanSettingsActivity
import zalrorio.scan.pdf.scanner.free.main.more.SettingPDFActivity
import zalrorio.scan.pdf.scanner.free.splash.SplashActivity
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

    /** The settings, preferences and store singletons keep the context of the test that made them. */
    @After
    fun forgetSingletons() = DocStore.close()

    /** Opens the main screen and, through its home menu's settings button, the settings screen. */
    private fun settingsFromMain(): SettingActivity {
        MainActivity.start(app)
        val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        idle()
        val opened = tap(main, R.id.iv_home_setting)!!
        assertEquals(SettingActivity::class.java.name, opened.component!!.className)
        return Robolectric.buildActivity(SettingActivity::class.java, opened).setup().get().also { idle() }
    }

    /** The home menu's settings button opens the settings screen, and each of its rows does its job. */
    @Test
    fun homeMenuOpensSettingsWhoseRowsWork() {
        val settings = settingsFromMain()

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

    /** "Open the camera when the app starts" in the scan settings: the next start opens the main screen, then the camera. */
    @Test
    fun startWithCameraOpensTheCameraOnTheNextStart() {
        // A returning user: the guide was done and the first start (which opens the camera by itself) is past.
        AppSettings.getInstance(app).setShowGuide(false)
        AppPreferences.getInstance(app).setHomeOpenCount(1)
        val scan = Robolectric.buildActivity(ScanSettingsActivity::class.java, tap(settingsFromMain(), R.id.view_scan_setting)).setup().get()
        scan.findViewById<View>(R.id.ll_scan_camera).performClick()
        assertTrue(scan.findViewById<SwitchCompat>(R.id.sw_scan_camera).isChecked)

        shadowOf(app).clearNextStartedActivities()
        Robolectric.buildActivity(SplashActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)).setup()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15))
        val started = generateSequence { shadowOf(app).nextStartedActivity }.map { it.component!!.className }.toList()
        assertEquals(listOf(CaptureActivity::class.java.name, MainActivity::class.java.name), started) // the last started first
    }

    /** The app's events reach Firebase Analytics, handed the application at the start: a settings row logs its tap there. */
    @Test
    fun settingsTapsReachFirebaseAnalytics() {
        assertSame(app, AnalyticsTracker.application)
        val settings = settingsFromMain()
        ShadowLog.clear()
        tap(settings, R.id.view_scan_setting)
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").any { it.msg.endsWith("action=settings_scan") })
    }

    /**
     * The update row with notifications refused for good (Android 13+): once the notification
     * prompt is refused, the update to a newer version is offered instead of asking again.
     */
    @Test
    fun updateRowOffersTheUpdateAfterNotificationsAreRefused() {
        KeyValueStore.getInstance(app).putInt("pi_lcac", UpdateChecker.installedVersion(app) + 1)
        val settings = settingsFromMain()
        settings.findViewById<View>(R.id.view_new_version_update).performClick()
        idle()
        KeyValueStore.getInstance(app).putInt("pi_lcac", 0)
        // The notification prompt was asked and refused (nothing grants it), and the offer follows.
        assertEquals(NotificationPermissions.permissions.toList(), shadowOf(settings).lastRequestedPermission.requestedPermissions.toList())
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog is AlertDialog && dialog.isShowing)
    }
}
