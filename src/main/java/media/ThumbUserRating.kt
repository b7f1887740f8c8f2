package media

/** A thumbs rating: rated or not, and whether it is thumbs up. */
class ThumbUserRating(override val isRated: Boolean, val isThumbsUp: Boolean) : UserRating() {
    companion object {
        @JvmField
        val CREATOR = BundleSerializable.Creator { bundle ->
            val rated = bundle.getBoolean(FIELD_RATED, false)
            ThumbUserRating(rated, rated && bundle.getBoolean(FIELD_VALUE, false))
        }
    }
}
