package media

/**
 * The track groups of a media item, each with which tracks are supported and selected.
 */
class TrackSet(val groups: List<Group>) {
    class Group(
        val trackGroup: TrackGroupInfo,
        val adaptiveSupported: Boolean,
        val trackSupport: IntArray,
        val trackSelected: BooleanArray,
    ) : BundleSerializable {
        companion object {
            const val TRACK_GROUP_KEY = "0"
            const val TRACK_SUPPORT_KEY = "1"
            const val TRACK_SELECTED_KEY = "3"
            const val ADAPTIVE_SUPPORTED_KEY = "4"
        }
    }
}
