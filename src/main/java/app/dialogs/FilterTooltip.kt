/*
 * Builds and shows a tooltip popup below an anchor view as soon as it is constructed. The popup
 * fills the width, closes on outside touches and is shown before focus is turned on. The
 * description is sized to the anchor's width, and a title too wide for the maximum is rewrapped
 * word by word. A DispatchTask holding the content view and popup is then posted on the title
 * view.
 */
package app.dialogs

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import androidx.appcompat.widget.AppCompatTextView
import app.base2.BaseAppActivity
import app.bridge2.ErrorLogger
import app.task.DispatchTask
import zalrorio.scan.pdf.scanner.free.R

class FilterTooltip(
    val host: BaseAppActivity,
    private val anchor: View
) {
    init {
        val inflater = LayoutInflater.from(host)
        val contentView = inflater.inflate(R.layout.bundle_filter_tooltip, null, false)

        val popup = PopupWindow(
            contentView,
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            false
        )
        popup.isOutsideTouchable = true
        popup.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // A failure to show is logged, and construction carries on with the rest of the setup.
        try {
            popup.showAsDropDown(anchor, 0, 0, Gravity.START)
        } catch (throwable: Exception) {
            ErrorLogger.logError("faltipfaf", throwable)
        }
        popup.contentView.systemUiVisibility = (
            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            )
        // Focus set on a PopupWindow that is already showing takes effect only through the
        // update() call below.
        popup.isFocusable = true
        popup.setOnDismissListener {
        }
        popup.update()

        val descriptionView = contentView.findViewById<AppCompatTextView>(R.id.bundle_tv_tip_content)
        descriptionView?.let {
            val layoutParams = it.layoutParams as LinearLayout.LayoutParams
            layoutParams.width = anchor.width
            it.layoutParams = layoutParams
        }
        val titleView: AppCompatTextView = contentView.findViewById(R.id.bundle_tv_tip_title)
        val maxWidth = host.resources.getDimensionPixelOffset(R.dimen.app_filter_tip_title_max_width)

        // Wraps the title word by word and shrinks the view to the widest line
        runCatching {
            // A title narrower than the maximum keeps both its text and its width.
            if (titleView.paint.measureText(titleView.text.toString()) < maxWidth.toFloat()) {
                return@runCatching
            }
            val words = titleView.text.split(" ")
            val builder = StringBuilder()
            val spaceWidth = titleView.paint.measureText(" ")
            var remainingWidth = 0
            var bestWidth = 0
            var lastWidth = 0
            var currentWidth = 0

            for (word in words) {
                val wordWidth = titleView.paint.measureText(word)
                // Greedy wrap, for example with maxWidth 100, a space of 5 and words of width 40,
                // 50 and 30. The first line grows to 40, 45, 95 and 100 with spaces, and the third
                // word opens a new line at 30, then 35, so bestWidth is 100.
                if (currentWidth + wordWidth <= maxWidth) {
                    builder.append(word)
                    currentWidth += wordWidth.toInt()
                } else {
                    if (currentWidth != 0) {
                        // bestWidth keeps the widest of all lines ended so far.
                        bestWidth = maxOf(bestWidth, currentWidth)
                    }
                    // If the first word is wider than maxWidth, currentWidth is still 0 and the
                    // text starts with a newline, which trimStart removes below.
                    builder.append("\n$word")
                    lastWidth = currentWidth
                    currentWidth = wordWidth.toInt()
                }
                if (currentWidth + spaceWidth <= maxWidth) {
                    builder.append(" ")
                    currentWidth += spaceWidth.toInt()
                }
            }

            // Capped at maxWidth: in the example min(max(100, 35), 100) is 100, and the view gets
            // 105, one space wider.
            remainingWidth = minOf(maxOf(bestWidth, currentWidth), maxWidth)
            val content = builder.toString().trimStart().trimEnd()
            val layoutParams = titleView.layoutParams as LinearLayout.LayoutParams
            layoutParams.width = remainingWidth + spaceWidth.toInt()
            titleView.text = content
            titleView.layoutParams = layoutParams
        }.onFailure { throwable ->
            ErrorLogger.logError("tuast", throwable)
        }

        titleView.post(DispatchTask(3, contentView, popup))
    }
}
