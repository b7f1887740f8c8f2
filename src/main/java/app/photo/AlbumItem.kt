package app.photo

/**
 * One album of the picture picker's album list: its name (a gallery bucket's, or the leading
 * all-pictures entry's), the name shown for its cover, and how many pictures it holds.
 */
class AlbumItem(val name: String, val coverName: String, var count: Int)
