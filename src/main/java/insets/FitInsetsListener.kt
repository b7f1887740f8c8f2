package insets

import android.app.Activity
import android.view.View
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat

/**
 * Keeps a full-screen window's content clear of the status bar: the placeholder takes the status
 * bar's height and the content root is padded by it. [kind] names the screen that set it up
 * (3: the camera screens).
 */
class FitInsetsListener(
    val kind: Int,
    private val activity: Activity,
    private val placeholder: View,
    private val root: View,
) : OnApplyWindowInsetsListener {
    override fun onApplyWindowInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        if (activity.isFinishing) return insets
        val top = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top
        placeholder.layoutParams?.let {
            it.height = top
            placeholder.layoutParams = it
        }
        root.setPadding(root.paddingLeft, top, root.paddingRight, root.paddingBottom)
        return insets
    }
}
