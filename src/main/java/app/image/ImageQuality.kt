package app.image

/**
 * The picture quality of an exported PDF, from the pictures as taken to the smallest file; stored
 * by name in the settings and listed in this order in the quality sheet.
 */
enum class ImageQuality {
    ORIGINAL,
    MEDIUM,
    SMALL
}
