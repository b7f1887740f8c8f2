package app.base2

import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

/**
 * Tells the sheet whether the soft keyboard shows after each layout of target: from the window
 * insets from API 30 (useWindowInsets), else from how much of the screen the visible frame leaves
 * out (over a fifth means a keyboard).
 */
class KeyboardLayoutListener(
    private val useWindowInsets: Boolean,
    private val dialog: BaseBottomSheetDialog,
    private val target: View
) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        val visible = if (useWindowInsets) {
            ViewCompat.getRootWindowInsets(target)?.isVisible(WindowInsetsCompat.Type.ime()) ?: false
        } else {
            val frame = Rect()
            target.getWindowVisibleDisplayFrame(frame)
            val screenHeight = target.rootView.height
            screenHeight > 0 && screenHeight - frame.bottom > screenHeight / 5
        }
        dialog.setKeyboardVisible(visible)
    }
}
