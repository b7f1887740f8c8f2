package app.filter

/**
 * The filters a page can be shown with, in the order of the filter list. Stored by name (see
 * FilterDataHelper); AI, NO (no handwriting) and NO_WATERMARK, at 12, 13 and 14, are the ones
 * processed on the server.
 */
enum class FilterType {
    ORIGINAL,
    DOCS,
    SUPER,
    B_W,
    B_W_PRO,
    ENHANCE2,
    INVERT,
    GRAY,
    ENHANCE,
    DOCUMENT,
    IMAGE,
    IMAGE2,
    AI,
    NO,
    NO_WATERMARK,
    NO_SHADOW,
    COLOR,
    AUTO;

    companion object FilterTypeParser {
        /** Throws IllegalArgumentException for a name that is not a filter. */
        @JvmStatic
        fun fromName(name: String): FilterType = valueOf(name)

        /** The names some callers use for these types. */
        @JvmField val RAW = ORIGINAL
        @JvmField val SUPER_DOCS = DOCS
        @JvmField val AI_FILTER = AI
        @JvmField val HANDWRITING = NO
        @JvmField val NO_HANDWRITING = NO
        @JvmField val REMOVE_WATERMARK = NO_WATERMARK
    }
}
