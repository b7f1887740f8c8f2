// A stand-in for the myTarget ad SDK's media disk cache, because that SDK is not part of this
// build: ad images and videos are kept as files under the app's cache folder, named by a hash of
// their address.
package imaging

import android.content.Context
import java.io.File
import java.io.InputStream
import java.security.MessageDigest

/** Files of downloaded ad media, one per address and extension. */
class DiskCache private constructor(private val dir: File) {

    /** Makes sure the cache folder exists. */
    fun prepare() {
        dir.mkdirs()
    }

    /** The file that holds (or would hold) the media at [url]. */
    fun getFile(url: String?, ext: String): File = File(dir, key(url) + ext)

    /** Writes [input] to the file for [url]; null when it cannot be written. */
    @JvmOverloads
    fun save(input: InputStream, url: String?, ext: String = ".mp4"): File? {
        prepare()
        val file = getFile(url, ext)
        return try {
            input.use { source -> file.outputStream().use { source.copyTo(it) } }
            file
        } catch (e: Exception) {
            file.delete()
            null
        }
    }

    private fun key(url: String?): String =
        MessageDigest.getInstance("MD5").digest((url ?: "").toByteArray())
            .joinToString("") { "%02x".format(it) }

    companion object {
        /** The cache under [context]'s cache folder; null without a context. */
        @JvmStatic
        fun open(context: Context?): DiskCache? =
            context?.let { DiskCache(File(it.cacheDir, "mytarget")) }
    }
}
