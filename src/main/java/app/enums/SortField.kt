package app.enums

/**
 * What document and file lists are sorted by. The ordinal is the tens digit of the stored sort
 * type and the order type of the media file queries: 0 modified date, 1 creation date, 2 name.
 */
enum class SortField {
    MODIFIED_DATE,
    CREATION_DATE,
    FILE_NAME,
}
