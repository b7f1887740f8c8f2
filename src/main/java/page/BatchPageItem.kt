package page

/** A page of the batch editor whose view is refreshed when its output can be cached. */
interface BatchPageItem {
    fun isCachable(): Boolean
}
