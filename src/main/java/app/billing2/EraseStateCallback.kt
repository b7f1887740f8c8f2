package app.billing2

/**
 * Told when the purchase type changes. IapRepo calls it as onPurchaseTypeUpdated, listeners
 * implement onStateChanged; the one forwards to the other.
 */
interface EraseStateCallback {
    fun onStateChanged()

    fun onPurchaseTypeUpdated() = onStateChanged()
}
