package listener

/** Told how a subscription page's purchase or restore ended. */
interface SubscribeListener {
    fun onPurchaseFailed()

    fun onRestoreDone(hasPaid: Boolean)
}
