package animation

import kotlin.math.roundToInt

/**
 * Values between two ends of an animation.
 */
object AnimationMath {
    /** The value at [fraction] (0 to 1) of the way from [start] to [end], rounded. */
    @JvmStatic
    fun interpolate(fraction: Float, start: Int, end: Int): Int = (start + (end - start) * fraction).roundToInt()
}
