package app.util

/**
 * Disk cache keys: any text turned into a name the cache's files can carry.
 */
object FileUtils {
    /** The hex MD5 of [key], as the thumbnail cache makes its keys (cache.FileUtils.hashKey). */
    @JvmStatic
    fun hashKeyForDisk(key: String): String = cache.FileUtils.hashKey(key)
}
