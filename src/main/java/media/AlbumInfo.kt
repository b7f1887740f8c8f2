package media

/**
 * An album of the gallery as the picker shows it (the all-pictures album first).
 */
typealias AlbumInfo = app.photo.AlbumItem
