package zalrorio.scan.pdf.scanner.free.main.more

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AlertDialog
import app.compat.NotificationPermissions
import appsettings.RateHelper
import kvstore.KeyValueStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import settingkit.DebugDialog.DebugType
import updater.UpdateChecker
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.main.setting.SettingActivity
import zalrorio.scan.pdf.scanner.free.utils.debug.DebugABActivity
import zalrorio.scan.pdf.scanner.free.utils.debug.DebugAdActivity
import zalrorio.scan.pdf.scanner.free.utils.debug.DebugConvenientActivity
import zalrorio.scan.pdf.scanner.free.utils.debug.DebugShowOnceViewActivity
import zalrorio.scan.pdf.scanner.free.utils.debug.DebugSubscribeActivity

/** The settings screen (opened from the home menu) as the hub of rating, updates and the debug menu. */
@RunWith(RobolectricTestRunner::class)
class SettingFragmentTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun openSettings() = Robolectric.buildActivity(
        SettingActivity::class.java, Intent(app, SettingActivity::class.java).putExtra(SettingActivity.EXTRA_SHOW_UPGRADE, false)
    ).setup()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Rating: the star asks, and "rate" opens this app's store page and counts the app as rated. */
    @Test
    fun rateOpensStorePage() {
        val settings = openSettings()
        val star = settings.get().findViewById<View>(R.id.iv_star)!!
        assertEquals(View.VISIBLE, star.visibility)
        star.performClick()
        idle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()

        val store = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals("market://details?id=${app.packageName}", store.dataString)
        assertTrue(RateHelper.getInstance(app).hasRated())
    }

    /** Update check: with no newer version known nothing is offered; a newer one is offered and leads to the store. */
    @Test
    fun updateCheckOffersOnlyANewerVersion() {
        val settings = openSettings()
        val row = settings.get().findViewById<View>(R.id.view_new_version_update)!!
        row.performClick()
        idle()
        assertNull(ShadowDialog.getLatestDialog())
        assertEquals(View.GONE, settings.get().findViewById<View>(R.id.gp_update)!!.visibility)

        // The remote settings name a newer version code (as MiscUtils keeps it under "pi_lcac"),
        // and notifications are allowed, so the offer comes without a permission prompt.
        shadowOf(app).grantPermissions(*NotificationPermissions.permissions)
        KeyValueStore.getInstance(app).putInt("pi_lcac", UpdateChecker.installedVersion(app) + 1)
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3))
        row.performClick()
        idle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(View.VISIBLE, settings.get().findViewById<View>(R.id.gp_update)!!.visibility)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals("market://details?id=${app.packageName}", shadowOf(app).nextStartedActivity.dataString)
        KeyValueStore.getInstance(app).putInt("pi_lcac", 0)
    }

    /** The debug menu's entries open their debug screens, and each screen opens. */
    @Test
    fun debugMenuOpensDebugScreens() {
        val settings = openSettings()
        val fragment = settings.get().supportFragmentManager.fragments.filterIsInstance<SettingFragment>().single()
        val screens = linkedMapOf(
            DebugType.AD_CONSOLE to DebugAdActivity::class.java,
            DebugType.RE_OPEN_SHOW_ONCE_VIEW to DebugConvenientActivity::class.java,
            DebugType.SHOW_ONCE_GUIDE to DebugShowOnceViewActivity::class.java,
            DebugType.AB_TEST to DebugABActivity::class.java,
            DebugType.DEBUG_GP_PAY to DebugSubscribeActivity::class.java,
        )
        for ((type, screen) in screens) {
            fragment.onDebugTypeSelected(type)
            val next = shadowOf(app).nextStartedActivity
            assertEquals(screen.name, next.component!!.className)
            val opened = Robolectric.buildActivity(screen, next).setup().get()
            idle()
            assertTrue(!opened.isFinishing)
        }
    }
}
