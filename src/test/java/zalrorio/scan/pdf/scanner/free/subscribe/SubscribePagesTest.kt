/*
 * Drives the app's paywall pages under Robolectric, against a store that has no products, and
 * checks that they show built-in fallback prices. Each page is reached the way the app reaches it.
 * One route is the remove-ads view in SettingActivity; the other is the intent factories
 * SubscribeBaseActivity.createIntent and SourceNavigator.createIntent. The resulting intent is
 * built into its activity by open. Page text is read either by view id or by walking the whole
 * view tree with texts.
 */
package zalrorio.scan.pdf.scanner.free.subscribe

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.iap.IapRepo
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
import paywall.SourceNavigator
import paywall.SubscribeBaseActivity
import ui.dialog3.SimpleBottomSheetDialog
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.main.setting.SettingActivity

/** The paywall pages as the app opens them, against a store that has no products and nothing owned. */
@RunWith(RobolectricTestRunner::class)
class SubscribePagesTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Walks the tree depth-first and gathers each TextView's text in child order; TextView
     * subclasses count too, a ViewGroup yields its children's texts flattened, and any other view
     * adds nothing.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Loads the class the intent names, so one helper opens whichever page a chooser picked;
     * idling the main looper after setup lets posted work run before the asserts.
     */
    private fun open(intent: Intent): Activity {
        @Suppress("UNCHECKED_CAST")
        val page = Class.forName(intent.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(page, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    /** Settings' "remove ads": the page shows the fallback prices; a purchase ends at the failure sheet, unpaid. */
    @Test
    fun removeAdsPageShowsFallbackPricesAndPurchaseEndsUnpaid() {
        val settings = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        settings.findViewById<View>(R.id.view_remove_ad)!!.performClick()
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(Page1PlanXOldSubscribeActivity::class.java.name, intent.component!!.className)
        // "st" carries the scene number, and 5 is the value passed by the settings remove-ads
        // entry.
        assertEquals(5, intent.getIntExtra("st", 0))

        val page = open(intent)
        assertEquals("Remove ads", page.findViewById<TextView>(R.id.tv_title)!!.text.toString())
        assertEquals("US$49.99", page.findViewById<TextView>(R.id.tv_12m_price)!!.text.toString())
        // The monthly figure is the yearly price split over twelve: 49.99 / 12 ≈ 4.166, shown as
        // 4.17.
        assertEquals("US$4.17/month", page.findViewById<TextView>(R.id.tv_12m_monthly)!!.text.toString())
        assertEquals("US$39.99", page.findViewById<TextView>(R.id.tv_6m_price)!!.text.toString())
        assertEquals("US$9.99", page.findViewById<TextView>(R.id.tv_1m_price)!!.text.toString())

        // Clicking the plan title starts a purchase; with no products it ends at the bottom-sheet
        // dialog while the page stays open.
        page.findViewById<View>(R.id.tv_plan_title)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(ShadowDialog.getLatestDialog() is SimpleBottomSheetDialog)
        assertFalse(page.isFinishing)
        assertFalse(IapRepo.getInstance(app).shouldShowPurchase(true))
    }

    /** The app's page choosers: each scene gets the page without the trial offer, and each shows the yearly fallback price. */
    @Test
    fun pageChoosersOpenPagesWithFallbackPrices() {
        val host = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        // Each pair holds an intent from one of the app's choosers and the page class it must
        // name: scenes 1, 3 and 0, tagged "ocr", "filter" and "home".
        val expected = listOf(
            SubscribeBaseActivity.createIntent(host, 1, "ocr") to Page1PlanXOldSubscribeActivity::class.java,
            SubscribeBaseActivity.createIntent(host, 3, "filter") to Page1PlanFilterOlderSubscribeActivity::class.java,
            SourceNavigator.createIntent(host, 0, "home") to Page2PlanXOldSubscribeActivity::class.java,
        )
        for ((intent, page) in expected) {
            assertEquals(page.name, intent.component!!.className)
            val shown = texts(open(intent).window.decorView)
            // Uses startsWith because the yearly price may share a TextView with more text; on
            // failure the message lists every text shown.
            assertTrue(page.simpleName + ": " + shown, shown.any { it.startsWith("US$49.99") })
        }
    }
}
