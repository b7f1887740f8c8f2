package app.filter

import android.animation.ValueAnimator
import zalrorio.scan.pdf.scanner.free.view.CircularProgressView

/**
 * Drives the progress ring of a long job: the job reports how far it is as a fraction (0..1), the
 * ring shows it as a percent that only grows ([maxProgress]), and the stage ([Level]) the fraction
 * falls in is passed to [levelListener] when it changes.
 */
class ProgressRingController(@JvmField val ringView: CircularProgressView) {

    /** The stages of the job, each covering a part of the fraction. */
    enum class Level(val range: ClosedFloatingPointRange<Float>) {
        START(0f..0.2f),
        UPLOAD(0.2f..0.4f),
        PROCESS(0.4f..0.6f),
        DOWNLOAD(0.6f..0.8f),
        FINISH(0.8f..1f),
    }

    /** The index in [Level.values] of the current stage. */
    @JvmField
    var levelIndex = 0

    /** The highest percent shown so far. */
    @JvmField
    var maxProgress = 0

    /** The animation moving the ring, while one runs. */
    @JvmField
    var animator: ValueAnimator? = null

    /** Told of each new stage with the fraction that reached it. */
    var levelListener: ((Level, Float) -> Unit)? = null

    /** True while the ring is on screen. */
    fun isActive(): Boolean = ringView.isShown

    fun onLevelChanged(level: Level, fraction: Float) {
        levelListener?.invoke(level, fraction)
    }

    companion object {
        /** The percent (0..100) that [fraction] shows as. */
        @JvmStatic
        fun mapProgress(fraction: Float): Int = (fraction * 100).toInt().coerceIn(0, 100)

        @JvmStatic
        fun toProgress(fraction: Float): Int = mapProgress(fraction)
    }
}
