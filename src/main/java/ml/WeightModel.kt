package ml

/**
 * A model built from named weights. [weightKeyMap] renames stored weight names to the names the
 * model uses; names it does not list stay as stored.
 */
class WeightModel(@JvmField val weights: Map<String, FloatTensor>) {
    fun weight(name: String): FloatTensor =
        weights[name] ?: throw IllegalArgumentException("Missing weight $name")

    companion object {
        @JvmField
        val weightKeyMap: Map<String, String> = emptyMap()
    }
}
