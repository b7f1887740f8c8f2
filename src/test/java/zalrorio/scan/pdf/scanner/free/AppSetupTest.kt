package zalrorio.scan.pdf.scanner.free

import android.os.Looper
import app.bridge2.AppBridge
import app.fileutil.PrefsManager
import app.iap.IapRepo
import com.google.firebase.analytics.FirebaseAnalytics
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The app's start sets up analytics in the background, through the analytics stand-in. */
@RunWith(RobolectricTestRunner::class)
class AppSetupTest {

    /** The analytics instance id reaches the purchase reports: the billing repository and its preference. */
    @Test
    fun startKeepsTheAnalyticsIdForPurchaseReports() {
        val app = RuntimeEnvironment.getApplication() as PDFApplication
        shadowOf(Looper.getMainLooper()).idle()
        val id = FirebaseAnalytics.getInstance(app).appInstanceId.result
        assertEquals(id, IapRepo.getInstance(app).appInstanceId)
        assertEquals(id, PrefsManager.getInstance(app).getString("iap_ps_ga_id", ""))
        // The engine bridge was set up to the end (referrer read, config answers handed on).
        assertNotNull(AppBridge.eventCallback)
    }
}
