package collect

/** A frozen map with nothing more to it; [EMPTY] is the shared empty one. */
class PlainFrozenMap(map: Map<String, String>) : FrozenMap(map) {
    companion object {
        @JvmField
        val EMPTY = PlainFrozenMap(emptyMap())
    }
}
