package app.enums

/**
 * Direction of a list sort. The ordinal is the units digit of the stored sort type and the order
 * mode of the media file queries: 0 ascending, 1 descending.
 */
enum class SortOrder2 {
    ASCENDING,
    DESCENDING,
}
