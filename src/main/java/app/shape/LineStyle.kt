package app.shape

import app.fill.FillStyle

/** The outline of an Office shape: its fill, its width in pixels and whether it is dashed. */
class LineStyle {
    var fill: FillStyle? = null
    var width: Int = 1
    var dashed: Boolean = false
}
