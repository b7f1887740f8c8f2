package app.update

/** A screen shown in one of two designs, "A" or "B", which its events report. */
interface VariantSource {
    fun getVariant(): String
}
