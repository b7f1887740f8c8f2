package app.anim

/** Takes the current value of an animator that drives it. */
interface AnimatedValueHolder {
    fun setAnimatedValue(value: Float)
}
