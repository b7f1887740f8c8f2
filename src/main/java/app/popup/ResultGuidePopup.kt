package app.popup

import android.app.Activity
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import zalrorio.scan.pdf.scanner.free.R

/**
 * The guide laid over the result screen's actions ([container]) on a new user's first scan, when
 * [show] is set and the [host] screen is not finishing. A tap on it takes it away.
 */
class ResultGuidePopup(context: Context, private val container: ViewGroup, private val host: Activity, show: Boolean) {
    private var guideView: View? = null

    init {
        if (show && !host.isFinishing) {
            val tip = TextView(context).apply {
                setText(R.string.result_guide_tip)
                gravity = Gravity.CENTER
                setPadding(32, 24, 32, 24)
                setTextColor(0xFFFFFFFF.toInt())
                setBackgroundColor(0xCC000000.toInt())
                setOnClickListener { dismiss() }
            }
            val params = RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply { addRule(RelativeLayout.ALIGN_PARENT_BOTTOM) }
            container.addView(tip, params)
            guideView = tip
        }
    }

    /** Removes the guide; does nothing once it is gone. */
    fun dismiss() {
        guideView?.let { container.removeView(it) }
        guideView = null
    }
}
