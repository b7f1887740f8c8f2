/*
 * Exercises RemoveBgActivity against the server returned by testing.OnlineDevice.withServer, which
 * setUp starts before each test and tearDown stops. openPage writes a 160x120 page with a dark
 * blot and opens it with the extras the filter screen sends. paintOverBlot then marks the blot
 * with one touch stroke, and each test confirms the erase. One test lets the server answer and
 * checks the saved page, while the other stops the server first and checks the error path.
 */
package zalrorio.scan.pdf.scanner.free.logic.removebg

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.net.NetworkCapabilities
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import server.AiStandInServer
import zalrorio.scan.pdf.scanner.free.R
import java.io.File
import java.io.FileOutputStream

/**
 * Smart erase as the filter screen's erase button starts it: the page opens in RemoveBgActivity,
 * the user paints over a blot and confirms; the server's removal fills it from its surroundings
 * and saving writes the result over the page.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class RemoveBgActivityTest {
    private lateinit var server: AiStandInServer
    /**
     * A getter, so each test reads the application Robolectric set up for that test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        server = testing.OnlineDevice.withServer(app)
    }

    @After
    fun tearDown() = server.stop()

    private fun waitFor(what: String, done: () -> Boolean) =
        assertTrue("timed out waiting for $what", testing.MainLooper.runUntil(20, null, done))

    /** A light page with a dark blot in its middle, opened in the erase screen as the filter screen does. */
    private fun openPage(): Pair<ActivityController<RemoveBgActivity>, File> {
        val page = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888)
        page.eraseColor(Color.rgb(230, 225, 220))
        // Paints a 21x21 dark square at x 70 to 90 and y 50 to 70, centred on (80, 60) of the
        // light page.
        for (y in 50..70) for (x in 70..90) page.setPixel(x, y, Color.rgb(20, 20, 20))
        val file = File(app.filesDir, "page.jpg")
        // The page file is both the input and, as the first test checks, the place the erased page
        // is saved.
        FileOutputStream(file).use { page.compress(Bitmap.CompressFormat.JPEG, 95, it) }
        // The extras are passed as given. el_afph carries the page's path and is checked again on
        // the result.
        val intent = Intent(app, RemoveBgActivity::class.java).putExtra("ei_ft", 204).putExtra("el_afph", file.path)
        val controller = Robolectric.buildActivity(RemoveBgActivity::class.java, intent).setup()
        val view = controller.get().drawingImageView!!
        // The page loads asynchronously, and touches sent before the drawable arrives would have
        // no picture to mark.
        waitFor("the page") { view.drawable != null }
        // 320x240 is exactly twice the page size, the scale paintOverBlot's coordinates assume.
        view.layout(0, 0, 320, 240)
        // Runs one draw at that size into an offscreen bitmap before any touch is sent.
        view.draw(Canvas(Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888)))
        return controller to file
    }

    /** Paints a stroke over the blot (the page is shown at 2x from the view's corner). */
    private fun paintOverBlot(view: View) {
        // Worked example: view x 130 to 190 at y 120 maps to page x 65 to 95 at y 60, which
        // crosses the blot from edge to edge.
        val t = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 130f, 120f, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 190f, 120f, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 190f, 120f, 0))
    }

    @Test
    fun erasingABlotFillsItFromItsSurroundingsAndSavesThePage() {
        val (controller, file) = openPage()
        val activity = controller.get()
        val view = activity.drawingImageView!!
        // 60 view pixels is 30 page pixels, covering page y 45 to 75, which spans the blot's 50 to
        // 70.
        view.strokeWidth = 60f
        paintOverBlot(view)
        activity.findViewById<View>(R.id.tvConfirmErase).performClick()
        // curBitmap stays null until the erase result has come back.
        waitFor("the erase result") { view.curBitmap != null }
        activity.findViewById<View>(R.id.tvSave).performClick()
        waitFor("the save") { activity.isFinishing }

        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // The result names the same path that was opened, so the page was written in place.
        assertEquals(file.path, shadowOf(activity).resultIntent.getStringExtra("el_afph"))
        val saved = BitmapFactory.decodeFile(file.path)
        val middle = saved.getPixel(80, 60)
        // (80, 60) is the blot's centre. Red above 180 means it took its colour from the light
        // surroundings (red 230) rather than from the blot (red 20).
        assertTrue("blot left: ${Integer.toHexString(middle)}", Color.red(middle) > 180)
    }

    @Test
    fun aFailedEraseTellsTheUserAndKeepsThePage() {
        // Stopping the server before the page opens makes the erase request fail; tearDown calls
        // stop again after the test.
        server.stop()
        val (controller, _) = openPage()
        val activity = controller.get()
        val view = activity.drawingImageView!!
        view.strokeWidth = 60f
        paintOverBlot(view)
        activity.findViewById<View>(R.id.tvConfirmErase).performClick()
        waitFor("the failure") { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(app.getString(R.string.erase_failed), ShadowToast.getTextOfLatestToast())
        // No result bitmap was set, so the view still holds the page as loaded.
        assertNull(view.curBitmap)
    }
}
