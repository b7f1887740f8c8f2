package zalrorio.scan.pdf.scanner.free.logic.crop

import ai.folder.AiFile
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.view.View
import androidx.appcompat.widget.a.CropImageView
import androidx.exifinterface.media.ExifInterface
import app.ai.AiDocumentStore
import app.enums.DocumentType
import app.imagecrop.CropData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.logic.ca.PhotoCamera
import zalrorio.scan.pdf.scanner.free.logic.ca.shoot
import zalrorio.scan.pdf.scanner.free.logic.ca.shutter
import zalrorio.scan.pdf.scanner.free.logic.filter.FilterActivity
import testing.MainLooper
import java.io.File
import java.time.Duration
import kotlin.math.abs

/**
 * Shoots a page, opens the crop screen as the camera's done does, sets its corners to the middle
 * half each way and presses [button] (done unless told).
 */
fun cropOnePage(button: Int = R.id.done, turn: ((CutActivity) -> Unit)? = null): CutActivity {
    val camera = shoot(DocumentType.TYPE_CREATE_NEW.value)
    camera.findViewById<View>(R.id.ca_done).performClick()
    assertTrue(MainLooper.runUntil(30) { shadowOf(camera).peekNextStartedActivityForResult() != null })
    val cropIntent = shadowOf(camera).nextStartedActivityForResult.intent

    val crop = Robolectric.buildActivity(CutActivity::class.java, cropIntent).setup().get()
    // The corners as the crop view leaves them in the page.
    CropData.putCropPoints(crop.pages.single(), listOf(0.25f, 0.25f, 0.75f, 0.25f, 0.25f, 0.75f, 0.75f, 0.75f))
    turn?.invoke(crop)
    // The screens started so far (this crop screen among them) are left behind.
    while (shadowOf(crop).nextStartedActivity != null) continue
    crop.findViewById<View>(button).performClick()
    assertTrue("the crop screen is done", MainLooper.runUntil(30) { crop.isFinishing })
    return crop
}

/**
 * True once the crop [view] has turned the corners it showed ([before]) on its next layout and
 * [page] keeps the turned ones, as done reads them.
 */
fun turned(view: CropImageView, before: List<Float>, page: AiFile) = MainLooper.runUntil(30, Duration.ofMillis(16)) {
    view.getCropPointsOnPercent().let { it != before && it == CropData.getCropPointList(page) }
}

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [PhotoCamera::class])
class CutActivityTest {

    /** The camera's done opens the crop screen; its done crops the page to the corners set and opens the filter screen. */
    @Test
    fun doneCropsThePageToItsCornersAndOpensTheFilters() {
        val ctx = RuntimeEnvironment.getApplication()
        val crop = cropOnePage()
        val page = crop.pages.single()
        val cropFile = File(page.getCropPath(ctx))

        val raw = BitmapFactory.decodeFile(page.getRawPath(ctx))
        val cropped = BitmapFactory.decodeFile(cropFile.path)
        assertTrue(abs(cropped.width - raw.width / 2) <= 2 && abs(cropped.height - raw.height / 2) <= 2)
        val next = shadowOf(crop).nextStartedActivity
        assertEquals(FilterActivity::class.java.name, next.component!!.className)
        assertTrue(crop.isFinishing)
        assertEquals(1, AiDocumentStore.getInstance(ctx).currentDocument!!.pages.size)
    }

    /** No crop keeps the whole picture whatever corners were set, and the page goes on to the filters. */
    @Test
    fun noCropKeepsTheWholePage() {
        val ctx = RuntimeEnvironment.getApplication()
        val crop = cropOnePage(R.id.layout_no_crop)
        val page = crop.pages.single()
        val raw = BitmapFactory.decodeFile(page.getRawPath(ctx))
        val cropped = BitmapFactory.decodeFile(page.getCropPath(ctx))
        assertTrue(abs(cropped.width - raw.width) <= 2 && abs(cropped.height - raw.height) <= 2)
        assertEquals(FilterActivity::class.java.name, shadowOf(crop).nextStartedActivity.component!!.className)
    }

    /** Auto crop puts back the corners found in the picture in place of those set, and the screen stays for done. */
    @Test
    fun autoCropPutsBackTheCornersFound() {
        val ctx = RuntimeEnvironment.getApplication()
        val crop = cropOnePage { crop ->
            val page = crop.pages.single()
            crop.findViewById<View>(R.id.layout_option_auto_crop).performClick()
            assertTrue(MainLooper.runUntil(30) { CropData.getCropPointList(page) == page.cropData?.autoCropPointList })
            assertFalse(crop.isFinishing)
        }
        val page = crop.pages.single()
        val raw = BitmapFactory.decodeFile(page.getRawPath(ctx))
        val cropped = BitmapFactory.decodeFile(page.getCropPath(ctx))
        assertFalse(abs(cropped.width - raw.width / 2) <= 2 && abs(cropped.height - raw.height / 2) <= 2)
    }

    /** The right option turns the page a quarter clockwise with its corners: the left quarter becomes the top quarter. */
    @Test
    fun rotateTurnsThePageAndItsCorners() {
        val ctx = RuntimeEnvironment.getApplication()
        val crop = cropOnePage { crop ->
            // The corners as a finger leaves them on the page's crop view.
            val left = listOf(0f, 0f, 0.25f, 0f, 0f, 1f, 0.25f, 1f)
            val view = crop.findViewById<CropImageView>(R.id.crop_view)
            assertTrue("the page shows", MainLooper.runUntil(30) { (view.drawable as? BitmapDrawable)?.bitmap != null })
            view.setCropPointsOnPercent(left)
            CropData.putCropPoints(crop.pages.single(), left)
            crop.findViewById<View>(R.id.layout_view).performClick()
            assertTrue("the page turns with its corners", turned(view, left, crop.pages.single()))
        }
        val page = crop.pages.single()
        assertEquals(1, crop.cropAdapter!!.getRotation(page))
        assertEquals(ExifInterface.ORIENTATION_ROTATE_90, ExifInterface(page.getRawPath(ctx)).getAttributeInt(ExifInterface.TAG_ORIENTATION, 0))
        val raw = BitmapFactory.decodeFile(page.getRawPath(ctx))
        val cropped = BitmapFactory.decodeFile(page.getCropPath(ctx))
        assertTrue("${cropped.width}x${cropped.height} of ${raw.width}x${raw.height}", abs(cropped.width - raw.height) <= 2 && abs(cropped.height - raw.width / 4) <= 2)
    }

    /** The back arrow returns to the camera, which keeps its two shots; a corner moved here is dropped. */
    @Test
    fun backArrowReturnsToTheCameraWithItsShots() {
        val camera = shoot(DocumentType.TYPE_CREATE_NEW.value)
        camera.shutter()
        val shots = AiDocumentStore.getInstance(camera).currentDocument!!.fileList
        val corners = shots.map { CropData.getCropPointList(it).toList() }
        camera.findViewById<View>(R.id.ca_done).performClick()
        assertTrue(MainLooper.runUntil(30) { shadowOf(camera).peekNextStartedActivityForResult() != null })
        val started = shadowOf(camera).nextStartedActivityForResult
        val crop = Robolectric.buildActivity(CutActivity::class.java, started.intent).setup().get()
        CropData.putCropPoints(crop.pages[0], listOf(0.25f, 0.25f, 0.75f, 0.25f, 0.25f, 0.75f, 0.75f, 0.75f))
        crop.findViewById<View>(R.id.iv_back).performClick()
        assertTrue(crop.isFinishing)
        shadowOf(camera).receiveResult(started.intent, shadowOf(crop).resultCode, shadowOf(crop).resultIntent)
        assertFalse(camera.isFinishing)
        assertEquals(corners, AiDocumentStore.getInstance(camera).currentDocument!!.fileList.map { CropData.getCropPointList(it).toList() })
    }
}
