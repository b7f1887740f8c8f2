package app.context

/**
 * Holds the type of the purchase observer that IapRepo keeps a slot for.
 */
class CheckAllPdfsContinuation {
    /** Told about changes to the purchases. */
    interface Observer
}
