package media

import android.net.Uri
import collect.FrozenList
import collect.FrozenMap
import collect.PlainFrozenList
import collect.PlainFrozenMap
import java.util.UUID

/** One item of a playlist, with what the player needs to play it. */
object MediaEntry {
    /** How protected (DRM) content of an item is licensed: the scheme, the licence server and its request. */
    class DrmSettings(builder: Builder) : BundleSerializable {
        val scheme: UUID = builder.scheme
        val licenseUri: Uri? = builder.licenseUri
        val requestHeaders: FrozenMap = builder.requestHeaders
        val multiSession: Boolean = builder.multiSession
        val playClearContent: Boolean = builder.playClearContent
        val forceDefaultUri: Boolean = builder.forceDefaultUri
        val sessionTrackTypes: FrozenList = builder.sessionTrackTypes
        val keySetId: ByteArray? = builder.keySetId

        /** Collects the settings; [flags] is kept for the caller's variant and not read. */
        class Builder(val flags: Int) {
            var scheme: UUID = UUID(0L, 0L)
            var licenseUri: Uri? = null
            var requestHeaders: FrozenMap = PlainFrozenMap.EMPTY
            var multiSession = false
            var playClearContent = false
            var forceDefaultUri = false
            var sessionTrackTypes: FrozenList = PlainFrozenList.EMPTY
            var keySetId: ByteArray? = null
        }

        companion object {
            const val SCHEME_KEY = "0"
            const val LICENSE_URI_KEY = "1"
            const val REQUEST_HEADERS_KEY = "2"
            const val MULTI_SESSION_KEY = "3"
            const val FORCE_DEFAULT_URI_KEY = "4"
            const val CLEAR_PLAYBACK_KEY = "5"
            const val SESSION_TRACK_TYPES_KEY = "6"
            const val KEY_SET_ID_KEY = "7"
        }
    }
}
