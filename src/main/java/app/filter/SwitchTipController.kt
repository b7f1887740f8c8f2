/*
 * Shows a tip bubble beside a switch. scheduleShow posts showTask on the main-thread handler after
 * 500 ms. showTask re-checks shouldShow, makes the tip visible and starts an endless rotation
 * wobble. hide, also triggered by tapping the tip, clears pending posts, stops the animation and
 * removes the tip. shouldShow refuses when dismissed is set, suppressCheck returns true, the
 * switch isn't visible, or userTier is 2 or more; below that tier, the tip shows only while the
 * cached remote flag is false.
 */
package app.filter

import android.animation.ObjectAnimator
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.animation.LinearInterpolator
import app.config.RemoteConfigSource
import app.filedata.AppSettings
import com.facebook.appevents.l_2
import zalrorio.scan.pdf.scanner.free.utils.debug.DebugChecks
import zalrorio.scan.pdf.scanner.free.view.SwitchView

/**
 * 主开关提示气泡控制器：延迟 0.5s 后浮现，轻微左右旋转抖动以吸引点击。
 */
class SwitchTipController(
    val context: Context,
    val tipView: View,
    private val anchorSwitch: SwitchView,
    private val suppressCheck: () -> Boolean
) {
    val handler = Handler(Looper.getMainLooper())
    var animator: ObjectAnimator? = null
    /**
     * Public flag; once it is true, shouldShow returns false, so neither scheduleShow nor a
     * pending showTask will display the tip.
     */
    var dismissed = false

    val showTask = Runnable {
        if (!shouldShow()) return@Runnable
        tipView.visibility = View.VISIBLE
        tipView.translationY = 0f
        tipView.rotation = 0f
        tipView.setOnClickListener { hide() }

        // ofFloat spaces the four angles (5, -2.3, 0.9, 0 degrees) evenly over DURATION_MS, about
        // 1000 ms per step. The first element of each keyframe pair is not read here.
        animator = ObjectAnimator.ofFloat(tipView, View.ROTATION, *keyframes.map { it.second }.toFloatArray()).apply {
            duration = DURATION_MS
            repeatCount = ObjectAnimator.INFINITE
            interpolator = LinearInterpolator()
            start()
        }
    }

    private val hideTask = Runnable { hide() }

    fun scheduleShow() {
        if (!shouldShow()) return
        // Removing first keeps at most one pending show, and each repeated call restarts the 500
        // ms delay.
        handler.removeCallbacks(showTask)
        handler.postDelayed(showTask, IDLE_MS)
    }

    fun hide() {
        handler.removeCallbacks(hideTask)
        handler.removeCallbacks(showTask)
        // The pending callbacks are cleared before this check, so calling hide during the delay
        // still cancels an upcoming show.
        if (tipView.visibility != View.VISIBLE) return
        animator?.cancel()
        animator = null
        tipView.translationY = 0f
        tipView.visibility = View.GONE
    }

    fun shouldShow(): Boolean {
        if (dismissed) return false
        if (suppressCheck() || anchorSwitch.visibility != View.VISIBLE) return false
        DebugChecks.check(context)
        if (AppSettings.getInstance(context).userTier < 2) {
            val settings = AppSettings.getInstance(context)
            // 远程开关只读取一次并缓存
            if (settings.openLsFag148 == null) {
                settings.openLsFag148 = l_2.c(RemoteConfigSource.instance, settings.context, "pb_fao_148", false)
            }
            // The value is non-null here because the branch above fills it whenever it was
            // missing.
            return !settings.openLsFag148!!
        }
        return false
    }
    companion object {

        private const val IDLE_MS = 500L
        private const val DURATION_MS = 3000L
        /**
         * Each pair is an animation fraction and a rotation in degrees, ending at 0 so the tip
         * settles upright.
         */
        val keyframes: List<Pair<Float, Float>> = listOf(
            0f to 5f,
            0.33f to -2.3f,
            0.67f to 0.9f,
            1f to 0f
        )
    }
}
