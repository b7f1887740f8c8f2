package app.list

/** A list that sets one item's value at a time. */
interface ListController {
    fun applyItem(index: Int, value: Any?)

    /** A value for the item at [index]. */
    class ListItem(@JvmField val index: Int, @JvmField val value: Any?)
}
