// A stand-in for the myTarget ad SDK's image request, because that SDK is not part of this build.
package imaging

import android.graphics.BitmapFactory
import java.io.InputStream

/** One ad-image request; its [response] receives the image. */
class HttpRequest {
    @JvmField val response = HttpResponse()

    /** Saves the downloaded image to [cache] and decodes it from there. */
    fun storeInCache(cache: DiskCache, input: InputStream, url: String?) {
        val file = cache.save(input, url, ".img")
        if (file == null) {
            response.success = false
            response.error = "Image request error - can't save image to disk cache"
        } else {
            response.data = BitmapFactory.decodeFile(file.absolutePath)
        }
    }
}
