package media

/** A percentage rating, 0 to 100, or -1 when not rated. */
class PercentUserRating(val percent: Float) : UserRating() {
    override val isRated: Boolean get() = percent != -1f

    companion object {
        @JvmField
        val CREATOR = BundleSerializable.Creator { bundle ->
            PercentUserRating(bundle.getFloat(FIELD_VALUE, -1f))
        }
    }
}
