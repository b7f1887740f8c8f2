package slides

/** A source of slides; its [Counter] tells how many there are. */
object SlideSource {
    fun interface Counter {
        fun slideCount(): Int
    }
}
