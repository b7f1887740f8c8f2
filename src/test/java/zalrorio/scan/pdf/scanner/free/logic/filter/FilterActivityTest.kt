/*
 * Opens the filter screen from the intent the crop screen started, picks a filter by tapping its
 * row, then drags the first adjust slider and confirms. It checks that done stores three things on
 * the page the file repository keeps: the picked type as the group filter, the slider's fraction
 * as the contrast value, and a non-empty filter picture. Each step waits on the main loop through
 * MainLooper.runUntil.
 */
package zalrorio.scan.pdf.scanner.free.logic.filter

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.SeekBar
import androidx.recyclerview.widget.RecyclerView
import app.filedata.FileDataRepo
import app.filter.AdjustType
import app.filter.FilterType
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
import zalrorio.scan.pdf.scanner.free.logic.crop.cropOnePage
import java.io.File

/** Picks [type] in the filter list for the page in view, as a tap on its row does. */
fun FilterActivity.pick(type: FilterType) {
    // The list is measured and laid out at 8000 by 400 so that it binds rows; with no layout,
    // findViewHolderForAdapterPosition returns null and the !! below throws.
    val list = findViewById<RecyclerView>(R.id.rcv_type)
    list.measure(View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY))
    list.layout(0, 0, 8000, 400)
    list.findViewHolderForAdapterPosition(filterListAdapter!!.items.indexOfFirst { it.type == type })!!.itemView.performClick()
    // The pick counts as done only once the screen reports the type and prepareAction(false)
    // returns false, for up to 30 loop runs.
    assertTrue("$type is picked", MainLooper.runUntil(30) { currentFilterType() == type && !prepareAction(false) })
}

/**
 * Native graphics mode makes bitmaps really drawn, encoded and decoded, and PhotoCamera is
 * registered as a Robolectric shadow.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [PhotoCamera::class])
class FilterActivityTest {

    /** From the crop screen: the filter picked and the adjust slider moved are what done keeps on the page, with its filter.jpg. */
    @Test
    fun pickedFilterAndItsAdjustmentAreKeptOnThePage() {
        val ctx = RuntimeEnvironment.getApplication()
        val crop = cropOnePage()
        // The filter screen is built from the very intent the crop screen started, so it gets the
        // same extras done on the crop screen sends.
        val filter = Robolectric.buildActivity(FilterActivity::class.java, shadowOf(crop).nextStartedActivity).setup().get()
        filter.pick(FilterType.ENHANCE2)
        filter.findViewById<View>(R.id.filter_tool).performClick()
        // The user drags the contrast slider to three quarters.
        val slider = filter.adjustPanel!!.getChildAt(0) as SeekBar
        // At 1000 pixels wide, a touch at x 750 lands about three quarters along the track.
        slider.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(80, View.MeasureSpec.EXACTLY))
        slider.layout(0, 0, 1000, 80)
        val t = SystemClock.uptimeMillis()
        // Down, move and up all at x 750 with the same time stamp amount to one tap that sets the
        // progress.
        for (action in intArrayOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP)) slider.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 750f, 40f, 0))
        filter.findViewById<View>(R.id.filter_adjust_confirm).performClick()
        filter.findViewById<View>(R.id.filter_done).performClick()
        assertTrue("done makes the document", MainLooper.runUntil(60) { filter.isFinishing })

        // The page as the new document keeps it.
        val page = FileDataRepo.getInstance(ctx).aiFiles.last { it.fileName == filter.files.single().fileName }
        assertEquals(FilterType.ENHANCE2, page.filterData!!.groupFilterType)
        // A range rather than exactly 75 leaves room for how the track maps the touch to progress.
        assertTrue(slider.progress in 60..90)
        // The contrast value is the progress as a fraction, so progress 75 must be stored as 0.75.
        assertEquals(slider.progress / 100f, page.filterData!!.adjustParams[AdjustType.CONTRAST]!!.percentValue, 0.001f)
        assertTrue(File(page.getFilterPath(ctx)).length() > 0)
    }
}
