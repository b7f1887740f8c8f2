package app.picture

/**
 * The picture effects read from a document: crop, grayscale, black-and-white threshold,
 * brightness, contrast, transparent chroma-key colour and alpha. A null value is not set.
 */
class EffectParams {
    @JvmField
    var crop: CropRect? = null
    @JvmField
    var grayscale = false
    @JvmField
    var threshold: Float? = null
    @JvmField
    var brightness: Float? = null
    @JvmField
    var contrast: Float? = null
    @JvmField
    var chromaKey: Int? = null
    @JvmField
    var alpha: Int? = null

    fun setGrayscale(value: Boolean) {
        grayscale = value
    }
}
