package collectionutil

/** Element picks for the ad config maps. */
object CollectionUtils2 {
    /** The first element of [items]; throws when there is none. */
    @JvmStatic
    fun <T> first(items: Iterable<T>): T = items.first()
}
