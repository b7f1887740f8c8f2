package media

/** A heart rating: rated or not, and whether the heart is set. */
class HeartUserRating(override val isRated: Boolean, val isHeart: Boolean) : UserRating() {
    companion object {
        @JvmField
        val CREATOR = BundleSerializable.Creator { bundle ->
            val rated = bundle.getBoolean(FIELD_RATED, false)
            HeartUserRating(rated, rated && bundle.getBoolean(FIELD_VALUE, false))
        }
    }
}
