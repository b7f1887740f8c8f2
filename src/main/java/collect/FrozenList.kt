package collect

/**
 * A list that cannot be changed after it is made; [copyOf] makes one from any list.
 */
open class FrozenList internal constructor(private val items: List<Any?>) : List<Any?> by items {
    companion object {
        @JvmStatic
        fun copyOf(list: List<*>): FrozenList = if (list is FrozenList) list else PlainFrozenList(ArrayList<Any?>(list))
    }
}
