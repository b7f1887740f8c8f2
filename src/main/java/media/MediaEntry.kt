package media

import android.net.Uri
import collect.FrozenList
import collect.FrozenMap
import collect.PlainFrozenList
import collect.PlainFrozenMap
import java.util.UUID

/** A media item to play; [DrmSettings] is how its protected content is unlocked. */
object MediaEntry {
    /** The DRM scheme, licence server and session options of a media item. */
    class DrmSettings(builder: Builder) : BundleSerializable {
        val scheme: UUID? = builder.scheme
        val licenseUri: Uri? = builder.licenseUri
        val requestHeaders: FrozenMap = builder.requestHeaders
        val multiSession: Boolean = builder.multiSession
        val playClearContent: Boolean = builder.playClearContent
        val forceDefaultUri: Boolean = builder.forceDefaultUri
        val sessionTrackTypes: FrozenList = builder.sessionTrackTypes
        val keySetId: ByteArray? = builder.keySetId

        /** Collects the settings; [flags] is kept for callers that pass one. */
        class Builder(val flags: Int) {
            @JvmField var scheme: UUID? = null
            @JvmField var licenseUri: Uri? = null
            @JvmField var requestHeaders: FrozenMap = PlainFrozenMap.EMPTY
            @JvmField var multiSession: Boolean = false
            @JvmField var playClearContent: Boolean = false
            @JvmField var forceDefaultUri: Boolean = false
            @JvmField var sessionTrackTypes: FrozenList = PlainFrozenList.EMPTY
            @JvmField var keySetId: ByteArray? = null
        }

        companion object {
            const val SCHEME_KEY = "0"
            const val LICENSE_URI_KEY = "1"
            const val REQUEST_HEADERS_KEY = "2"
            const val MULTI_SESSION_KEY = "3"
            const val CLEAR_PLAYBACK_KEY = "4"
            const val FORCE_DEFAULT_URI_KEY = "5"
            const val SESSION_TRACK_TYPES_KEY = "6"
            const val KEY_SET_ID_KEY = "7"
        }
    }
}
