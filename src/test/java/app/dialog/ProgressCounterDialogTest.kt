package app.dialog

import android.app.Activity
import androidx.appcompat.widget.AppCompatTextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import zalrorio.scan.pdf.scanner.free.R

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ProgressCounterDialogTest {

    private fun countText(dialog: ProgressCounterDialog): String =
        dialog.findViewById<AppCompatTextView>(R.id.progress_tv_count).text.toString()

    @Test
    fun countFollowsTheLabelWhileSeveralItemsRun() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val dialog = ProgressCounterDialog.show(activity, 3, R.string.progress_processing)

        dialog.updateCount(2, 3)

        assertEquals("Processing(2/3)", countText(dialog))
    }

    @Test
    fun singleItemShowsOnlyTheLabel() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val dialog = ProgressCounterDialog.show(activity, 1, R.string.progress_processing)

        dialog.updateCount(1, 1)

        assertEquals("Processing", countText(dialog))
    }
}
