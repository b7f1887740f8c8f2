package collect

/**
 * A map that cannot be changed after it is made; [copyOf] makes one from any map.
 */
open class FrozenMap internal constructor(private val contents: Map<Any?, Any?>) : Map<Any?, Any?> by contents {
    companion object {
        @JvmStatic
        fun copyOf(map: Map<*, *>): FrozenMap =
            if (map is FrozenMap) map else PlainFrozenMap(LinkedHashMap<Any?, Any?>(map))
    }
}
