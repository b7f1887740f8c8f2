package doodle

/**
 * The pen that doodles on PDF pages are drawn with: colour (ARGB) and size.
 */
class DoodleStyle private constructor() {
    var color: Int = 0xFF000000.toInt()
    var size: Int = 20

    object Holder {
        val instance = DoodleStyle()
    }
}
