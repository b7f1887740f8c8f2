package app.picture

/** The part of a picture cut away on each side, as fractions of its width and height. */
class CropRect(
    @JvmField val left: Float,
    @JvmField val top: Float,
    @JvmField val right: Float,
    @JvmField val bottom: Float
)
