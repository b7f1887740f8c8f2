package media

/** A star rating out of [maxStars], or -1 stars when not rated. */
class StarUserRating(val maxStars: Int, val stars: Float) : UserRating() {
    override val isRated: Boolean get() = stars != -1f

    companion object {
        @JvmField
        val CREATOR = BundleSerializable.Creator { bundle ->
            StarUserRating(bundle.getInt(FIELD_MAX, 5), bundle.getFloat(FIELD_VALUE, -1f))
        }
    }
}
