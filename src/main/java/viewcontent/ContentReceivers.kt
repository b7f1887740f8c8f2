package viewcontent

import android.view.View
import androidx.core.view.ViewCompat

/** Hands content to a view's receivers; what they leave unhandled comes back, else null. */
object ContentReceivers {
    @JvmStatic
    fun performReceiveContent(view: View, payload: ContentPayload): ContentPayload? =
        ViewCompat.performReceiveContent(view, payload.info)?.let { ContentPayload(it) }
}
