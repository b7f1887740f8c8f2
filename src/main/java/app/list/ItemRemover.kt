package app.list

/**
 * Removes one item of its [outer] list once; the [listener] is told the item's [position].
 */
class ItemRemover(@JvmField val outer: Owner, @JvmField val position: Int) {
    @JvmField
    var removed: Boolean = false

    @JvmField
    var listener: Listener? = null

    /** The list the removers belong to. */
    class Owner {
        @JvmField
        val items: MutableList<ItemRemover> = ArrayList()
    }

    fun interface Listener {
        fun onItemRemoved(position: Int)
    }
}
