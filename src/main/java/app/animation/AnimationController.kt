package app.animation

/** Starts or stops an animation. */
fun interface AnimationController {
    fun setActive(active: Boolean)
}
