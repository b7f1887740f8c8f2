package app.billing

/** Told how a billing step ended: [onResult] with its answer, or [onError] with the error text. */
interface ResultListener {
    fun onError(message: String?)

    fun onResult(result: Boolean)
}
