package app.fill

/** How an Office shape or line is filled: [fillType] 0 is a solid colour, [color] in ARGB. */
class FillStyle {
    var fillType: Int = 0
    var color: Int = 0
}
