package collect

/** A string map that cannot change after it is made. */
open class FrozenMap(map: Map<String, String>) : Map<String, String> by LinkedHashMap(map) {
    companion object {
        /** [map] itself when it is already frozen, else a frozen copy. */
        @JvmStatic
        fun copyOf(map: Map<String, String>): FrozenMap = map as? FrozenMap ?: FrozenMap(map)
    }
}
