package app.enums

/**
 * What the capture, crop and filter flow does with its pages. The order is significant: callers
 * branch on the ordinal (0 a new document, 1 pages added to a document, 2 the page being processed
 * retaken, 3 a finished page retaken in its document).
 */
enum class FilterOperation {
    CREATE_NEW,
    ADD_NEW,
    RETAKE_FROM_PROCESSING,
    RETAKE_FROM_RESULT,
    EDIT_EXISTING,
}
