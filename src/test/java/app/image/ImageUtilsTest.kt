/*
 * Checks two image helpers against real files written into the app's cache folder. The JPEG check
 * must judge a file by its bytes and ignore its extension, whether it is given a path or a file
 * Uri. The size reader must apply the EXIF orientation, so a turned landscape photo comes back in
 * portrait proportions.
 */
package app.image

import android.app.Application
import android.graphics.Bitmap
import android.media.ExifInterface
import android.net.Uri
import android.util.Size
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ImageUtilsTest {

    /**
     * Writes a 40 by 30 bitmap in the given format under the given name, so the name and the
     * content can disagree on purpose.
     */
    private fun save(name: String, format: Bitmap.CompressFormat): File {
        val file = File(RuntimeEnvironment.getApplication().cacheDir, name)
        file.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(format, 90, it) }
        return file
    }

    @Test
    fun picturesAreTakenForJpegByTheirBytesNotTheirNames() {
        val context = RuntimeEnvironment.getApplication()
        val photo = save("photo.png", Bitmap.CompressFormat.JPEG)
        val page = save("page.jpg", Bitmap.CompressFormat.PNG)

        assertTrue(ImageUtils.isJpegFile(photo.path))
        assertTrue(ImageUtils.isJpegUri(context, Uri.fromFile(photo)))
        assertFalse(ImageUtils.isJpegFile(page.path))
        assertFalse(ImageUtils.isJpegUri(context, Uri.fromFile(page)))
        // A path to a file that does not exist is expected to give false, not an exception.
        assertFalse(ImageUtils.isJpegFile(File(context.cacheDir, "missing.jpg").path))
    }

    @Test
    fun aPhotoGivenAsUriAndTurnedAQuarterIsMeasuredUpright() {
        val photo = save("turned.jpg", Bitmap.CompressFormat.JPEG)
        // EXIF orientation 6 marks a quarter turn clockwise, so the 40 by 30 picture is expected
        // back as 30 wide and 40 high.
        ExifInterface(photo.path).apply { setAttribute(ExifInterface.TAG_ORIENTATION, "6"); saveAttributes() }

        assertEquals(Size(30, 40), ImageUtils.getImageSize(RuntimeEnvironment.getApplication(), Uri.fromFile(photo).toString()))
    }
}
