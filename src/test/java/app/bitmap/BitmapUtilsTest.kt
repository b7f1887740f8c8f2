package app.bitmap

import android.app.Application
import android.graphics.Bitmap
import app.bitmap.BitmapUtils.makeEvenSize
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class BitmapUtilsTest {

    @Test
    fun oddSidesGrowByOnePixelAndEvenBitmapsAreKept() {
        val odd = Bitmap.createBitmap(101, 51, Bitmap.Config.ARGB_8888)
        val even = odd.makeEvenSize()
        assertEquals(102, even.width)
        assertEquals(52, even.height)

        val already = Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888)
        assertSame(already, already.makeEvenSize())
    }
}
