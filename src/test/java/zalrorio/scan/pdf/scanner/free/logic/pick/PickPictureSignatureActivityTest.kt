/*
 * Checks the sign dialog's picture import. One photo served by gallery is tapped in
 * PickPictureSignatureActivity, which starts CutSignatureActivity. Pressing done there must return
 * a result path to a PNG whose paper is transparent and whose ink is kept.
 */
package zalrorio.scan.pdf.scanner.free.logic.pick

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.logic.ca.idle
import zalrorio.scan.pdf.scanner.free.logic.crop.CutSignatureActivity
import java.io.File

/** A photo of a signature: a dark blue stroke of ink on white paper. */
fun inkOnPaper(): Bitmap = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888).apply {
    // The whole picture is painted white first, so its corners hold no ink.
    eraseColor(Color.WHITE)
    // Draws a 200x40 stroke from (100, 80) to (300, 120); the photo's centre (200, 100) lies on
    // it.
    Canvas(this).drawRect(100f, 80f, 300f, 120f, Paint().apply { color = Color.rgb(20, 20, 60) })
}

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PickPictureSignatureActivityTest {

    /** The sign dialog's import: a photo of ink on paper picked and cropped gives the signature on a transparent background. */
    @Test
    fun pickedPhotoGivesTheSignatureOnATransparentBackground() {
        val ctx = RuntimeEnvironment.getApplication()
        gallery(inkOnPaper())

        val picker = Robolectric.buildActivity(PickPictureSignatureActivity::class.java, Intent(ctx, PickPictureSignatureActivity::class.java)).setup().get()
        // No import button is pressed here; tapping one picture is followed only by waiting for
        // the crop screen to be started.
        picker.tapPictures(1)
        idle(3) { shadowOf(picker).peekNextStartedActivityForResult() != null }
        val next = shadowOf(picker).nextStartedActivityForResult
        assertEquals(CutSignatureActivity::class.java.name, next.intent.component!!.className)

        val cut = Robolectric.buildActivity(CutSignatureActivity::class.java, next.intent).setup().get()
        // Lets the crop screen load the photo before done is pressed.
        idle(1)
        cut.findViewById<View>(R.id.sign_done).performClick()
        idle(10) { cut.isFinishing }

        assertEquals(Activity.RESULT_OK, shadowOf(cut).resultCode)
        val path = shadowOf(cut).resultIntent.getStringExtra("resultPath")!!
        val bytes = File(path).readBytes()
        // A PNG file begins with one byte followed by P, N and G. Checking bytes 1 and 2 shows the
        // result is a PNG, a format that keeps alpha.
        assertTrue(bytes[1] == 'P'.code.toByte() && bytes[2] == 'N'.code.toByte())
        val sign = BitmapFactory.decodeFile(path)
        // Pixel (2, 2) sits near a corner on white paper, which must now be fully transparent.
        assertEquals(0, Color.alpha(sign.getPixel(2, 2)))
        // The centre must stay mostly opaque, with alpha above 128, meaning the ink survived.
        assertTrue(Color.alpha(sign.getPixel(sign.width / 2, sign.height / 2)) > 128)
    }
}
