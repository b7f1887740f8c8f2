package app.filter

/** The subscription offer a screen shows in a paywall dialog. */
interface SubscriptionFlow {
    /** Told how the offer ended: closed, or the user subscribed. */
    interface Callback {
        fun onClose()
        fun onSubscribed()
    }
}
