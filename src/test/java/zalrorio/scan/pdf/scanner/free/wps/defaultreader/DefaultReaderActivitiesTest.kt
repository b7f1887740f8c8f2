/*
 * Robolectric tests for the set and clear default-reader screens. Each test builds a screen from
 * an intent, clicks its btn_layout, idles the main looper so the click's posted work runs, and
 * then reads the next intent the application started. The first test expects that intent to
 * resolve to this app; the second expects a settings page for another app.
 */
package zalrorio.scan.pdf.scanner.free.wps.defaultreader

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Looper
import android.provider.Settings
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import files.media.MediaFileModel

@RunWith(RobolectricTestRunner::class)
class DefaultReaderActivitiesTest {

    @get:Rule
    val folder = TemporaryFolder()

    private val docxType = "application/vnd.openxmlformats-officedocument.wordprocessingml.document"

    /** The reader's "set as default" opens the set screen; its button offers this app for PDFs in the chooser. */
    @Test
    fun setScreenOffersThisAppForTheFileType() {
        // MANUFACTURER is a static final field, so it is set by reflection, and it is set before
        // the activity is built.
        ReflectionHelpers.setStaticField(Build::class.java, "MANUFACTURER", "Google")
        val app = RuntimeEnvironment.getApplication()
        val file = folder.newFile("letter.pdf")
        val intent = Intent(app, DefaultReaderSetActivity::class.java)
            .putExtra("REQUET_EXTRA_FILE_MODEL", file.path).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        val activity = Robolectric.buildActivity(DefaultReaderSetActivity::class.java, intent).setup().get()

        assertEquals(View.VISIBLE, activity.findViewById<View>(zalrorio.scan.pdf.scanner.free.R.id.summary).visibility)
        activity.findViewById<View>(zalrorio.scan.pdf.scanner.free.R.id.btn_layout).performClick()
        // Without idling, work the click posts to the main looper would not have run, and no
        // started intent would be recorded yet.
        shadowOf(Looper.getMainLooper()).idle()

        // nextStartedActivity removes and returns the oldest recorded intent; if none was started
        // it is null, and the next line throws.
        val chooser = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, chooser.action)
        assertEquals("application/pdf", chooser.type)
        assertTrue(chooser.getBooleanExtra("set_default_reader", false))
        // The !! fails the test when nothing in the shadow package manager resolves the chooser
        // intent.
        assertEquals(app.packageName, app.packageManager.resolveActivity(chooser, 0)!!.activityInfo.packageName)
    }

    /** With another app the default for .docx, the clear screen's button opens that app's settings page. */
    @Test
    fun clearScreenOpensTheCurrentDefaultsSettings() {
        val app = RuntimeEnvironment.getApplication()
        val pm = shadowOf(app.packageManager)
        val other = ComponentName("com.other.reader", "com.other.reader.View")
        // The other reader is registered with a DEFAULT-category filter, which implicit
        // ACTION_VIEW resolution requires, and priority 100 ranks it for docx.
        pm.addActivityIfNotPresent(other)
        pm.addIntentFilterForActivity(other, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT); addDataType(docxType); priority = 100
        })
        val file = folder.newFile("letter.docx")
        // The starter needs an activity to launch from; its intent is captured and reused, so the
        // clear screen gets the same extras as on a real launch.
        val host = Robolectric.buildActivity(DefaultReaderSetActivity::class.java).setup().get()
        DefaultReaderClearActivity.ClearActivityStarter.start(host, 0, MediaFileModel.Factory.fromFile(file))
        val started = shadowOf(app).nextStartedActivity
        val activity = Robolectric.buildActivity(DefaultReaderClearActivity::class.java, started).setup().get()

        activity.findViewById<View>(zalrorio.scan.pdf.scanner.free.R.id.btn_layout).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        val settings = shadowOf(app).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        // The app-details settings screen takes the target app as a package: URI.
        assertEquals("package:com.other.reader", settings.dataString)
    }
}
