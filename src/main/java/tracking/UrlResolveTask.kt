package tracking

/** An address to resolve by calling it, and who wants the answer. */
class UrlResolveTask(@JvmField val url: String, @JvmField val listener: Listener?) {
    fun interface Listener {
        fun onResolved(resolvedUrl: String?)
    }
}
