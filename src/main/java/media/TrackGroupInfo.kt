package media

import android.os.Bundle

/**
 * A group of tracks that carry the same content in different formats; [length] is their number.
 */
class TrackGroupInfo(val id: String, val formats: List<MediaFormat>) : BundleSerializable {
    val length: Int get() = formats.size

    companion object {
        const val KEY_ID = "0"
        const val KEY_MIME_TYPES = "1"

        @JvmField
        val CREATOR = BundleSerializable.Creator { bundle: Bundle ->
            val mimeTypes = bundle.getStringArrayList(KEY_MIME_TYPES) ?: arrayListOf()
            TrackGroupInfo(bundle.getString(KEY_ID, ""), mimeTypes.map { MediaFormat(it) })
        }
    }
}
