package collect

/** A frozen list with nothing more to it; [EMPTY] is the shared empty one. */
class PlainFrozenList(list: List<Int>) : FrozenList(list) {
    companion object {
        @JvmField
        val EMPTY = PlainFrozenList(emptyList())
    }
}
