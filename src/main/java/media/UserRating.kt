package media

/**
 * A user's rating of a media item; [RATING_TYPE_KEY] names its kind in a bundle (0 heart,
 * 1 percent, 2 stars, 3 thumb).
 */
abstract class UserRating : BundleSerializable {
    abstract val isRated: Boolean

    companion object {
        const val RATING_TYPE_KEY = "0"
        const val FIELD_VALUE = "1"
        const val FIELD_MAX = "2"
        const val FIELD_RATED = "3"
    }
}
