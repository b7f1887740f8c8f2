package inputcontent

import android.content.ClipDescription
import android.net.Uri
import androidx.core.view.inputmethod.InputContentInfoCompat

/**
 * Content an input method offers to insert (an image, a GIF), with the permission to read it.
 */
class InputContent(info: InputContentInfoCompat) {
    @JvmField
    val impl = Impl(info)

    /** The content's description, addresses and read permission. */
    class Impl(private val info: InputContentInfoCompat) {
        val description: ClipDescription get() = info.description

        fun getContentUri(): Uri = info.contentUri

        fun getLinkUri(): Uri? = info.linkUri

        fun getInfo(): Any? = info.unwrap()

        fun requestPermission() = info.requestPermission()
    }
}
