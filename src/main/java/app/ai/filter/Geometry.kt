/*
 * Clamps a float to 0..1 as a Double, with NaN becoming 0.
 */
package app.ai.filter

// 通用：浮点安全与裁剪
object Geometry {
    data class PointD(val x: Double, val y: Double)

    fun clamp01(v: Float) = when {
        v.isNaN() -> 0.0
        v < 0f -> 0.0
        v > 1f -> 1.0
        else -> v.toDouble()
    }
}
