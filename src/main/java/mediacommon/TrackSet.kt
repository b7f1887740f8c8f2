package mediacommon

import android.os.Bundle

/** A group of tracks that carry the same content in different formats, known by its id. */
class TrackSet(val id: String, val formats: List<String>) : BundleStorable {
    companion object {
        const val KEY_ID = "0"
        const val KEY_FORMATS = "1"

        @JvmField
        val BUNDLE_CREATOR = object : BundleStorable.Creator {
            override fun createFromBundle(bundle: Bundle): BundleStorable =
                TrackSet(bundle.getString(KEY_ID, ""), bundle.getStringArrayList(KEY_FORMATS) ?: emptyList())
        }
    }
}
