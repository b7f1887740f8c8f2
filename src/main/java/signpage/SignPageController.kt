package signpage

/**
 * The PDF preview's signing page: it tells its [SignStateCallbacks] when signing is paused and
 * resumed and which page is shown.
 */
class SignPageController {
    interface SignStateCallbacks {
        fun restoreSignButton()

        fun updatePageCounter(page: Int, total: Int)

        fun suspendSign()
    }
}
