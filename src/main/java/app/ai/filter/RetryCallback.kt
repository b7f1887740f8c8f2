package app.ai.filter

/**
 * Callback for retry operations
 */
abstract class RetryCallback(val retry: Boolean) {

    /**
     * The no-argument form sets retry to false.
     */
    constructor() : this(false)

    /**
     * @param success whether the operation was successful
     */
    abstract fun onComplete(success: Boolean)

    abstract fun onCancel()
}
