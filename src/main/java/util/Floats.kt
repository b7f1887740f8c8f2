package util

/** Float arithmetic shared by the zoom and colour code. */
object Floats {
    /** Returns (a - b) * t + c; with b == c this goes from b (t = 0) to a (t = 1). */
    @JvmStatic
    fun blend(a: Float, b: Float, t: Float, c: Float): Float = (a - b) * t + c
}
