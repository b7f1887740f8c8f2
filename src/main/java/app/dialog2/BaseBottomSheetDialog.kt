/*
 * Base bottom sheet dialog tied to an activity. Subclasses supply views, a layout and listeners,
 * which initDialog wires in that order. show does nothing over a finishing activity and opens the
 * sheet fully expanded, and dismiss prints exceptions instead of throwing them.
 */
package app.dialog2

import android.app.Activity
import android.widget.FrameLayout
import androidx.annotation.LayoutRes
import androidx.annotation.StyleRes
import com.google.android.material.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog

abstract class BaseBottomSheetDialog(
    val activity: Activity, @StyleRes themeResId: Int
) : BottomSheetDialog(activity, themeResId) {
    override fun dismiss() {
        try {
            super.dismiss()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    abstract fun initViews()
    @LayoutRes
    abstract fun getLayoutId(): Int
    abstract fun initListeners()

    fun initDialog() {
        // initViews runs before setContentView, so the layout's views do not exist yet when it is
        // called.
        initViews()
        setContentView(getLayoutId())
        initListeners()
    }


    override fun show() {
        if (activity.isFinishing)
            return
        super.show()
        try {
            // design_bottom_sheet is the Material container of the sheet; setting STATE_EXPANDED
            // opens it at full height instead of the peek height.
            val sheet = findViewById<FrameLayout>(R.id.design_bottom_sheet)
            sheet?.let {
                val behavior = BottomSheetBehavior.from(it)
                behavior.state = BottomSheetBehavior.STATE_EXPANDED
            }
        } catch (e: Error) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
