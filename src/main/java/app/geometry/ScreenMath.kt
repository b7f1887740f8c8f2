package app.geometry

/**
 * Maps a document Y back to the screen in the page views: the inverse of
 * docY = (screenY - top) / zoom + pageY.
 */
object ScreenMath {
    @JvmStatic
    fun toScreen(docY: Float, pageY: Int, zoom: Float, top: Float): Float = (docY - pageY) * zoom + top
}
