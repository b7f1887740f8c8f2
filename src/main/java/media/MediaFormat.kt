package media

/**
 * A media track's format: its MIME type and, for video, its size.
 */
class MediaFormat(val mimeType: String?, val width: Int = -1, val height: Int = -1)
