package referrer

/**
 * Reads the install referrer from the store; its [Callback] gets the category and the referrer
 * text, or why it failed.
 */
object ReferrerFetcher {
    interface Callback {
        fun onSuccess(category: String, referrer: String)

        fun onFailure(reason: String)
    }
}
