package graphics

import android.graphics.Path

/**
 * A [Path] that the Word layout builds its shapes in; the PDF page recorder takes only paths of
 * this type, so that a drawn or clipped shape can be written into the page as well as drawn.
 */
open class PathBuilder : Path()
