package app.filter

/** The subscription pager's flow as its opener sees it: its [Callback] is told how it ended. */
object SubscriptionFlow {
    interface Callback {
        /** The pager closed without a purchase. */
        fun onClose()

        /** A plan was bought from the pager. */
        fun onSubscribed()
    }
}
