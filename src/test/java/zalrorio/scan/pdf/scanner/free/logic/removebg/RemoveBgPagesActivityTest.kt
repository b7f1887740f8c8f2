/*
 * Follows smart erase from ToolsSmartEraseActivity. Its album button starts PickPictureActivity,
 * and the imported picture becomes a page of RemoveBgPagesActivity. A confirm with nothing marked
 * is checked first; then a stroke over the blot is erased and saved. The page sits in a ViewPager
 * whose inner RecyclerView holds PageAdapter.PageViewHolder rows, each with its own drawing view,
 * and the test sizes these views itself. The test relies on gallery and tapPictures from the pick
 * tests and on the server from testing.OnlineDevice, started and stopped around each test.
 */
package zalrorio.scan.pdf.scanner.free.logic.removebg

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.net.NetworkCapabilities
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.ai.AiDocumentStore
import app.filedata.FileDataRepo
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.util.ReflectionHelpers
import server.AiStandInServer
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.logic.ca.idle
import zalrorio.scan.pdf.scanner.free.logic.pick.gallery
import zalrorio.scan.pdf.scanner.free.logic.pick.tapPictures
import zalrorio.scan.pdf.scanner.free.logic.pick.PickPictureActivity
import zalrorio.scan.pdf.scanner.free.main.tools.erase.ToolsSmartEraseActivity
import java.io.File

/**
 * Smart erase as its screen starts it: its album opens for the erase type, the picked picture
 * becomes a page in RemoveBgPagesActivity, the user paints over a blot, erases and is done.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class RemoveBgPagesActivityTest {
    private lateinit var server: AiStandInServer
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // Clears the static fields instance and INSTANCE of FileDataRepo and AppDatabase, so state
        // an earlier test left there is not carried into this one. The aiDocuments checks at the
        // end read from FileDataRepo.
        ReflectionHelpers.setStaticField(FileDataRepo::class.java, "instance", null)
        ReflectionHelpers.setStaticField(zalrorio.scan.pdf.scanner.free.data.db.AppDatabase::class.java, "INSTANCE", null)
        server = testing.OnlineDevice.withServer(app)
    }

    @After
    fun tearDown() = server.stop()

    @Test
    fun anErasedPageFromTheAlbumIsWrittenWhenDone() {
        val picture = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888)
        picture.eraseColor(Color.rgb(230, 225, 220))
        // Builds the same 160x120 light page with a 21x21 dark blot at x 70 to 90 and y 50 to 70
        // that RemoveBgActivityTest uses.
        for (y in 50..70) for (x in 70..90) picture.setPixel(x, y, Color.rgb(20, 20, 20))
        // single fails unless the gallery lists exactly this one picture. file is kept so the
        // gallery copy can be checked at the end.
        val file = File(gallery(picture).single())
        // Starts with no current document, so the document saved at the end holds only this
        // import.
        AiDocumentStore.getInstance(app).clearDocument(app)
        val tools = Robolectric.buildActivity(ToolsSmartEraseActivity::class.java).setup().get()
        tools.findViewById<View>(R.id.btnAlbum).performClick()
        val intent = shadowOf(tools).nextStartedActivityForResult.intent
        assertEquals(PickPictureActivity::class.java.name, intent.component!!.className)
        val picker = Robolectric.buildActivity(PickPictureActivity::class.java, intent).setup().get()
        picker.tapPictures(1)
        picker.importTVBT.performClick()
        idle(5) { shadowOf(picker).peekNextStartedActivityForResult() != null }
        val next = shadowOf(picker).nextStartedActivityForResult
        assertEquals(RemoveBgPagesActivity::class.java.name, next.intent.component!!.className)

        val activity = Robolectric.buildActivity(RemoveBgPagesActivity::class.java, next.intent).setup().get()
        val pager = activity.viewPager!!
        // Robolectric gives the pager no size of its own. At 320x240 the touches below land where
        // they do in RemoveBgActivityTest.
        pager.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(240, View.MeasureSpec.EXACTLY))
        pager.layout(0, 0, 320, 240)
        // Takes child 0 of the pager as its inner RecyclerView; the cast throws if that child is
        // anything else.
        val list = pager.getChildAt(0) as RecyclerView
        // Waits until row 0 exists and its drawing view holds a bitmap; both can be null
        // meanwhile, hence the safe calls.
        idle(5) { (list.findViewHolderForAdapterPosition(0) as? PageAdapter.PageViewHolder)?.drawingView?.curBitmap != null }
        val view = (list.findViewHolderForAdapterPosition(0) as PageAdapter.PageViewHolder).drawingView
        // An erase with nothing marked leaves the page ready for marking.
        activity.findViewById<View>(R.id.tvConfirmErase).performClick()
        // Ready means the progress bar is hidden and the erase panel is shown. idle can stop at
        // its bound, so ready is asserted again after it.
        val ready = { !activity.llProgress!!.isShown && activity.llAiErase!!.isShown }
        idle(2, ready)
        assertTrue(ready())
        view.layout(0, 0, 320, 240)
        // Lays out and draws the page's view at 320x240 before touching it, as openPage does for
        // the single-page screen.
        view.draw(Canvas(Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888)))
        view.strokeWidth = 60f
        val t = SystemClock.uptimeMillis()
        // The stroke runs over page x 65 to 95 at y 60 and, with strokeWidth 60, is 30 page pixels
        // wide, covering the blot.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 130f, 120f, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 190f, 120f, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 190f, 120f, 0))
        activity.findViewById<View>(R.id.tvConfirmErase).performClick()
        // Waits with a bound of 20 until erasePaths is no longer empty, the sign that the erase
        // has completed.
        idle(20) { activity.pageAdapter!!.erasePaths.isNotEmpty() }
        activity.findViewById<View>(R.id.tvSave).performClick()
        // Saving must both finish the activity and add the document; waiting for only one could
        // read aiDocuments too early.
        idle(10) { activity.isFinishing && FileDataRepo.getInstance(app).aiDocuments.isNotEmpty() }

        // The result code is checked exactly as given.
        assertEquals(312, shadowOf(activity).resultCode)
        // The new document holds the one picked page, and its folder holds the erased page's picture.
        val document = FileDataRepo.getInstance(app).aiDocuments.last()
        assertEquals(1, document.fileList.size)
        // The erased picture's path is filesDir, then the document's relative path, then the
        // page's fileName, then raw.jpg.
        val erased = BitmapFactory.decodeFile(File(app.filesDir, document.getRelativePath() + "/" + activity.allPages[0].fileName + "/raw.jpg").path)
        // The centre of the 160x120 page is (80, 60), inside the blot. Red above 180 there means
        // it was filled from the light page around it.
        val middle = erased.getPixel(erased.width / 2, erased.height / 2)
        assertTrue("blot left: ${Integer.toHexString(middle)}", Color.red(middle) > 180)
        // The album's own picture is not touched.
        assertTrue(Color.red(BitmapFactory.decodeFile(file.path).getPixel(80, 60)) < 100)
    }
}
