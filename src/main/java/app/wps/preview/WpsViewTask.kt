/*
 * Runs one of three activity actions chosen by type and returns its result. Type 0 measures the
 * scroll handle on screen and returns a Rectangle, or null when there is no handle view. Type 1
 * shows the open-error message. Any other value reschedules the activity's pending runnable.
 */
package app.wps.preview

import android.view.View
import androidx.core.view.ViewCompat
import com.google.android.spw.java.awt.Rectangle
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.utils.showMessage

internal class WpsViewTask(
    private val activity: BaseWPSActivity,
    private val type: Int
) : Function0<Any?> {
    override fun invoke(): Any? {
        val ba = activity
        return when (type) {
            // On-screen bounds of the scroll handle, kept above the window's bottom inset
            0 -> {
                val scrollHandleView = ba.scrollHandle as? View
                val window = ba.window
                val screenHeight = ba.resources.displayMetrics.heightPixels
                if (scrollHandleView == null) {
                    null
                } else {
                    val array = IntArray(2)
                    scrollHandleView.getLocationOnScreen(array)
                    val x = array[0]
                    val y = array[1]
                    var right = x + scrollHandleView.width
                    var bottom = y + scrollHandleView.height
                    
                    if (window != null) {
                        val decorView = window.decorView
                        val insetsCompat = ViewCompat.getRootWindowInsets(decorView)
                        if (insetsCompat != null) {
                            // The bottom is clamped only when the type-8 insets have a positive
                            // bottom. Example: with a screen height of 2000 and an inset of 800, a
                            // handle bottom of 1500 is capped at 1200, which shortens the
                            // rectangle's height.
                            val imeInsets = insetsCompat.getInsets(8)
                            if (imeInsets.bottom > 0) {
                                val maxBottom = screenHeight - imeInsets.bottom
                                if (bottom > maxBottom) {
                                    bottom = maxBottom
                                }
                            }
                        }
                    }
                    
                    Rectangle(x, y, right - x, bottom - y)
                }
            }
            1 -> {
                val message = ba.getString(R.string.open_err)
                showMessage(ba, message)
                Unit
            }
            else -> {
                val handler = ba.delayHandler
                val runnable = ba.pendingRunnable
                // Removing before reposting means repeated calls collapse into a single run, which
                // happens 200 ms after the last call.
                handler.removeCallbacks(runnable)
                handler.postDelayed(runnable, 200L)
                Unit
            }
        }
    }
}
