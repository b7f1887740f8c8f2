package collect

/** The plain [FrozenList], backed by a copy of its items. */
class PlainFrozenList(items: List<Any?>) : FrozenList(items) {
    companion object {
        @JvmField
        val EMPTY = PlainFrozenList(emptyList())
    }
}
