package app.cache.key

/** A disk cache's key: Glide's Key under the name the cache's implementers use. */
typealias CacheKey = com.bumptech.glide.load.Key
