package app.pdf

/**
 * Quality of the pictures in a built or shared PDF: the originals, or recompressed.
 */
enum class ImageQuality {
    ORIGINAL,
    HIGH,
    MEDIUM,
}
