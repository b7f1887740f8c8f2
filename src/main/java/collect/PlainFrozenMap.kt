package collect

/** The plain [FrozenMap], backed by a copy of its entries. */
class PlainFrozenMap(entries: Map<Any?, Any?>) : FrozenMap(entries) {
    companion object {
        @JvmField
        val EMPTY = PlainFrozenMap(emptyMap())
    }
}
