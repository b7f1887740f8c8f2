package app.cache

import app.cache.key.CacheKey
import app.cache.writer.CacheWriter
import java.io.File

/**
 * A cache of files on disk under keys: Glide's disk cache get and put under the names its
 * implementers give them.
 */
interface DiskCache {
    /** The file cached under [key], or null when there is none. */
    fun getFile(key: CacheKey): File?

    /** Stores under [key] what [writer] writes. */
    fun putFile(key: CacheKey, writer: CacheWriter)
}
