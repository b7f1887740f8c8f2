package zalrorio.scan.pdf.scanner.free.logic.filter

import android.app.Activity
import android.graphics.BitmapFactory
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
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
import zalrorio.scan.pdf.scanner.free.logic.ca.idle
import zalrorio.scan.pdf.scanner.free.logic.crop.cropOnePage
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [PhotoCamera::class])
class FilterActivityTest {

    /** From the crop screen: a filter picked from the list is written to the page's filter.jpg on done. */
    @Test
    fun pickedFilterIsWrittenToFilterJpg() {
        val ctx = RuntimeEnvironment.getApplication()
        val crop = cropOnePage()
        val filter = Robolectric.buildActivity(FilterActivity::class.java, shadowOf(crop).nextStartedActivity).setup().get()
        val list = filter.findViewById<RecyclerView>(R.id.rcv_type)
        idle(1)
        // The filter strip as the screen lays it out.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 400)
        list.getChildAt(2).performClick()
        idle(3)
        filter.findViewById<View>(R.id.filter_done).performClick()
        idle(5) { filter.isFinishing }

        val page = filter.files.single()
        val out = File(page.getFilterPath(ctx))
        assertTrue(out.exists())
        val filtered = BitmapFactory.decodeFile(out.path)
        val cropped = BitmapFactory.decodeFile(page.getCropPath(ctx))
        assertNotNull(filtered)
        assertTrue(page.filterData?.groupFilterType != app.filter.FilterType.ORIGINAL)
        assertFalse(filtered.sameAs(cropped))
        assertEquals(Activity.RESULT_OK, shadowOf(filter).resultCode)
    }
}
