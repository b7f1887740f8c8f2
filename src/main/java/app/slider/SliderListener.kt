package app.slider

/**
 * Hears the page slider of the reader: pressed, moved and released.
 */
interface SliderListener {
    fun onSliderPressed()
    fun onSliderMoved()
    fun onSliderReleased()
}
