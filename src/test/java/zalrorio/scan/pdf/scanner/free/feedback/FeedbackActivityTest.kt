/*
 * Drives the feedback and translation reports the way a user reaches them from the settings
 * screen. fromSettings clicks a settings row and returns the intent it started, and that intent
 * then builds the report activity. Each test fills the fields, clicks submit and inspects the mail
 * intent the activity's shadow recorded. idle drains the main looper after each step so posted UI
 * work is done before the next check.
 */
package zalrorio.scan.pdf.scanner.free.feedback

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.fileutil.PermissionUtil
import app.ui.click.FeedbackBottomSheetDialog
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.main.setting.SettingActivity
import java.io.File

/** Feedback and translation reports as the settings screen opens them: both end in a mail to support. */
@RunWith(RobolectricTestRunner::class)
class FeedbackActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * A new SettingActivity is built on each call. The returned intent is the latest one recorded
     * on the application's shadow, and it is null if the click started nothing.
     */
    private fun fromSettings(row: Int): Intent {
        val settings = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        settings.findViewById<View>(row)!!.performClick()
        return shadowOf(app).nextStartedActivity
    }

    /**
     * A RecyclerView gets no children in a test until it is measured and laid out, so it is given
     * a 1080x1920 area first. The position is a child index, so the item must fit within that
     * area.
     */
    private fun clickItem(list: RecyclerView, position: Int) {
        list.measure(1080, 1920)
        list.layout(0, 0, 1080, 1920)
        list.getChildAt(position).performClick()
        idle()
    }

    /** A reason, its detail, a text and a photo from the gallery go into the mail to the support address. */
    @Test
    fun feedbackWithReasonTextAndPhotoIsMailed() {
        shadowOf(app).grantPermissions(*PermissionUtil.storagePermissions)
        val intent = fromSettings(R.id.view_feedback)
        val page = Robolectric.buildActivity(FeedbackActivity::class.java, intent).setup().get()
        idle()

        clickItem(page.findViewById(R.id.list_type)!!, 0)
        page.findViewById<View>(R.id.reasonDetailView)!!.performClick()
        idle()
        clickItem(page.mSubReasonList!!, 0)
        page.findViewById<EditText>(R.id.edt_input_feedback)!!.setText("The scan came out blurry")

        val photoList = page.findViewById<RecyclerView>(R.id.list_image)!!
        // Clicking the list's last child opens the gallery picker, as the next two lines check.
        clickItem(photoList, photoList.childCount - 1)
        val pick = shadowOf(page).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        val photo = File(app.cacheDir, "photo.png")
        photo.outputStream().use { Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // The picker's answer is handed back as if a gallery had returned a file Uri for the PNG
        // written just above.
        shadowOf(page).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        // The photo is copied off the main thread.
        for (i in 0 until 200) {
            // This waits at most 200 rounds of 10 ms each, running the looper each time, for the
            // copied photo's path to appear.
            if (page.imagePaths.isNotEmpty()) break
            Thread.sleep(10)
            idle()
        }

        page.findViewById<View>(R.id.tv_submit)!!.performClick()
        idle()
        val mail = shadowOf(page).nextStartedActivityForResult
        // The mail is started for a result with request code 651, and the result is handed back
        // below to show the thank-you sheet.
        assertEquals(651, mail.requestCode)
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.intent.action)
        // The recipient is the one address passed in the "es_fe" extra that the settings screen
        // put on the intent.
        assertArrayEquals(arrayOf(intent.getStringExtra("es_fe")), mail.intent.getStringArrayExtra(Intent.EXTRA_EMAIL))
        val text = mail.intent.getStringExtra(Intent.EXTRA_TEXT)!!
        // The body is the typed text, two empty lines, then Tag: followed by the first reason and
        // its first detail.
        assertTrue(text, text.startsWith("The scan came out blurry\n\n\nTag:Scan quality,The image is blurry"))
        val attached = mail.intent.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM)!!.single()
        // The attachment is read back through the content resolver, and a width of 20 shows it is
        // the picked 20x10 photo.
        val bitmap = app.contentResolver.openInputStream(attached)!!.use { BitmapFactory.decodeStream(it) }
        assertEquals(20, bitmap.width)

        // Back from the mail app, the thank-you sheet shows; its button closes it and the page.
        shadowOf(page).receiveResult(mail.intent, Activity.RESULT_CANCELED, null)
        idle()
        val sheet = ShadowDialog.getLatestDialog()
        assertTrue(sheet is FeedbackBottomSheetDialog && sheet.isShowing)
        assertEquals(app.getString(R.string.feedback_success_title), sheet.findViewById<TextView>(R.id.feedback_success_title).text)
        sheet.findViewById<View>(R.id.feedback_success_ok).performClick()
        idle()
        assertTrue(page.isFinishing)
    }

    /** Without a reason nothing is sent and the reason error shows. */
    @Test
    fun feedbackWithoutReasonIsNotSent() {
        val page = Robolectric.buildActivity(FeedbackActivity::class.java, fromSettings(R.id.view_feedback)).setup().get()
        page.findViewById<EditText>(R.id.edt_input_feedback)!!.setText("Something is wrong here")
        page.findViewById<View>(R.id.tv_submit)!!.performClick()
        idle()
        // generateSequence stops at the first null, so this drains every start recorded on the
        // application, not just the latest.
        val started = generateSequence { shadowOf(app).nextStartedActivity }.toList()
        assertTrue(started.none { it.action == Intent.ACTION_SEND_MULTIPLE })
        assertEquals(View.VISIBLE, page.errorView!!.visibility)
    }

    /** A translation report mails the wrong and the correct text. */
    @Test
    fun translationReportIsMailed() {
        val intent = fromSettings(R.id.view_trans_poor)
        // The translation row opens FeedTransActivity, not FeedbackActivity.
        assertEquals(FeedTransActivity::class.java.name, intent.component!!.className)
        val page = Robolectric.buildActivity(FeedTransActivity::class.java, intent).setup().get()
        page.wrongTranslationInput.setText("Scann")
        page.correctTranslationInput.setText("Scan")
        page.findViewById<View>(R.id.tv_trans_submit)!!.performClick()
        idle()
        val mail = shadowOf(page).nextStartedActivityForResult
        assertNotNull(mail)
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.intent.action)
        assertTrue(mail.intent.getStringExtra(Intent.EXTRA_TEXT)!!.startsWith("Wrong translation: Scann\nCorrect translation: Scan"))
    }
}
