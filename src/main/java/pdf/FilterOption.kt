package pdf

/**
 * Orientation of the pages of a PDF built from scanned pages: AUTO follows each picture's shape.
 */
enum class FilterOption {
    AUTO,
    PORTRAIT,
    LANDSCAPE,
}
