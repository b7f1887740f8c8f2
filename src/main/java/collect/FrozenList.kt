package collect

/** An int list that cannot change after it is made. */
open class FrozenList(list: List<Int>) : List<Int> by ArrayList(list) {
    companion object {
        /** [list] itself when it is already frozen, else a frozen copy. */
        @JvmStatic
        fun copyOf(list: List<Int>): FrozenList = list as? FrozenList ?: FrozenList(list)
    }
}
