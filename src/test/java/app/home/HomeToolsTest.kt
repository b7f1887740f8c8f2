package app.home

import android.app.Activity
import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import app.tools.FeatureType
import app.tools.ToolsFeatureRepository
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import paywall.SubscribeBaseActivity
import org.junit.After
import org.junit.Test
import prefs.AppPreferences
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.main.MainActivity
import zalrorio.scan.pdf.scanner.free.main.tools.compress.ToolsCompressPDFActivity
import zalrorio.scan.pdf.scanner.free.main.tools.share.ToolsShareJPGActivity
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class HomeToolsTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

    /** The preferences singleton outlives the test: the next test's main screen is a first open again. */
    @After
    fun forgetHomeOpens() = AppPreferences.getInstance(app).setHomeOpenCount(0)

    /** The home tool row, with the tools the guide saved, opens the compress and JPG share screens. */
    @Test
    fun homeToolsOpenCompressAndShareJpg() {
        ToolsFeatureRepository.saveFeatures(app, arrayListOf(FeatureType.SCAN_DOCS, FeatureType.COMPRESS_PDF,
            FeatureType.SHARE_JPG, FeatureType.SHARE_PDF, FeatureType.SIGN, FeatureType.EDIT_PDF, FeatureType.MERGE))
        ShadowEnvironment.addExternalDir("emulated")
        MainActivity.start(app)
        val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        idle()
        shadowOf(app).clearNextStartedActivities()
        val row = main.findViewById<RecyclerView>(R.id.rcv_home_tools)
        val tools = row.adapter as RowBinder

        fun tap(type: FeatureType): String? {
            row.findViewHolderForAdapterPosition(tools.features.indexOfFirst { it.featureType == type })!!.itemView.performClick()
            idle()
            return shadowOf(main).nextStartedActivity?.component?.className
        }
        // Compress first shows the offer page (unpaid); closing it opens the compress screen.
        row.findViewHolderForAdapterPosition(tools.features.indexOfFirst { it.featureType == FeatureType.COMPRESS_PDF })!!.itemView.performClick()
        idle()
        val offer = shadowOf(main).nextStartedActivity
        assertTrue(SubscribeBaseActivity::class.java.isAssignableFrom(Class.forName(offer.component!!.className)))
        shadowOf(main).receiveResult(offer, Activity.RESULT_CANCELED, null)
        idle()
        assertEquals(ToolsCompressPDFActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        assertEquals(ToolsShareJPGActivity::class.java.name, tap(FeatureType.SHARE_JPG))
    }
}
