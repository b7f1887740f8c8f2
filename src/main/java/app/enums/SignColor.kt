package app.enums

/**
 * Pen colours offered for signatures and edited text, in the order the colour pickers list
 * them. Stored by name in the settings.
 */
enum class SignColor(val argb: Int) {
    GRAY(0xFF9E9E9E.toInt()),
    BLACK(0xFF000000.toInt()),
    BLUE(0xFF1E5EFF.toInt()),
    RED(0xFFE53935.toInt()),
    ORANGE(0xFFFB8C00.toInt()),
    YELLOW(0xFFFDD835.toInt()),
    GREEN(0xFF43A047.toInt()),
}

/** The colour as an ARGB int. */
fun toColorInt(color: SignColor): Int = color.argb
