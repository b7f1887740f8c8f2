/*
 * Drives an ID card page from the camera through the crop and filter screens into the card crop
 * screen, turns it there and checks what done saves. Robolectric only records each started
 * activity, so every screen is built by hand from the intent its predecessor recorded. Crop points
 * are written into the page's crop data before done, the card screen is turned once its picture
 * shows, and the result is judged by the result code, the raw file's EXIF orientation and the crop
 * file's size.
 */
package zalrorio.scan.pdf.scanner.free.logic.crop

import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.view.View
import androidx.appcompat.widget.a.CropImageView
import androidx.exifinterface.media.ExifInterface
import app.enums.DocumentType
import app.imagecrop.CropData
import org.junit.Assert.assertEquals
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
import testing.MainLooper
import zalrorio.scan.pdf.scanner.free.logic.ca.shoot
import zalrorio.scan.pdf.scanner.free.logic.filter.FilterActivity
import kotlin.math.abs

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [PhotoCamera::class])
class CutActivityCardTest {

    /** An ID card page cropped again from the filter screen: rotate, done, and its saved crop comes out turned. */
    @Test
    fun rotateThenDoneSavesThePageTurned() {
        val ctx = RuntimeEnvironment.getApplication()
        // The camera screen returned here already holds a page shot with the ID card document
        // type.
        val camera = shoot(DocumentType.TYPE_CREATE_NEW_ID_CARD.value)
        camera.findViewById<View>(R.id.ca_done).performClick()
        // Done starts the crop screen only after polling, so the test waits until the recorded
        // intent is there.
        assertTrue(MainLooper.runUntil(30) { shadowOf(camera).peekNextStartedActivityForResult() != null })
        val crop = Robolectric.buildActivity(CutActivity::class.java, shadowOf(camera).nextStartedActivityForResult.intent).setup().get()
        // The corners as the crop view leaves them: a wide band across the middle.
        CropData.putCropPoints(crop.pages.single(), listOf(0.1f, 0.4f, 0.9f, 0.4f, 0.1f, 0.6f, 0.9f, 0.6f))
        // Each read removes one recorded start, so this leaves the queue empty and the next start
        // read is the one done makes.
        while (shadowOf(crop).nextStartedActivity != null) continue
        crop.findViewById<View>(R.id.done).performClick()
        assertTrue(MainLooper.runUntil(30) { crop.isFinishing })
        val filter = Robolectric.buildActivity(FilterActivity::class.java, shadowOf(crop).nextStartedActivity).setup().get()

        filter.findViewById<View>(R.id.filter_crop).performClick()
        val cardIntent = shadowOf(filter).nextStartedActivityForResult
        assertEquals(CutActivityCard::class.java.name, cardIntent.intent.component!!.className)
        val card = Robolectric.buildActivity(CutActivityCard::class.java, cardIntent.intent).setup().get()
        val page = card.originalFiles.single()
        // The crop file before the turn is the reference, because a quarter turn should swap its
        // width and height.
        val before = BitmapFactory.decodeFile(page.getCropPath(ctx))
        // The page is on the screen before it is turned (a crop view just bound holds an empty
        // BitmapDrawable until its picture loads), and done waits for the turn.
        val view = card.findViewById<CropImageView>(R.id.crop_view)
        assertTrue("the page shows", MainLooper.runUntil(30) { (view.drawable as? BitmapDrawable)?.bitmap != null })
        // Kept so turned can tell that the view changed its corners, rather than passing on the
        // ones it already showed.
        val corners = view.getCropPointsOnPercent()
        card.findViewById<View>(R.id.layout_view).performClick()
        // Polls until the view shows corners different from these and the page stores exactly the
        // corners the view shows.
        assertTrue("the page turns with its corners", turned(view, corners, card.pages.single()))
        card.findViewById<View>(R.id.done).performClick()
        assertTrue(MainLooper.runUntil(30) { card.isFinishing })

        // The card screen's done must set this result code for the filter screen.
        assertEquals(318, shadowOf(card).resultCode)
        // The turn is recorded in the raw file's EXIF orientation tag; 0 is the value read when
        // the tag is missing.
        assertEquals(ExifInterface.ORIENTATION_ROTATE_90, ExifInterface(page.getRawPath(ctx)).getAttributeInt(ExifInterface.TAG_ORIENTATION, 0))
        val after = BitmapFactory.decodeFile(page.getCropPath(ctx))
        // Two pixels of slack allow for rounding when corners become pixels: a 300x800 crop before
        // must come out between 798 and 802 wide and between 298 and 302 high.
        assertTrue("${after.width}x${after.height} from ${before.width}x${before.height}",
            abs(after.width - before.height) <= 2 && abs(after.height - before.width) <= 2)
    }
}
