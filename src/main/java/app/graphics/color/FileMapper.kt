package app.graphics.color

import android.content.Context
import android.net.Uri
import androidx.core.graphics.TypefaceCompatUtil
import java.nio.ByteBuffer

/** Maps a content file into memory. */
object FileMapper {
    /** The file behind [uri] mapped read-only, or null when it cannot be opened. */
    @JvmStatic
    fun map(context: Context, uri: Uri): ByteBuffer? = TypefaceCompatUtil.mmap(context, null, uri)
}
