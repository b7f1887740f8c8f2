package app.photo

/**
 * One picture of the device's gallery as the picker lists it: its file, the album (bucket) it
 * lies in, and whether it is picked.
 */
data class PhotoItem(
    val path: String,
    val bucketId: String?,
    val bucketName: String?,
) {
    /** Whether the picture is in the current pick. */
    var selected: Boolean = false
}
