package app.removebg.listeners

/**
 * The detection state of a page in the erase screens, kept per page path. A page without a status
 * counts as code 0, not yet detected; a code of 1 or more is not detected again. CLOSED: the
 * page's result has been applied.
 */
enum class DetectStatus(val code: Int) {
    CLOSED(1),
}
