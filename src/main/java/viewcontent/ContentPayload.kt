package viewcontent

import android.content.ClipData
import android.net.Uri
import android.os.Bundle
import androidx.core.view.ContentInfoCompat

/**
 * Content to insert into a view, with where it came from ([source]) and its link and extras.
 */
class ContentPayload(@JvmField val info: ContentInfoCompat) {
    /** Collects the payload's fields. */
    interface Builder {
        fun setLinkUri(uri: Uri?)

        fun setExtras(extras: Bundle?)

        fun build(): ContentPayload
    }

    /** The builder on Android 12 and later, where the platform keeps the content. */
    class PlatformBuilder(clip: ClipData, source: Int) : Builder {
        private val builder = ContentInfoCompat.Builder(clip, source)

        override fun setLinkUri(uri: Uri?) {
            builder.setLinkUri(uri)
        }

        override fun setExtras(extras: Bundle?) {
            builder.setExtras(extras)
        }

        override fun build() = ContentPayload(builder.build())
    }

    /** The builder before Android 12. */
    class LegacyBuilder : Builder {
        @JvmField var clip: ClipData? = null
        @JvmField var source: Int = 0
        private var linkUri: Uri? = null
        private var extras: Bundle? = null

        override fun setLinkUri(uri: Uri?) {
            linkUri = uri
        }

        override fun setExtras(extras: Bundle?) {
            this.extras = extras
        }

        override fun build() = ContentPayload(
            ContentInfoCompat.Builder(clip!!, source).setLinkUri(linkUri).setExtras(extras).build()
        )
    }
}
