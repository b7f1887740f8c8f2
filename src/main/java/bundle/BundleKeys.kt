package bundle

/**
 * Builds the keys of an asset-pack state bundle: the field name followed by the pack (and slice)
 * it belongs to, joined by ':' (for example "status:fonts").
 */
object BundleKeys {
    @JvmStatic
    fun key(name: String, vararg parts: String?): String =
        (listOf(name) + parts.map { it.toString() }).joinToString(":")
}
